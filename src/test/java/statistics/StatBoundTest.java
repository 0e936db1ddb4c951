package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sample.SampleJar;
import utils.ClassFileCollection;

/**
 * The metrics over sample.alpha.Branches and sample.beta.Tables, whose figures are counted by
 * hand in the comments.
 */
public class StatBoundTest {

    private static final String BRANCHES = "sample.alpha.Branches";
    private static final String TABLES = "sample.beta.Tables";
    private static final String CALLS = "sample.gamma.Calls";

    private static String statBound(String[] jars) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // StatBound.main prints its ranges to System.err. The stream is swapped so they can be
        // read back, and the finally block restores it even when main throws.
        System.setErr(new PrintStream(printed, true));
        try {
            StatBound.main(jars);
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    /**
     * Returns the first wrapper whose metric prints as the name. A missing name fails the test
     * instead of giving null.
     */
    private static Metric metric(Stats.MetricWrapper[] wrappers, String name) {
        for (int i = 0; i < wrappers.length; i++)
            if (wrappers[i].metric.toString().equals(name)) return wrappers[i].metric;
        throw new AssertionError("no metric " + name);
    }

    @Test
    public void statBoundPrintsTheRangeOfEveryMetricOverOneJar() throws Exception {
        String out = statBound(new String[] { SampleJar.make("sample.jar", new String[] { BRANCHES, TABLES }) });
        // McCabe: classify has two ifs and three cases (5), flat and nested two ifs each; the
        // class adds one: Branches 10, Tables 1.
        assertTrue(out, out.contains("Value for app metric McCabe is 11-11"));
        assertTrue(out, out.contains("Value for class metric McCabe is 1-10"));
        assertTrue(out, out.contains("Value for method metric McCabe is 0-5"));
        // Munson: Tables has int[], int[][] and int: (3+2+2)*2 + (3+4+2)*2 + 2 = 34; Branches
        // none. pick's locals this, branches and int[][] rows: (3+4+2)*1 + 2*2 = 13; a
        // constructor has this alone: 2.
        assertTrue(out, out.contains("Value for class metric Munson is 0-34"));
        assertTrue(out, out.contains("Value for method metric Munson is 2-13"));
        // Halstead length (N1+N2): Branches 6+8+8+2 = 24, Tables 2+5+3 = 10.
        assertTrue(out, out.contains("Value for class metric Halstead length is 10-24"));
        assertTrue(out, out.contains("Value for app metric Halstead length is 34-34"));
        // Harrison/Magel: a constructor 2, nested 13 (see below).
        assertTrue(out, out.contains("Value for method metric Harrison/Magel is 2-13"));
        // Henry/Kafura: each class calls Object.<init>, an API call (out 1). Tables calls
        // classify, which returns data (Tables in 1, Branches in 1 and out 2): Branches
        // (1+2)^2 = 9, Tables (1+1)^2 = 4; the application (2+3)^2 = 25.
        assertTrue(out, out.contains("Value for class metric henry/kafura is 4-9"));
        assertTrue(out, out.contains("Value for app metric henry/kafura is 25-25"));
    }

    @Test
    public void statBoundJoinsTheRangesOfTwoJars() throws Exception {
        String out = statBound(new String[] { SampleJar.make("alpha.jar", new String[] { BRANCHES }),
                                              SampleJar.make("beta.jar", new String[] { TABLES }) });
        // Each jar is measured as an application of its own, so the app ranges span both: McCabe
        // Tables 1 to Branches 10, Henry/Kafura Branches alone (0+1)^2 = 1 to Tables 4.
        assertTrue(out, out.contains("Value for app metric McCabe is 1-10"));
        assertTrue(out, out.contains("Value for app metric Munson is 0-34"));
        // Alone, Tables' call to classify is an API call: (0+2)^2 = 4.
        assertTrue(out, out.contains("Value for app metric henry/kafura is 1-4"));
    }

    @Test
    public void metricsAnswerForPackagesClassesMethodsAndBounds() throws Exception {
        Stats stats = new Stats(new ClassFileCollection(SampleJar.make("sample.jar", new String[] { BRANCHES, TABLES })));
        Stats.MetricWrapper[] wrappers = stats.getMetricWrappers();
        // Halstead once, then once for each of its five properties, then the other four.
        assertEquals(10, wrappers.length);
        assertEquals("length", wrappers[1].property);

        Metric mcCabe = metric(wrappers, "McCabe");
        assertEquals(10, mcCabe.getClassMeasure("sample/alpha", "Branches", null));
        assertEquals(5, mcCabe.getMethodMeasure("sample/alpha", "Branches", "classify", null));
        // Package sample/beta holds Tables alone, so it gets Tables' McCabe value, 1.
        assertEquals(1, mcCabe.getPackageMeasure("sample/beta"));
        // The application adds its classes: 10 + 1 = 11.
        assertEquals(11, mcCabe.getAppMeasure(null));
        assertEquals(5f / 36, mcCabe.getNormalValue(5, 3), 1e-6);
        // A value past the top of the range comes back as 1, not above it.
        assertEquals(1f, mcCabe.getNormalValue(40, 3), 0);
        assertEquals(0, mcCabe.getLowerBound(2));
        assertEquals(17, mcCabe.getUpperBound(2));

        Metric munson = metric(wrappers, "Munson");
        assertEquals(34, munson.getClassMeasure("sample/beta", "Tables"));
        assertEquals(13, munson.getMethodMeasure("sample/beta", "Tables", "pick"));

        // Raw complexity is the Halstead length of a block; a block with two successors adds
        // that of the blocks before its immediate post-dominator. flat: blocks 3+1+2+1+1 = 8,
        // each if adds its one-block branch: 10. nested: the same 8, the outer if adds 3+1,
        // the inner 1: 13.
        Metric harrisonMagel = metric(wrappers, "Harrison/Magel");
        assertEquals(10, harrisonMagel.getMethodMeasure("sample/alpha", "Branches", "flat"));
        assertEquals(13, harrisonMagel.getMethodMeasure("sample/alpha", "Branches", "nested"));

        Metric kafura = metric(wrappers, "henry/kafura");
        assertEquals(4, kafura.getClassMeasure("sample/beta", "Tables"));
        assertEquals(25, kafura.getAppMeasure());
        // add calls nothing, so its measure is 0.
        assertEquals(0, kafura.getMethodMeasure("sample/beta", "Tables", "add"));
    }

    @Test
    public void halsteadReadsTheRowsOfTheSecondClassAndPackage() throws Exception {
        Stats stats = new Stats(new ClassFileCollection(SampleJar.make("sample.jar", new String[] { BRANCHES, TABLES })));
        Halstead halstead = (Halstead) metric(stats.getMetricWrappers(), "Halstead");
        // add: iadd and istore (N1 2, n1 2), iload a, b, c (N2 3, n2 3): length 5, vocabulary 5,
        // volume (int)(5 log2 5) = 11, difficulty (2/2)*(3/3) = 1, effort 11, overall 33.
        assertEquals(5, halstead.getMethodMeasure("sample/beta", "Tables", "add", "length"));
        assertEquals(11, halstead.getMethodMeasure("sample/beta", "Tables", "add", "volume"));
        assertEquals(33, halstead.getMethodMeasure("sample/beta", "Tables", "add", null));
        // flat: N1 5, n1 2, N2 3, n2 2: volume 8 log2 4 = 16, difficulty (2/2)*(3/2) = 1.5,
        // stored as 1, effort 1.5*16 = 24.
        assertEquals(1, halstead.getMethodMeasure("sample/alpha", "Branches", "flat", "difficulty"));
        assertEquals(24, halstead.getMethodMeasure("sample/alpha", "Branches", "flat", "effort"));
        // Tables, the second class and package: constructor 7, add 33, pick 12.
        assertEquals(10, halstead.getClassMeasure("sample/beta", "Tables", "length"));
        // Tables sums its methods: 7 + 33 + 12 = 52.
        assertEquals(52, halstead.getClassMeasure("sample/beta", "Tables", null));
        assertEquals(1, halstead.getPackageMeasure("sample/beta", "difficulty"));
        assertEquals(161, halstead.getPackageMeasure("sample/alpha", null));
        // The two packages together: 161 + 52 = 213.
        assertEquals(213, halstead.getAppMeasure(null));
        // With no property argument the app measure is 0, unlike the 213 given for null.
        assertEquals(0, halstead.getAppMeasure());
    }

    @Test
    public void callsWithinAClassAcrossThreeClassesAndOverloads() throws Exception {
        Stats stats = new Stats(new ClassFileCollection(SampleJar.make("three.jar", new String[] { BRANCHES, TABLES, CALLS })));
        Metric kafura = metric(stats.getMetricWrappers(), "henry/kafura");
        // classify is called once, from Tables, whichever the number of other classes: as
        // over two classes, (1+2)^2 = 9.
        assertEquals(9, kafura.getClassMeasure("sample/alpha", "Branches"));
        // Calls: twice calls value twice, in 2 and out 2, and Object.<init> out 1: (2+3)^2.
        assertEquals(25, kafura.getClassMeasure("sample/gamma", "Calls"));
        // Each overload of scale is measured on its own body. Halstead length: scale(I) 2,
        // scale(II) 5, twice 5, the constructor 2, value 0. Harrison/Magel: the same but for
        // scale(II), whose test block (3) reaches two returns (1 each) and adds them: 7.
        assertEquals(14, metric(stats.getMetricWrappers(), "Halstead").getClassMeasure("sample/gamma", "Calls", "length"));
        // This is 14 with scale(II)'s 5 replaced by 7: 16.
        assertEquals(16, metric(stats.getMetricWrappers(), "Harrison/Magel").getClassMeasure("sample/gamma", "Calls"));
    }

    @Test
    public void aConstructorIsFoundUnderConstructor() throws Exception {
        Stats stats = new Stats(new ClassFileCollection(SampleJar.make("sample.jar", new String[] { BRANCHES, TABLES })));
        assertEquals("Constructor()V", stats.getMethodNames("sample/beta", "Tables")[0]);
        // aload_0 and invokespecial: length 2.
        Metric halstead = metric(stats.getMetricWrappers(), "Halstead");
        // The method is listed as "Constructor()V", but the measures still take the bytecode name
        // <init>.
        assertEquals(2, halstead.getMethodMeasure("sample/beta", "Tables", "<init>", "length"));
        // A constructor has only the local this, so its Munson value is 2.
        assertEquals(2, metric(stats.getMetricWrappers(), "Munson").getMethodMeasure("sample/beta", "Tables", "<init>"));
    }
}
