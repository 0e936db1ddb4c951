package statistics;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/********************************************************************************************
 *
 * This class provides Halstead metric. Halstead defined several different dimensions of
 * complexity based on the number of operators and operands in the code. This class uses
 * BLOAT to count the # of operators and operands. It computes the length, vocabulary,
 * volume, difficulty and effort metrics introduced by Halstead.
 *
 ********************************************************************************************/
public class Halstead extends Metric {

  private Stats stats = null;        // reference to the Stats object that does the work 
  private boolean DEBUG = false;     // flag for debugs

  public Halstead(Stats allStats) {

    super();

        metricName  = "halstead";
        shortDescription = " Calculates the complexity based on the number of operators ";
        affectFactors    = "";
        thresholdInfo    = "To be checked";
        urlInfo          = "";

        appLowerBound=0;
        appUpperBound=0;
        packageLowerBound=0;
        packageUpperBound=0;
        classLowerBound=0;
	classUpperBound = 23058;
        methodLowerBound=0;
	methodUpperBound = 23058;

    // set the reference to Stats
    this.stats = allStats;

    // set this to flag that there is additional property beyond the basic generic structure
    complexityProperties.addElement("length");
    complexityProperties.addElement("vocabulary");
    complexityProperties.addElement("volume");
    complexityProperties.addElement("difficulty");
    complexityProperties.addElement("effort");
    // overall is sum of above 5

    this.metricProperty = true;

    evaluateMetrics();  // this method recalculates the values using stats
   

  }

  /**
   * Returns the name of this metric
   */
  public String toString() {
    return "Halstead";
  }

  /**
   * Fills the measure vectors as flat rows of six slots per entry: length, vocabulary, volume,
   * difficulty, effort and overall, in that order. Per-property getters compute offsets from this
   * layout, so the order here must match getPropertyIndex.
   */
  private void evaluateMetrics() {

    List packages = stats.getPackageNames();
    if (packages == null) {
      return;
    }
    int classCount = 0;

    for (int a = 0; a < packages.size(); a++) {

      packageNames.addElement(packages.get(a));
      // Reserves one zeroed six-slot row for this package before any class is added, so props*a
      // below addresses it.
      for(int p=0; p<getNumberOfProperties()+1; p++)
	packageMeasure.addElement(new Integer(0));

      List classList = stats.getListOfClassesByPackageName((String)(packages.get(a)));
      if (classList != null) {
        Iterator itr = classList.iterator();

        while(itr.hasNext()) {
          String className = (String) itr.next();

          String methodName[] = stats.getMethodNames((String)(packages.get(a)), className);

          // Such a class gets no row; the later classes and packages and the application totals
          // are still filled.
          if (methodName == null) {
            System.out.println("Unable to recover methods from class " + className);
            continue;
          }
	  // Appends a zeroed six-slot row for this class; method values are summed into it below.
	  for(int p=0; p<getNumberOfProperties()+1; p++)
	    classMeasure.addElement(new Integer(0));
	  classNames.addElement(packages.get(a)+":"+className);

          for (int i = 0; i < methodName.length; i++) {

            String method = methodName[i];
            // Keeps the text before the first '('; a name without '(' makes indexOf return -1 and
            // substring throws.
            method = method.substring(0, method.indexOf('('));
            methodNames.addElement(packages.get(a)+":"+className+":"+method);

            // The method list reports constructors as "Constructor", while the bytecode names them
            // "<init>". The stored method name keeps "Constructor".
            if (method.equals("Constructor"))
              method = "<init>";

            if (DEBUG) {
              System.out.println(" methodeval -> " + packages.get(a) + ":" + className + ":" + method);
            }
           
            // The name with its signature, so that each overload is measured on its own code.
            Vector metricVector = stats.halsteadMeasures((String)packages.get(a), className, methodName[i]);
 
            // halsteadMeasures must return at least four Integers in the order produced by
            // HalsteadMeasures.evalMeasures: N1, n1, N2, n2.
            int numOperators = ((Integer)metricVector.elementAt(0)).intValue(); // N1
            int numDisOperators = ((Integer)metricVector.elementAt(1)).intValue(); // n1
            int numOperands = ((Integer)metricVector.elementAt(2)).intValue(); // N2
            int numDisOperands = ((Integer)metricVector.elementAt(3)).intValue(); // n2

	    // calculate Halstead measures

	    int methodLength = numOperators + numOperands;
	    methodMeasure.addElement(new Integer(methodLength));
	    // classCount is the start of the current class's six-slot row.
	    int val = ((Integer)classMeasure.elementAt(classCount)).intValue();
	    classMeasure.setElementAt(new Integer(val + methodLength), classCount);

	    int methodVoc = numDisOperators + numDisOperands;
	    methodMeasure.addElement(new Integer(methodVoc));
	    val = ((Integer)classMeasure.elementAt(classCount+1)).intValue();
	    classMeasure.setElementAt(new Integer(val + methodVoc), classCount+1);

	    // Length times log2 of the vocabulary. Vocabulary 1 gives 0. Example: length 20,
	    // vocabulary 8 gives 20*3 = 60.
	    int volume = (int)(methodLength*Math.log(methodVoc)/Math.log(2));
	    methodMeasure.addElement(new Integer(volume));
	    val = ((Integer)classMeasure.elementAt(classCount+2)).intValue();
	    classMeasure.setElementAt(new Integer(val + volume), classCount+2);

	    // Kept unrounded for the effort below; the stored difficulty is its integer part.
	    double difficulty;
	    if ( numDisOperands == 0)
	      difficulty = 0;
	    else
	      difficulty = (numDisOperators/2.0) * ((double)numOperands/numDisOperands );
	    methodMeasure.addElement(new Integer((int)difficulty));
	    val = ((Integer)classMeasure.elementAt(classCount+3)).intValue();
	    classMeasure.setElementAt(new Integer(val + (int)difficulty), classCount+3);

	    // The running sums can overflow for large methods.
	    int effort = (int)(difficulty * volume);
	    methodMeasure.addElement(new Integer(effort));
	    val = ((Integer)classMeasure.elementAt(classCount+4)).intValue();
	    classMeasure.setElementAt(new Integer(val + effort), classCount+4);

	    // The sixth slot is the sum of the five properties above and is what a null property
	    // returns.
	    int overallMeasure = methodLength + methodVoc + volume + (int)difficulty + effort;
	    methodMeasure.addElement(new Integer(overallMeasure));
	    val = ((Integer)classMeasure.elementAt(classCount+5)).intValue();
	    classMeasure.setElementAt(new Integer(val + overallMeasure), classCount+5);

          }

	  // Adds each of the class's six totals into the matching slot of the current package row at
	  // props*a.
	  int props = getNumberOfProperties()+1;
	  int packageVal = ((Integer)packageMeasure.elementAt(props*a)).intValue();
	  int classVal = ((Integer)classMeasure.elementAt(classCount)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a);
	  packageVal = ((Integer)packageMeasure.elementAt(props*a+1)).intValue();
	  classVal = ((Integer)classMeasure.elementAt(classCount+1)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a+1);
	  packageVal = ((Integer)packageMeasure.elementAt(props*a+2)).intValue();
	  classVal = ((Integer)classMeasure.elementAt(classCount+2)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a+2);
	  packageVal = ((Integer)packageMeasure.elementAt(props*a+3)).intValue();
	  classVal = ((Integer)classMeasure.elementAt(classCount+3)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a+3);
	  packageVal = ((Integer)packageMeasure.elementAt(props*a+4)).intValue();
	  classVal = ((Integer)classMeasure.elementAt(classCount+4)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a+4);
	  packageVal = ((Integer)packageMeasure.elementAt(props*a+5)).intValue();
	  classVal = ((Integer)classMeasure.elementAt(classCount+5)).intValue();
	  packageMeasure.setElementAt(new Integer(packageVal + classVal), props*a+5);
	  classCount += props;
        }
      }
  }

  // calculate the application measure
  for(int k=0; k<getNumberOfProperties()+1; k++) {
    appMeasure.addElement(new Integer(0));
  }
  
  int index = 0;
  // Walks every package row in order, adding slot k of each row to slot k of the application row.
  while(index < (getNumberOfProperties()+1) *packages.size())
    for(int k=0; k<getNumberOfProperties()+1; k++) {
      appMeasure.setElementAt(
			      new Integer(
					  ((Integer)appMeasure.elementAt(k)).intValue() +
					  ((Integer)packageMeasure.elementAt(index++)).intValue()
					  ), k);
    }        
    
  }
  
  /**
   * Maps a property name to its slot within a six-slot row. null selects the overall slot, and an
   * unknown name returns -1.
   */
  private int getPropertyIndex(String property) { 
    if (property == null)
      return 5;
    if (property.equals("length"))
      return 0;
    if (property.equals("vocabulary"))
      return 1;
    if (property.equals("volume"))
      return 2;
    if (property.equals("difficulty"))
      return 3;
    if (property.equals("effort"))
      return 4;
    return -1;
  }


  /**
   * Overloaded method, not supported
   */
  public int getMethodMeasure(String packageName, String className, String methodName) {
    System.out.println(" ERROR:  method not supported because of additional property;  check the overloaded method");
    return defaultValue;
  }

  public int getClassMeasure(String packageName, String className) {
    System.out.println(" ERROR:  method not supported because of additional property;  check the overloaded method");
    return defaultValue;
  }

  public int getPackageMeasure(String packageName) {
    System.out.println(" ERROR:  method not supported because of additional property;  check the overloaded method");
    return defaultValue;
  }

  public int getAppMeasure() {
    System.out.println(" ERROR:  method not supported because of additional property;  check the overloaded method");
    return defaultValue;
  }

  /**
   * Returns the Halstead value of the given property for the method
   *
   * @param packageName - name of package
   * @param className - name of class
   * @param methodName - name of method
   * @param property - property for the metric value required; null for the overall value
   * @return int - value of the property for the method
   */
  public int getMethodMeasure(String packageName, String className, String methodName, String property) { 
    int offset = getPropertyIndex(property);
    if (offset == -1) {
     System.out.println("Halstead Metrics: wrong property parameter specified");
     // An unknown property name ends the whole JVM, not just this call.
     System.exit(1);
    }
    int methodIndex = validateMethod(packageName, className, methodName);
    // Each method's row is six slots wide, so the row start is the method index times six.
    return ((Integer)methodMeasure.elementAt( methodIndex*(getNumberOfProperties()+1) + offset) ).intValue();
  }
  
  /**
     * Returns the Halstead value of the given property for the class
     *
     * @param packageName - name of package
     * @param className - name of class
     * @param property - property for the metric value required; null for the overall value
     * @return int - value of the property for the class
     */
  public int getClassMeasure(String packageName, String className, String property) { 
    int offset = getPropertyIndex(property);
    if (offset == -1) {
     System.out.println("Halstead Metrics: wrong property parameter specified");
     System.exit(1);
    }
    int classIndex = validateClass(packageName, className);
    // Each class's row is six slots wide, so the row start is the class index times six.
    return ((Integer)classMeasure.elementAt(classIndex*(getNumberOfProperties()+1)+offset)).intValue();
  }
  
  /**
     * Returns the Halstead value of the given property for the package
     *
     * @param packageName - name of package
     * @param property - property for the metric value required; null for the overall value
     * @return int - value of the property for the package
     */
  public int getPackageMeasure(String packageName, String property) { 
    int offset = getPropertyIndex(property);
    if (offset == -1) {
     System.out.println("Halstead Metrics: wrong property parameter specified");
     System.exit(1);
    }
    int packageIndex = validatePackage(packageName);
    // Each package's row is six slots wide, so the row start is the package index times six.
    return ((Integer)packageMeasure.elementAt(packageIndex*(getNumberOfProperties()+1)+offset)).intValue();
  }
  
  /**
     * Returns the Halstead value of the given property for the whole application
     *
     * @param property - property for the metric value required; null for the overall value
     * @return int - value of the property for the application
     */
  public int getAppMeasure(String property) { 
    int offset = getPropertyIndex(property);
    if (offset == -1) {
     System.out.println("Halstead Metrics: wrong property parameter specified");
     System.exit(1);
    }
    // The application row is the only row, so the offset alone addresses it.
    return ((Integer)appMeasure.elementAt(offset)).intValue();
  }


}
