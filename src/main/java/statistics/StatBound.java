/*
 * Command-line tool that loads each jar named on the command line, measures it with Stats, and
 * tracks the smallest and largest value of every metric at application, class and method level
 * across all jars. For each class it splits the dotted name into package and simple name, so the
 * keys match the ones Metric looks up, and it queries every metric for the class and for each of
 * its methods. The running minimum and maximum arrays are indexed by position in the metric
 * wrapper array and are shared across all jars. At the end the three ranges per metric are printed
 * to standard error.
 */
package statistics;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import utils.ClassFileCollection;

/**
 * This is a simple example of analyzer that operates over Jar files,
 * getting values for some metrics in all classes, and printing its 
 * minimum and maximum.
 */

public class StatBound {

    private static boolean DEBUG = false;

	/**
	 * Main routine.
	 * @param argv Array of input Jar filenames.
	 */

    public static void main( String[] argv)
            throws Exception {

	    // One slot per metric wrapper, created on the first jar and reused for later jars.
	    int maxClass[] = null;
        int minClass[] = null;
        int maxMethod[] = null;
        int minMethod[] = null;
        int maxApp[] = null;
        int minApp[] = null;

        // Reassigned for each jar; the final printing loops use the wrappers of the last jar.
        Stats.MetricWrapper metrics[] = null;
        
        // With no jar there is nothing to measure, so it prints usage and exits.
        if (argv.length == 0) {
            System.out.println("Usage: statistics.StatBound <jarfile>...");
            return;
        }

	    for (int jarNo = 0; jarNo < argv.length ; jarNo = jarNo+1 ) {
			System.out.println( "Running test suite: " +  argv[jarNo]);
			
	        ClassFileCollection cfc = new ClassFileCollection( argv[jarNo]);
	        Stats s = new Stats( cfc);  	// cfc is the set of class files belonging to
										// application
	
	    	if ( DEBUG) {
	
		        System.out.println(" All class names :" );
		        Vector vc = s.getAllClassNames();
		        for( int k=0; k < vc.size(); k++)
		         System.out.println( k +" : "+ vc.elementAt(k) );
	
	    	}
	
	    	// get all the handles to metric measures
	    	 metrics = s.getMetricWrappers();

            // Minima start at Integer.MAX_VALUE so the first value seen always replaces them;
            // maxima keep Java's default of zero.
            if ( jarNo == 0 ) {
                maxClass = new int[metrics.length];
                minClass = new int[metrics.length];
                maxMethod = new int[metrics.length];
                minMethod = new int[metrics.length];
                maxApp = new int[metrics.length];
                minApp = new int[metrics.length];
                Arrays.fill(minClass, Integer.MAX_VALUE);
                Arrays.fill(minMethod, Integer.MAX_VALUE);
                Arrays.fill(minApp, Integer.MAX_VALUE);
            }
	
			// get selected measures for appln
	
			for ( int m=0; m<metrics.length; m++ ) {
	
				// Passes the wrapper's property; the base Metric overloads ignore it.
				int appMeasure = metrics[m].metric.getAppMeasure( metrics[m].property);
				if (appMeasure > maxApp[m]) {
					maxApp[m] = appMeasure;
				}
				if (appMeasure < minApp[m]) {
					minApp[m] = appMeasure;
				}
	
			}
			
			
			// Yields full dotted class names, read here as Strings.
			Iterator classes = cfc.classes();
			
			while ( classes.hasNext() ) {
			
				String className = (String)classes.next();
	
				// get selected measures for class
		        int classDelimeter = className.lastIndexOf( "." );
		        // Splits at the last dot, so "a.b.C" gives package "a.b" and class "C"; a name
		        // with no dot keeps the whole name and the package "No Package Defined".
		        String classNameSansPackage = className;
		        String packageName = "No Package Defined";
		        
		        if (classDelimeter >= 0) {
					packageName = className.substring( 0, classDelimeter);
					classNameSansPackage = className.substring( classDelimeter+1, className.length() );
		        }
		        // Package keys use slashes, so "a.b" becomes "a/b" before the lookup.
		        packageName = packageName.replace('.','/');
				if (DEBUG) System.out.println( " fullCClassName --> "+ className);
				if (DEBUG) System.out.println( "package:: "+packageName +"\nclass: "+classNameSansPackage);
	
		        for( int m=0; m < metrics.length; m++) {
				        
					if (DEBUG) System.out.println( "package:: "+packageName +"\nclass: "+classNameSansPackage);
		        	if (DEBUG) System.out.println( "Testing metric: " + metrics[m].metric.getMetricName());
	
		        	// A class key missing from the metric makes validateClass end the JVM, so
		        	// every class in the jar must have a record.
		        	int value = metrics[m].metric.getClassMeasure( packageName, classNameSansPackage, metrics[m].property);
		        	if (value > maxClass[m]) {
		        		maxClass[m] = value;
		        	}
		        	if (value < minClass[m]) {
		        		minClass[m] = value;
		        	}
	
	
		        }
			
			// The BCEL method list includes constructors named "<init>", which validateMethod
			// renames to "Constructor" before matching.
			JavaClass clazz = cfc.getClass( className);
			Method[] methods = clazz.getMethods();
			
			for ( int i=0; i < methods.length; i++ ) {
				
				for ( int m=0; m<metrics.length; m++ ) {
					// Same min and max tracking as for classes, over every method of every class.
					int methodMeasure = metrics[m].metric.getMethodMeasure( packageName, classNameSansPackage, methods[i].getName(), metrics[m].property);
					if (methodMeasure > maxMethod[m]) {
						maxMethod[m] = methodMeasure;
					}
					if (methodMeasure < minMethod[m]) {
						minMethod[m] = methodMeasure;
					}
	
				}
			}
			
		}
	    }

	    // Display the results
	
	    for ( int m=0; m<metrics.length; m++ ) {
		// Prints "min-max" per metric, adding the property name only when it is not null.
		System.err.println("Value for app metric " + metrics[m].metric + 
                                   (metrics[m].property == null ? "" : " " + metrics[m].property) +
                                   " is " + minApp[m] + "-" + maxApp[m]);
            }
		
	    for ( int m=0; m<metrics.length; m++ ) {
		System.err.println("Value for class metric " + metrics[m].metric + 
                                   (metrics[m].property == null ? "" : " " + metrics[m].property) + 
                                   " is " + minClass[m] + "-" + maxClass[m]);
            }

	    for ( int m=0; m<metrics.length; m++ ) {
		System.err.println("Value for method metric " + metrics[m].metric + 
                                   (metrics[m].property == null ? "" : " " + metrics[m].property) +
                                   " is " + minMethod[m] + "-" + maxMethod[m]);
            }
	}
  }
