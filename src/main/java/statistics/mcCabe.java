/*
 * Computes a cyclomatic-style count for every package, class and method that Stats reports, when
 * the object is built. The constructor sets the descriptive fields and bounds, then runs
 * evaluateMetric. That method walks packages, then classes, appending names and measures to the
 * inherited parallel vectors in matching order and summing class measures into package and
 * application totals.
 */
package statistics;

import java.util.Iterator;
import java.util.List;

public class mcCabe extends Metric{
	
	private Stats stats = null;

	/* McCabe measures the cyclomatic complexity measure based on the program flow providing information on the 
	 * number of test cases necessary to ensure correctness of code.
	 */

	/*
	 * Affecting factors - Number of Conditional nodes in the code
	 */

	private int cyclomaticMeasure;
	   


	public mcCabe(Stats allStats) {
		
		this.metricName = "mcCabe"; 
		this.shortDescription ="Cyclomatic complexity based on the number of conditional nodes in the code";
		this.affectFactors="";  
		this.thresholdInfo="A measure of 10 seems to be a reasonable factor for a method";  
		this.urlInfo= ""; 
				
		this.appLowerBound=0;
		this.appUpperBound=0;
		this.packageLowerBound=0;
		this.packageUpperBound=0;
		this.classLowerBound=0;
		this.classUpperBound=17;
		this.methodLowerBound=0;
		this.methodUpperBound=36;
		
		this.stats = allStats;
		this.metricProperty = false;
		evaluateMetric();
	}


	private void evaluateMetric(){
		
		
		List packages=stats.getPackageNames();
		
		 
		// Each package appends one name and a zero measure, so its running total stays at index a
		// only if packageMeasure starts empty. A package whose class list is null keeps 0 but is
		// still counted.
		for(int a=0; a< packages.size();a++) {
			
			packageNames.addElement( packages.get(a));
			packageMeasure.addElement( new Integer(0) );
				
		    List classList=stats.getListOfClassesByPackageName((String)packages.get(a));
		    
		    if(classList != null) {    
		    	
		    	/**
		    	 ** a/ Class Level -> number of conditional statements + 1
		    	 ** b/ Method Level -> number of conditional statements in the method
		    	**/
		    	
		    	
        Iterator itr=classList.iterator();
        while(itr.hasNext()) {  
            String className=(String)itr.next();
	        classNames.addElement(packages.get(a)+":"+className);
			
			int numberOfCondStatements = 0;
			
			numberOfCondStatements = stats.getNumberOfConditionalStatements(className);
		
		
		// The class measure is the class's conditional count plus one, so 3 conditionals give 4,
		// and two such classes give their package 8.
		classMeasure.add (new Integer(numberOfCondStatements + 1));
		
	
		int packageVal=((Integer)packageMeasure.elementAt(a)).intValue();
		packageMeasure.setElementAt(new Integer(numberOfCondStatements + 1 + packageVal),a);
		
		
		String mNames[] = stats.getMethodNames((String)packages.get(a), className);
		
		// A class with no method names still has its class measure recorded; only its method
		// entries are skipped.
		if (mNames == null) continue;
		
		
		if (DEBUG){
			System.out.println(" methodNames for class --> "+packages.get(a)+":"+className);
			for (int l = 0; l < mNames.length; l++){
				System.out.println(mNames[l]);
			}
		}
		
		for (int k = 0; k < mNames.length; k++){
			methodNames.addElement( packages.get(a)+":"+className + ":" + mNames[k].substring(0, mNames[k].indexOf('(')) );
			
			// Unlike the class level, the method measure adds no 1.
			int numCondStats = stats.getNumberOfCondStatsInMethod(className, mNames[k]);
			methodMeasure.addElement(new Integer(numCondStats));
			
		}

	
	
	    } 
	    // This runs once per package, after its classes, and adds the package's finished total.
	    applicationMeasure = applicationMeasure + ((Integer)packageMeasure.elementAt(a)).intValue();
		}

	}

}
	public String toString(){
		return "McCabe";
		}
	

}
