/*
 * Scores data-structure complexity from the counts of scalar and array (vector) variables and the
 * array dimensions that Stats reports, per class and per method, and sums them per package and for
 * the application. The constructor sets the descriptive fields and bounds, then runs
 * evaluateMetric, which walks packages, then classes, appending to the inherited name and measure
 * vectors in matching order. sVector, aVector and allDimensions also collect every class's scalar
 * count, vector count and dimensions across all packages.
 */
package statistics;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class munson extends Metric{
	

	private Stats stats = null;
	

	private int appComplexityMeasure;

	public Vector sVector=new Vector(10, 1);
	public Vector aVector=new Vector(10, 1);
	public Vector allDimensions = new Vector(10, 1);

	
	
	private int numberOfScalars;
	private int numberOfVectors;
	private Vector[] vectorDimensions;

	
	

	/**
	 * Inside this class, DEBUG resolves to this field, which is false, so the method-level trace
	 * prints nothing.
	 */
	private boolean DEBUG = false;



	public munson(Stats allStats) {
		
		this.metricName = "munson"; 
		this.shortDescription = "Metric measure based on the data structure complexity";
		this.affectFactors="";  
		this.thresholdInfo="To be determined";  
		this.urlInfo= ""; 

		
		this.appLowerBound=0;
		this.appUpperBound=0;
		this.packageLowerBound=0;
		this.packageUpperBound=0;
		this.classLowerBound=0;
		this.classUpperBound=70;
		this.methodLowerBound=0;
		this.methodUpperBound=0;
		
		this.stats = allStats;
		this.metricProperty = false;
		evaluateMetric();
	}
	
	
	
	
	private void setNumberOfScalars(int numScalars){
		numberOfScalars = numScalars;
	}
	private int getNumberOfScalars(){
		return numberOfScalars;
	}
	
	private void setNumberOfVectors(int numVectors){
		numberOfVectors = numVectors;
	}
	private int getNumberOfVectors(){
		return numberOfVectors;
	}

	
	private void evaluateMetric(){
		
/***************************** Class Level Measure ************************/
		
		
		List packages=stats.getPackageNames();
		
	
		for(int a=0; a< packages.size();a++) {
			
			String packageName = (String)packages.get(a); 
			packageNames.addElement(packages.get(a));
			// The package's running total is kept at index a of packageMeasure, which matches the
			// element just appended only when packageMeasure starts empty.
			packageMeasure.addElement(new Integer(0));
			
		List classList=stats.getListOfClassesByPackageName(packageName);
		if(classList != null) {
		
        Iterator itr=classList.iterator();
        while(itr.hasNext()) {  
            String className=(String)itr.next();
            classNames.addElement(packageName + ":" + className);
            int scalars = stats.getNumberOfScalars(packageName, className);
            int vectors = stats.getNumberOfVectors(packageName, className);

			sVector.add(new Integer(scalars));
			aVector.add(new Integer(vectors));
			

			Vector dimensions = stats.getVectorDimensions(packageName, className);
			for (int v = 0; v < dimensions.size(); v++){
				allDimensions.add(dimensions.elementAt(v));
			}
			
			
			
			int finalMeasure = 0;
			for (int i = 0; i < dimensions.size(); i++){
				Integer arraydim = (Integer)dimensions.elementAt(i);
				// Each listed dimension d adds (3 + 2d + 2) times the class's vector count, and
				// each scalar then adds 2. With 2 vectors, dimensions 1 and 2, and 3 scalars, the
				// score is 14 + 18 + 6 = 38.
				finalMeasure = finalMeasure + (3 + 2*(arraydim.intValue()) + 2) * vectors;
				
			}
			finalMeasure = finalMeasure + 2 * scalars;     /*Scalar level*/
			classMeasure.add(new Integer(finalMeasure));

			int packageVal=((Integer)packageMeasure.elementAt(a)).intValue();
			packageMeasure.setElementAt(new Integer(packageVal+finalMeasure ),a);
			
			String mNames[] = stats.getMethodNames(packageName, className);
			// A null method list skips only the method-level entries; the class measure is already
			// stored.
			if (mNames == null)
				continue;
			
			
			for (int k = 0; k < mNames.length; k++){
				
				/**********************************************************************************
				 * Method Level Measure
				 ********************************************************************************/
				
				if (DEBUG)
					System.out.println(" methodeval: "+packageName+":"+className + ":" + mNames[k].substring(0, mNames[k].indexOf('(')));
				
				// The method name is cut at the first '(' so the parameter list is dropped.
				methodNames.addElement( packages.get(a)+":"+className + ":" + mNames[k].substring(0, mNames[k].indexOf('(')) );
				
				int mscalar = stats.getNumberOfScalarLocals(packageName, className, mNames[k]);
	            int mvector = stats.getNumberOfVectorLocals(packageName, className, mNames[k]);

				int[] dims = null;
				// Dimensions are fetched only when the method has vector locals; otherwise dims
				// stays null and the measure is just 2 per scalar local.
				if (mvector > 0){
					 dims = stats.getMethodVectorDimensions(packageName, className, mNames[k]);
				}
				
				int mMeasure = 0;
				if (dims != null){
					for (int i = 0; i < dims.length; i++){
						// This uses the same formula as the class level: one vector local of
						// dimension 1 plus one scalar local gives 7 + 2 = 9.
						mMeasure = mMeasure + ( 3 + 2*(dims[i]) + 2) * mvector;
						
					}
				}
				 
				mMeasure = mMeasure + 2 * mscalar;     /*Scalar level*/

				methodMeasure.add(new Integer(mMeasure) );
			}
			
			
			  }
			
		// After each package's classes, its finished total is added to the application measure.
		applicationMeasure = applicationMeasure + ((Integer)packageMeasure.elementAt(a)).intValue();
		}
		
	}

 }
	
	
	
	
	public String toString(){
		return "Munson";
		}

}
