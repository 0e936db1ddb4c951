/*
 * Holds one software metric: its descriptive texts, a lower and upper bound at each of four levels
 * (0 application, 1 package, 2 class, 3 method), and measured values kept as parallel name and
 * value vectors. Each measure lookup first turns the given names into a key, scans the matching
 * name vector for it, and uses the found index into the matching measure vector. An unknown level
 * or a name with no record prints a message, and every lookup except the bound getters then ends
 * the whole JVM. The property overloads drop the property and give the plain measure.
 */
package statistics;

import java.util.Vector;

// This class defines the skeleton access functions and bound informations

public class Metric {


    /**
     * When true, validateClass, validateMethod and getClassMeasure print each key they compare or
     * look up.
     */
    protected boolean DEBUG = false;

    protected String metricName;
    protected String shortDescription;
    protected String affectFactors;
    protected String thresholdInfo;
    protected String urlInfo;

    protected String applnName;
    protected String className;


	/**
	 * Bound pairs per level; getNormalValue, getLowerBound and getUpperBound pick one pair by
	 * level 0 to 3.
	 */
	protected int appLowerBound;
	protected int appUpperBound;
	
    protected int packageLowerBound;
    protected int packageUpperBound;

    protected int classLowerBound;
    protected int classUpperBound;

    protected int methodLowerBound;
    protected int methodUpperBound;


    /**
     * Each holds Integer values in the same order as the matching name vector, so entry k of
     * classMeasure belongs to entry k of classNames; capacity starts at 10 and grows by one.
     */
    protected Vector methodMeasure  = new Vector(10,1);
    protected Vector classMeasure   = new Vector(10,1);
    protected Vector packageMeasure = new Vector(10,1);
    protected Vector appMeasure     = new Vector(10,1);
    /**
     * Single whole-application value returned by both getAppMeasure overloads.
     */
    protected int applicationMeasure = 0;

    /**
     * Returned as is by getMetricProperties; its size is the count given by getNumberOfProperties.
     */
    protected Vector complexityProperties = new Vector(10,1);

    /**
     * Keys are "package:class:method" for methods, "package:class" for classes and the bare
     * package name for packages, and must match the keys the validate methods build.
     */
    protected Vector methodNames    = new Vector(10,1);
    protected Vector classNames     = new Vector(10,1);
    protected Vector packageNames   = new Vector(10,1);

    protected int defaultValue = 0;
    /**
     * Reported by hasProperty.
     */
    protected boolean metricProperty = false;



    public
    String getMetricName() {

	    return metricName;
    }

    public
    String getDescription() {

	    return shortDescription;
    }

    public
    String getAffectingFactors() {

	    return affectFactors;
    }

    public
    String getThresholdInfo() {

	    return thresholdInfo;
    }

    public
    String getUrl() {

	    return urlInfo;
    }


	/**
	 * Scales a raw value into the bounds of the given level, giving a fraction of the range, or 1
	 * once the value passes the upper bound.
	 */
	public
	float    getNormalValue( int absoluteValue, int level) {

	    int lowerBound = -1;
	    int upperBound = -1;

	    // Any level outside 0 to 3 ends the JVM with status 1, so the -1 starting bounds are never
	    // used in the sum.
	    switch( level) {

		case 0:
		    lowerBound = appLowerBound;
		    upperBound = appUpperBound;
		    break;

		case 1:
		    lowerBound = packageLowerBound;
		    upperBound = packageUpperBound;
		    break;

		case 2:
		    lowerBound = classLowerBound;
		    upperBound = classUpperBound;
		    break;

		case 3:
		    lowerBound = methodLowerBound;
		    upperBound = methodUpperBound;
		    break;

		default:
		    System.out.println(" Error @ fn. getNormalValue: wrong 'level' parameter passed ");
		    System.exit(1);
		    break;

	    }

	    // With bounds 2 and 10 a value of 6 gives (6-2)/8 = 0.5 and a value of 12 gives 1; equal
	    // bounds give 0 for any value up to the bound, which also avoids dividing by zero.
	    if ( absoluteValue <= upperBound)
		    if ( upperBound - lowerBound == 0)
			    return 0;
		    else return ((float)(absoluteValue - lowerBound)/(upperBound - lowerBound));
	    else
		    return 1;


	}


    /**
     * Unlike getNormalValue, a bad level here only prints a message and returns -1, without ending
     * the JVM.
     */
    public
    int getLowerBound( int level) {

	    switch( level) {

		case 0:
		    return appLowerBound;

		case 1:
		    return packageLowerBound;

		case 2:
		    return classLowerBound;

		case 3:
		    return methodLowerBound;

		default:
		    System.out.println(" Error @ fn. getLowerBound: wrong 'level' parameter passed ");
		    return (-1);

	    }

    }

    public
    int getUpperBound( int level) {


            switch( level) {

                case 0:
                    return appUpperBound;


                case 1:
                    return packageUpperBound;

                case 2:
                    return classUpperBound;

                case 3:
                    return methodUpperBound;

                default:
                    System.out.println(" Error @ fn. getUpperBound: wrong 'level' parameter passed ");
                    return (-1);

            }

    }


    /**
     * Gives back the field itself, not a copy, so any change a caller makes shows up in later
     * validate lookups.
     */
    public
    Vector getPackageNames( ) {

        return packageNames;
    }


    public
    Vector getClassNames( ) {

        return classNames;
    }


    public
    Vector getMethodNames( ) {

        return methodNames;
    }


	public
	Vector getMetricProperties( ) {

	    return complexityProperties;

	}


    public
    int getNumberOfProperties() {

        return complexityProperties.size();
    }


    /**
     * Linear search by equals; the first match wins if a name appears twice, and no match ends the
     * JVM, so the returned index is always in range.
     */
    public
	int validatePackage( String packageName) {

        int k;

        for( k=0; k < packageNames.size(); k++)
             if( packageName.equals(packageNames.elementAt(k))) break;

        if ( k == packageNames.size()) {
                System.out.println("Metric: "+getMetricName()+"   wrong parameters passed for packageName: "
                                   +"Record does not exist ");
                System.exit(1);
        }

      return k;

    }

    /**
     * Builds the "package:class" key and searches classNames the same way as validatePackage.
     */
    public
	int validateClass( String packageName, String className) {

        String name = packageName+":"+ className;
        int k;

        for( k=0; k < classNames.size(); k++) {

            if (DEBUG) System.out.println(" validate-->  name: "+name+" ||||| "
                                        +" (String)classNames.elementAt(k): "+classNames.elementAt(k) );

            if( name.equals(classNames.elementAt(k))) break;

        }

        if ( k == classNames.size()) {

                System.out.println("Metric: "+getMetricName()+" wrong parameters passed for packageName:className "
                                    +" : Record does not exist ");
                System.out.println("packageName --> "+packageName);
                System.out.println("className --> "+className);
                System.exit(1);

        }

        return k;

    }

    /**
     * Builds the "package:class:method" key after the constructor rename, so a caller may pass the
     * raw "<init>" method name.
     */
    public
	int validateMethod( String packageName, String className, String methodName) {

		// constructors are recorded under the name "Constructor"
		if( methodName.equals("<init>")) methodName = "Constructor";

        String name = packageName +":"+ className +":"+ methodName;

        int k;

        for( k=0; k < methodNames.size(); k++) {

            if (DEBUG) System.out.println(" validate-->  name: "+name+" (String)methodNames.elementAt(k): "
                                    +methodNames.elementAt(k) );

            if( name.equals(methodNames.elementAt(k))) break;

        }

        if ( k == methodNames.size()) {
                System.out.println(getMetricName()+" : wrong parameters passed for packageName: "
                                   +"className:methodName "+" : Record does not exist ");
                System.out.println("packageName --> "+packageName);
                System.out.println("className --> "+className);
                System.out.println("methodName --> "+methodName);
                System.exit(1);
        }

        return k;
	}


	public
	int getAppMeasure( ) {

	    return applicationMeasure;
	}


    /**
     * Every element in the measure vectors must be an Integer, or the cast throws
     * ClassCastException.
     */
    public
    int getMethodMeasure(String packageName, String className, String methodName) {

        int methodIndex;

        methodIndex = validateMethod(packageName, className, methodName);

        return ((Integer)methodMeasure.elementAt(methodIndex)).intValue();
    }

    /**
     * Reaches classMeasure only after validateClass has found the key, since a missing key ends
     * the JVM first.
     */
    public
    int getClassMeasure(String packageName, String className) {

        int classIndex;

        if (DEBUG) System.out.println(" getting classMeasure of --> "+packageName+" : "+className);

        classIndex = validateClass(packageName, className);

                 return ((Integer)classMeasure.elementAt(classIndex)).intValue();

    }

    public
    int getPackageMeasure(String packageName) {

        int packageIndex;

        packageIndex = validatePackage(packageName);

                 return ((Integer)packageMeasure.elementAt(packageIndex)).intValue();

    }

    // for metrics that have properties; the property is ignored here.

	public
	int     getClassMeasure( String packageName, String className, String property) {

		return getClassMeasure(packageName, className);

	}

    /**
     * Same as the three-argument form; the property has no effect here.
     */
    public
    int getMethodMeasure(String packageName, String className, String methodName,
                         String property) {

		return getMethodMeasure(packageName, className, methodName);

	}

    public
    int getAppMeasure( String property) {

		return getAppMeasure();

	}


    public
	boolean hasProperty() {

		return metricProperty;
	}


	/**
	 * Gives the bare metric name, which StatBound prints in its result lines.
	 */
	public
	String toString() {

		return metricName;
	}



}
