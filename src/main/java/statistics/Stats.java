package statistics;

import EDU.purdue.cs.bloat.editor.MethodEditor;

import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.IfInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Select;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import utils.ClassFileCollection;
import utils.controlflowgraph.BasicBlock;
import utils.controlflowgraph.MethodCFG;

/**
 * Reads every class of a collection once and answers the metrics' questions about its packages,
 * classes and methods. Packages are named in slash form ("pkg/sub"), "No Package Defined" for the
 * default one; classes by their simple name ("Outer$Inner"); methods by name and signature, with
 * constructors as "Constructor(I)V".
 */
public class Stats {

    /**
     * A metric, and the property to ask it for; null asks for its overall value.
     */
    public static class MetricWrapper {
        public Metric metric;
        public String property;

        MetricWrapper(Metric metric, String property) {
            this.metric = metric;
            this.property = property;
        }
    }

    private ClassFileCollection collection;
    private MetricWrapper[] metricWrappers;

    private Vector packageNames = new Vector();
    /** Package name to the Vector of its classes' simple names. */
    private Hashtable classesByPackage = new Hashtable();

    /** Per class, in the collection's order. */
    private Vector dottedNames = new Vector();
    private Vector simpleNames = new Vector();
    private Vector javaClasses = new Vector();
    private Vector constantPools = new Vector();
    private Vector methodEditors = new Vector();

    /** "package:class" to the class's index. */
    private Hashtable classIndex = new Hashtable();
    /** Per class: each method's reported name, and its bare name for the first of that name, to its index. */
    private Vector methodIndex = new Vector();

    public Stats(ClassFileCollection cfc) throws IOException {
        collection = cfc;
        for (Iterator iter = cfc.classes(); iter.hasNext(); ) {
            String dottedName = (String) iter.next();
            JavaClass jc = cfc.getClass(dottedName);
            // getPackageName gives "pkg.sub". The slash form keys classesByPackage and classIndex,
            // and the default package's empty name becomes "No Package Defined".
            String packageName = jc.getPackageName().replace('.', '/');
            if (packageName.length() == 0) packageName = "No Package Defined";
            // This is the text after the last dot, or the whole name when there is no dot:
            // "pkg.Outer$Inner" gives "Outer$Inner".
            String simpleName = dottedName.substring(dottedName.lastIndexOf('.') + 1);

            // The first class of a package adds it to packageNames, so packages are listed in the
            // order their first class appears.
            Vector classes = (Vector) classesByPackage.get(packageName);
            if (classes == null) {
                classes = new Vector();
                classesByPackage.put(packageName, classes);
                packageNames.addElement(packageName);
            }
            classes.addElement(simpleName);

            // Taken before the adds below, so k is this class's slot in every per-class Vector.
            Integer k = new Integer(dottedNames.size());
            classIndex.put(packageName + ":" + simpleName, k);
            dottedNames.addElement(dottedName);
            simpleNames.addElement(simpleName);
            javaClasses.addElement(jc);

            // One pool serves all of the class's method editors. getNumberOfApiCalls and
            // getNamesOfMethodsInvoked read it too.
            ConstantPoolGen cpg = new ConstantPoolGen(jc.getConstantPool());
            Method[] methods = jc.getMethods();
            MethodEditor[] editors = new MethodEditor[methods.length];
            Hashtable byName = new Hashtable();
            for (int i = 0; i < methods.length; i++) {
                editors[i] = new MethodEditor(methods[i], cpg);
                // Reported names carry a signature and bare names never do, so the two kinds of
                // key cannot collide.
                byName.put(reportedName(methods[i]), new Integer(i));
                // Only the first method of a bare name, in getMethods() order, gets that key.
                // Overloads are reached by their reported name.
                if (!byName.containsKey(methods[i].getName())) byName.put(methods[i].getName(), new Integer(i));
            }
            constantPools.addElement(cpg);
            methodEditors.addElement(editors);
            methodIndex.addElement(byName);
        }
    }

    /**
     * Makes the five metrics once: each gives a wrapper for its overall value, and one more for
     * each of its properties.
     */
    public MetricWrapper[] getMetricWrappers() {
        // Built on the first call. Later calls return the same array and the same Metric objects.
        if (metricWrappers == null) {
            Metric[] metrics = { new Halstead(this), new HarrisonMagel(this, collection),
                                 new kafura(this), new mcCabe(this), new munson(this) };
            Vector wrappers = new Vector();
            for (int m = 0; m < metrics.length; m++) {
                wrappers.addElement(new MetricWrapper(metrics[m], null));
                Vector properties = metrics[m].getMetricProperties();
                for (int p = 0; p < properties.size(); p++)
                    wrappers.addElement(new MetricWrapper(metrics[m], (String) properties.elementAt(p)));
            }
            // The order is each metric's overall wrapper, then its properties in the order the
            // metric lists them.
            metricWrappers = (MetricWrapper[]) wrappers.toArray(new MetricWrapper[wrappers.size()]);
        }
        return metricWrappers;
    }

    /**
     * This is the internal Vector itself, not a copy.
     */
    public List getPackageNames() {
        return packageNames;
    }

    /**
     * Null for a package with no class in the collection.
     */
    public List getListOfClassesByPackageName(String packageName) {
        return (List) classesByPackage.get(packageName);
    }

    /**
     * Dotted names, in the collection's order.
     */
    public Vector getAllClassNames() {
        return dottedNames;
    }

    public int getNumClasses() {
        return simpleNames.size();
    }

    /**
     * k runs from 0 to getNumClasses() - 1. The result is the simple name, not the dotted one.
     */
    public String getClassNameAt(int k) {
        return (String) simpleNames.elementAt(k);
    }

    /**
     * Every method of the class, in getMethods() order; null for a class not in the collection.
     */
    public String[] getMethodNames(String packageName, String className) {
        int k = indexOf(packageName, className);
        if (k < 0) return null;
        Method[] methods = ((JavaClass) javaClasses.elementAt(k)).getMethods();
        String[] names = new String[methods.length];
        for (int i = 0; i < methods.length; i++)
            names[i] = reportedName(methods[i]);
        return names;
    }

    /**
     * The Vector [N1, n1, N2, n2] of the method's code; methodName as getMethodEditor takes it.
     */
    public Vector halsteadMeasures(String packageName, String className, String methodName) {
        return new HalsteadMeasures().evalMeasures(getMethodEditor(packageName, className, methodName).code().iterator());
    }

    /**
     * Harrison/Magel's nesting-level complexity: the sum over the method's blocks of each one's
     * raw complexity (the Halstead length of its instructions), where a block with two or more
     * successors also adds that of every block in its range, those reached from it before its
     * immediate post-dominator.
     */
    public int nestingLevelComplexity(String className, String methodName, MethodGen mg) {
        MethodCFG cfg = new MethodCFG(mg);
        ConstantPoolGen cpg = mg.getConstantPool();
        int complexity = 0;
        Iterator blocks = cfg.nodes().iterator();
        while (blocks.hasNext()) {
            BasicBlock block = (BasicBlock) blocks.next();
            complexity += rawComplexity(block, cpg);
            // A block with fewer than two successors opens no range and is counted once.
            if (cfg.getSuccs(block).size() < 2) continue;
            // In Branches.flat each if's range holds only its assignment. In nested, the outer
            // if's range also holds the inner if and its assignment, so those are counted again.
            HashSet range = new HashSet();
            // Seeded with the block, so a loop back to it ends the walk without counting it a
            // second time.
            range.add(block);
            Vector stack = new Vector(cfg.getSuccs(block));
            while (!stack.isEmpty()) {
                // Taken from the end, which gives a depth-first order; the sum does not depend on
                // it.
                BasicBlock b = (BasicBlock) stack.remove(stack.size() - 1);
                // The immediate post-dominator bounds the range. A false add means the block was
                // already counted, so each block adds at most once per range.
                if (b == block.getPostDominator() || !range.add(b)) continue;
                complexity += rawComplexity(b, cpg);
                stack.addAll(cfg.getSuccs(b));
            }
        }
        return complexity;
    }

    private static int rawComplexity(BasicBlock block, ConstantPoolGen cpg) {
        Vector code = new Vector();
        for (int i = 0; i < block.getInstList().size(); i++)
            code.addElement(new EDU.purdue.cs.bloat.editor.Instruction((InstructionHandle) block.getInstList().get(i), cpg));
        Vector counts = new HalsteadMeasures().evalMeasures(code.iterator());
        // Elements 0 and 2 are N1 and N2: total operator occurrences plus total operand
        // occurrences.
        return ((Integer) counts.elementAt(0)).intValue() + ((Integer) counts.elementAt(2)).intValue();
    }

    /**
     * Decisions in the class's code: one for each conditional jump, one for each case target of
     * a switch.
     */
    public int getNumberOfConditionalStatements(String className) {
        // With a null package, this is the first class of that simple name in any package.
        int k = indexOf(null, className);
        Method[] methods = ((JavaClass) javaClasses.elementAt(k)).getMethods();
        int decisions = 0;
        for (int i = 0; i < methods.length; i++)
            decisions += decisions(methods[i]);
        return decisions;
    }

    public int getNumberOfCondStatsInMethod(String className, String methodName) {
        // This is the first class of that simple name that has the method.
        int k = indexOf(null, className, methodName);
        return decisions(((JavaClass) javaClasses.elementAt(k)).getMethods()[methodAt(k, methodName)]);
    }

    private static int decisions(Method method) {
        Instruction[] code = instructions(method);
        int decisions = 0;
        for (int i = 0; i < code.length; i++) {
            // Each conditional jump is one decision. A switch adds one per case target and none
            // for its default. Branches.classify has 2 ifs and a three-case switch, 5 in all.
            if (code[i] instanceof IfInstruction) decisions++;
            else if (code[i] instanceof Select) decisions += ((Select) code[i]).getTargets().length;
        }
        return decisions;
    }

    /** The class's fields that are not arrays. */
    public int getNumberOfScalars(String packageName, String className) {
        // All fields, static ones included, minus the array-typed ones.
        return ((JavaClass) javaClasses.elementAt(indexOf(packageName, className))).getFields().length
            - getNumberOfVectors(packageName, className);
    }

    /** The class's array-typed fields. */
    public int getNumberOfVectors(String packageName, String className) {
        return getVectorDimensions(packageName, className).size();
    }

    /** The dimension count of each array-typed field of the class. */
    public Vector getVectorDimensions(String packageName, String className) {
        Field[] fields = ((JavaClass) javaClasses.elementAt(indexOf(packageName, className))).getFields();
        Vector dimensions = new Vector();
        for (int i = 0; i < fields.length; i++) {
            int dims = dimensions(fields[i].getSignature());
            if (dims > 0) dimensions.addElement(new Integer(dims));
        }
        return dimensions;
    }

    /** The method's local variables that are not arrays, as its LocalVariableTable records them. */
    public int getNumberOfScalarLocals(String packageName, String className, String methodName) {
        return locals(packageName, className, methodName).length
            - getNumberOfVectorLocals(packageName, className, methodName);
    }

    public int getNumberOfVectorLocals(String packageName, String className, String methodName) {
        return getMethodVectorDimensions(packageName, className, methodName).length;
    }

    /** The dimension count of each array-typed local variable of the method. */
    public int[] getMethodVectorDimensions(String packageName, String className, String methodName) {
        LocalVariable[] locals = locals(packageName, className, methodName);
        Vector dimensions = new Vector();
        for (int i = 0; i < locals.length; i++) {
            int dims = dimensions(locals[i].getSignature());
            if (dims > 0) dimensions.addElement(new Integer(dims));
        }
        int[] result = new int[dimensions.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer) dimensions.elementAt(i)).intValue();
        return result;
    }

    private LocalVariable[] locals(String packageName, String className, String methodName) {
        int k = indexOf(packageName, className);
        Method method = ((JavaClass) javaClasses.elementAt(k)).getMethods()[methodAt(k, methodName)];
        // Without a LocalVariableTable, as when compiled without -g, the method has no locals here
        // and both counts are 0.
        if (method.getLocalVariableTable() == null) return new LocalVariable[0];
        return method.getLocalVariableTable().getLocalVariableTable();
    }

    /** The number of array dimensions of a type descriptor, 0 for any other type. */
    private static int dimensions(String signature) {
        // Array descriptors start with one '[' per dimension. "[[I" gives 1 + 1 = 2; "I" or
        // "Ljava/lang/String;" gives -1 + 1 = 0.
        return signature.lastIndexOf('[') + 1;
    }

    /**
     * The method's editor, methodName as getMethodNames gives it or a bare name (the first method
     * of that name); null when the class or the method is not in the collection.
     */
    public MethodEditor getMethodEditor(String className, String methodName) {
        return getMethodEditor(null, className, methodName);
    }

    /**
     * As getMethodEditor, within the named package; a null package takes the first class of
     * that name.
     */
    public MethodEditor getMethodEditor(String packageName, String className, String methodName) {
        int k = indexOf(packageName, className, methodName);
        // A missing class or method gives null rather than an index error.
        if (k < 0 || methodAt(k, methodName) < 0) return null;
        return ((MethodEditor[]) methodEditors.elementAt(k))[methodAt(k, methodName)];
    }

    /**
     * The invokes in the class whose owner is not a class of the collection.
     */
    public int getNumberOfApiCalls(String className) {
        int k = indexOf(null, className);
        ConstantPoolGen cpg = (ConstantPoolGen) constantPools.elementAt(k);
        Method[] methods = ((JavaClass) javaClasses.elementAt(k)).getMethods();
        int calls = 0;
        for (int i = 0; i < methods.length; i++) {
            Instruction[] code = instructions(methods[i]);
            for (int j = 0; j < code.length; j++) {
                // getClassName gives the dotted owner, matching dottedNames. Calls into the class
                // itself or any other class of the collection are not counted.
                if (code[j] instanceof InvokeInstruction
                    && !dottedNames.contains(((InvokeInstruction) code[j]).getClassName(cpg)))
                    calls++;
            }
        }
        return calls;
    }

    /**
     * A name for each invoke in the method, as "owner/internal/Name;.methodName".
     */
    public String[] getNamesOfMethodsInvoked(String className, String methodName) {
        int k = indexOf(null, className, methodName);
        ConstantPoolGen cpg = (ConstantPoolGen) constantPools.elementAt(k);
        Instruction[] code = instructions(((JavaClass) javaClasses.elementAt(k)).getMethods()[methodAt(k, methodName)]);
        Vector names = new Vector();
        for (int j = 0; j < code.length; j++) {
            if (code[j] instanceof InvokeInstruction) {
                InvokeInstruction invoke = (InvokeInstruction) code[j];
                // For example, "java/lang/Object;.hashCode". Names keep code order and repeat once
                // for each call.
                names.addElement(invoke.getClassName(cpg).replace('.', '/') + ";." + invoke.getMethodName(cpg));
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The method's instructions, none when it has no code. */
    private static Instruction[] instructions(Method method) {
        // Abstract and native methods have no Code attribute.
        if (method.getCode() == null) return new Instruction[0];
        return new InstructionList(method.getCode().getCode()).getInstructions();
    }

    /** The class's index, -1 when it is not in the collection; a null package takes the first of that name. */
    private int indexOf(String packageName, String className) {
        return indexOf(packageName, className, null);
    }

    /**
     * As indexOf(packageName, className); with a null package, the first class of that name that
     * has the method.
     */
    private int indexOf(String packageName, String className, String methodName) {
        // With a package the lookup is exact and methodName is ignored.
        if (packageName != null) {
            Integer k = (Integer) classIndex.get(packageName + ":" + className);
            return k == null ? -1 : k.intValue();
        }
        // Without a package this is a linear scan in collection order; the first match wins.
        for (int k = 0; k < simpleNames.size(); k++) {
            if (className.equals(simpleNames.elementAt(k)) && (methodName == null || methodAt(k, methodName) >= 0))
                return k;
        }
        return -1;
    }

    private int methodAt(int k, String methodName) {
        // methodName may be a reported name or a bare one. The result is -1 when neither is a key.
        Integer i = (Integer) ((Hashtable) methodIndex.elementAt(k)).get(methodName);
        return i == null ? -1 : i.intValue();
    }

    /** A method's name and signature, "<init>" reported as "Constructor". */
    private static String reportedName(Method method) {
        // "<init>(I)V" becomes "Constructor(I)V". A static initializer keeps "<clinit>()V".
        String name = method.getName().equals("<init>") ? "Constructor" : method.getName();
        return name + method.getSignature();
    }
}
