/*
 * Computes a nesting-level complexity value for each method of the classes that Stats lists, and
 * sums it into one running total per class, per package and for the whole application. For each
 * class, the compiled class is loaded from the ClassFileCollection. Each method name from Stats is
 * matched to its BCEL method, and Stats then computes the complexity. Results are appended to the
 * inherited name and measure vectors in visiting order, so a name and its value share an index.
 * The constructor runs the whole evaluation, so Stats and the collection must be ready before it
 * is called.
 */
package statistics;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.MethodGen;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import utils.ClassFileCollection;

/********************************************************************************************
 *
 * This class provides Harrison Magel metric. The nesting level complexity of each method
 * is summed up for its class, package and the whole application.
 *
 ********************************************************************************************/
public class HarrisonMagel extends Metric {
  private Stats stats = null;        // reference to the Stats object that does the work 
  private ClassFileCollection myCollection;  // reference to collection of classfiles
  private boolean DEBUG = false;     // flag for debugs

  public HarrisonMagel(Stats allStats, ClassFileCollection aCollection) {

    super();

    myCollection = aCollection;
    metricName  = "Harrison/Magel";
    shortDescription = "Metric based on the nesting complexity of the code; and raw complexity taken from Halstead measure";
    affectFactors    = "";
    thresholdInfo    = "To be determined";
    urlInfo          = "";

    appLowerBound=0;
    appUpperBound=0;
    packageLowerBound=0;
    packageUpperBound=0;
    classLowerBound=0;
    classUpperBound = 0;
    methodLowerBound=0;
    methodUpperBound = 0;


    // set the reference to Stats

    this.stats = allStats;
    // One value is stored per method, class and package, with no extra named properties.
    this.metricProperty = false;
    evaluateMetrics();  // this method recalculates the values using stats
  }

  private void evaluateMetrics() {

    List packages = stats.getPackageNames();
    // Index of the current class's slot in classMeasure. Every path that appends a class slot must
    // advance it exactly once, or later classes would add into the wrong slot.
    int classCount = 0;

    if (DEBUG) {
      System.out.println(" PACKAGE NAMES ");
    }

    for (int a = 0; a < packages.size(); a++) {
      if (DEBUG) {
        System.out.println("PACKAGE = " + packages.get(a));
      }

      packageNames.addElement(packages.get(a));
      // This package's slot sits at index a, which is where the class totals are added below.
      packageMeasure.addElement(new Integer(0));
      List classList = stats.getListOfClassesByPackageName((String)(packages.get(a)));
      Iterator itr = classList.iterator();

      while(itr.hasNext()) {
        String className = (String) itr.next();

        String packageName = (String)(packages.get(a));
        // Package names from Stats use '/' separators. After conversion, a trailing dot is dropped
        // so that packageName + "." + className forms the qualified name; for example "a/b/"
        // becomes "a.b." and then "a.b".
        packageName = packageName.replace('/', '.');
        if (DEBUG ) {
          System.out.println("package name = " + packageName);
        }
        if (( packageName != "No Package Defined" ) && (packageName.lastIndexOf('.') == packageName.length()-1) )
          packageName = packageName.substring(0,packageName.length()-1);
        if (DEBUG) {
          System.out.println("class name = " + className);
        }

	classNames.addElement(packages.get(a)+":"+className);

        classMeasure.addElement(new Integer(0));

        JavaClass jc = null;
        try { 
          // A class in no package is looked up by its bare name.
          if (! packageName.equals("No Package Defined"))
            jc = myCollection.getClass(packageName + "." + className);
          else
            jc = myCollection.getClass(className);
        }
        catch (IOException ioe) {
          System.out.println("exception --> " + ioe);
          ioe.printStackTrace();
          classCount++;
          continue;
        }

        //get the constant pool generator
        ClassGen cg = new ClassGen(jc);
        ConstantPoolGen cpg = cg.getConstantPool();
        Method[] methods = cg.getMethods();

        String methodName[] = stats.getMethodNames((String)(packages.get(a)), className);

        if (methodName == null) {
          System.out.println("Unable to recover methods from class " + className);
          // The class keeps its zero measure; the remaining classes and packages go on.
          classCount++;
          continue;
        }


        for (int i = 0; i < methodName.length; i++) {

          String method = methodName[i];
          method = method.substring(0, method.indexOf('('));
          methodNames.addElement(packages.get(a)+":"+className+":"+method);

          if (method.equals("Constructor"))
            method = "<init>";

          // look for a matching method

          MethodGen mg = null;
          // The name and the signature must both match, so each overload gets its own body.
          for (int j = 0;j < methods.length;j++) {
            // A Stats name such as run(I)V matches the BCEL method named run whose signature is
            // (I)V.
            if (method.equals(methods[j].getName()) && methodName[i].endsWith(methods[j].getSignature())) {
              mg = new MethodGen(methods[j], packageName + className, cpg);
              break;
            }
          }
          if ((mg == null) && (DEBUG)) {
            System.out.println("PROBLEM! .. check code");
          }

          // Stays 0 when the computation throws a NullPointerException, so every listed method
          // still gets a measure slot.
          double nestingLevelComplexity = 0;

          try { 
            nestingLevelComplexity = stats.nestingLevelComplexity(className, method, mg);
            if (DEBUG )
              System.out.println("HARRISON MAGEL COMPLEXITY = " + nestingLevelComplexity);
          }
          catch ( java.lang.NullPointerException ex) {
            if (DEBUG )
              System.out.println("HARRISON MAGEL COMPLEXITY = NIL");
          }

          // increment the local method measure
	  methodMeasure.addElement(new Integer((int)nestingLevelComplexity));
          int classVal = ((Integer)classMeasure.elementAt(classCount)).intValue();
	  classMeasure.setElementAt(new Integer(classVal +((int)nestingLevelComplexity)), classCount);
        }
	// Once all of a class's methods are done, the class total is added into its package's slot.
	int packageVal = ((Integer)packageMeasure.elementAt(a)).intValue();
	int classVal = ((Integer)classMeasure.elementAt(classCount)).intValue();
	packageMeasure.setElementAt(new Integer(packageVal + classVal), a);
	classCount++;
      }
    }
    // The application total is the sum of every package total.
    applicationMeasure = 0;
    for(int k=0; k<packageMeasure.size(); k++) 
      applicationMeasure +=  ((Integer)packageMeasure.elementAt(k)).intValue();
  }        
}
