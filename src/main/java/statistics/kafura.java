package statistics;

import EDU.purdue.cs.bloat.editor.MethodEditor;

import java.util.Iterator;
import java.util.List;

/**
 * Henry/Kafura fan-in/fan-out metric. All measures are computed once, in the constructor, and
 * appended to the inherited package, class and application vectors; method level is not supported.
 */
public class kafura extends Metric{
	
	private Stats stats = null;
	


	public kafura(Stats allStats) {

		this.metricName = "henry/kafura"; 
		this.shortDescription = " Complexity measure based on the fan in-out "+
									" ie. degree of coupling between different modules";  
		this.affectFactors="";  
		this.thresholdInfo="";  

		this.urlInfo=""; 
		this.appLowerBound=0;
		this.appUpperBound=0;
		this.packageLowerBound=0;
		this.packageUpperBound=0;
		this.classLowerBound=0;
		this.classUpperBound=0;
		this.methodLowerBound=0;
		this.methodUpperBound=0;
		this.stats = allStats;
		this.metricProperty = false;
		// Must run last: evaluation reads this.stats, so stats has to be assigned first.
		evaluateMetric();
	}



	/**
	 * Counts the invoke instructions naming className;methodName in the code of each of the
	 * class's numMethods methods. A null code list returns 0 and discards any count so far.
	 */
	private  int getInvokedFromWithinClass(String packageName, String className, String methodName, int numMethods){
		
		
		int numInvokes = 0;
		for (int i = 0; i < numMethods; i++){
			MethodEditor mEditor = stats.getMethodEditor(packageName,className,stats.getMethodNames(packageName,className)[i]);
			if (mEditor == null){
				continue;
			}
			List codelist = mEditor.code();
			if (codelist == null){
				return 0;
			}
			for(int m=0;m<codelist.size();m++) {
				String code=codelist.get(m).toString();
				
	
	
				if (code.startsWith("invoke")){
					
					
	
					// The owning class is taken to start just after the last '/' of its package
					// path, or after the first 'L' in the instruction text when it has no package;
					// if there is neither, index is -1 and matching starts at the beginning.
					int index = Math.max(code.indexOf("L"), code.lastIndexOf("/", code.indexOf(";")));
					
					int classnamelen = className.length();
					
					
					// Skips instructions too short to hold class name, two separator characters
					// and the method name, so the substring checks below stay mostly in range.
					if ((code.substring(index+1)).length() < classnamelen + 2 + methodName.length()){
						continue;
					}
					
					try{
						// Expected layout after the start is className, ';', one more character,
						// then the method name. The match is by prefix, so a method whose name
						// starts with methodName also counts.
						if (className.equals(  code.substring(index+1,index+1+classnamelen))  &&
								     ((code.charAt(index+1+classnamelen)) == ';') &&
								            methodName.equals( code.substring(index+1+classnamelen+2, index+1+classnamelen+2+methodName.length()) ) )
							numInvokes = numInvokes + 1;
					}catch(StringIndexOutOfBoundsException e){
						
						
						System.out.println(" EXception --> "+e);
						System.out.println("classnamelen -->> "+classnamelen);
						System.out.println("methodnamelen -->> "+methodName.length());
						System.out.println("code -->> "+code);
						System.out.println("index -->> "+index);
	
						// An out-of-range index ends the whole program after dumping the operands,
						// not just this metric.
						System.exit(1);
					}
	
				}
							
			}
		}
		
		return numInvokes;
	}

	
	
	
	/**
	 * True when the method's second-to-last instruction does not start with "return", read as a
	 * non-void return; missing editor, missing code or fewer than two instructions count as no
	 * data.
	 */
	private boolean returnsData(String className, String methodName){
		
		
		MethodEditor mEditor = stats.getMethodEditor(className, methodName);
		if (mEditor == null){
			return false;
		}
		List codelist = mEditor.code();
		if (codelist == null){
			return false;
		}
		
		if (codelist.size() < 2)
			return false;
		String returnCode = codelist.get(codelist.size()-2).toString(); /** the last code is ".end" */
		if (returnCode.startsWith("return")){
			return false; /*returned void*/
		}
		else{
			return true;
		}
	}




	
	/**
	 * Out-flows = invocations of this class's data-returning methods made inside the class, plus
	 * the class's API call count, plus such invocations found in the other classes.
	 */
	private int getLocalOutFlows(String packageName, String className){
		
		

		
		String[] methodNames = stats.getMethodNames(packageName, className);
		
		
int numInvokedwithinClass = 0;		
				
				
int numCalls= stats.getNumberOfApiCalls(className);
		
for (int i = 0; i < methodNames.length; i++){
	
	
	
	// Void methods contribute no data flow, so they are skipped entirely.
	if (returnsData(className, methodNames[i]) == false)
			/*implies that the curr method returned void*/
		continue;
	
	
	
	
			
	
	
	numInvokedwithinClass = numInvokedwithinClass + getInvokedFromWithinClass(packageName, className, methodNames[i], methodNames.length);
	
	

	int numInvokes = 0;
	// Each other class is scanned once, for the invokes in its own code.
	for (int k = 0; k < stats.getNumClasses(); k++){
		String otherClass = stats.getClassNameAt(k);
		if (className.equals(otherClass) == true) 
			continue;
	
	List packages=stats.getPackageNames();
	for(int a=0; a< packages.size();a++) {
		
		List classList=stats.getListOfClassesByPackageName((String)packages.get(a));
        Iterator tempitr=classList.iterator();
        while(tempitr.hasNext()) {  
            String tempclassName=(String)tempitr.next();
            if (!tempclassName.equals(otherClass))
            	continue;
            String[] tempmethodNames = stats.getMethodNames((String)packages.get(a), tempclassName);
        	for (int q = 0; q < tempmethodNames.length; q++){
        		MethodEditor mEditor = stats.getMethodEditor((String)packages.get(a),tempclassName,tempmethodNames[q]);
        		if (mEditor == null)
        			continue;
        		List codelist = mEditor.code();
        		if (codelist == null)
        			continue;
        		for(int m=0;m<codelist.size();m++) {
				String code=codelist.get(m).toString();
				if (code.startsWith("invoke")){
					
					
	
					int index = Math.max(code.indexOf("L"), code.lastIndexOf("/", code.indexOf(";")));
					
					int classnamelen = className.length();
					
					
					if ((code.substring(index+1)).length() < classnamelen + 2 + methodNames[i].length()){
						continue;
					}
					
					try{
						if (className.equals(  code.substring(index+1,index+1+classnamelen))  &&
								     ((code.charAt(index+1+classnamelen)) == ';') &&
								    		methodNames[i].equals( code.substring(index+1+classnamelen+2, index+1+classnamelen+2+methodNames[i].length()) ) )
							numInvokes = numInvokes + 1;
					}catch(StringIndexOutOfBoundsException e){
						
						
						System.out.println(" EXception --> "+e);
						System.out.println("classnamelen -->> "+classnamelen);
						System.out.println("methodnamelen -->> "+methodNames[i].length());
						System.out.println("code -->> "+code);
						System.out.println("index -->> "+index);
	
						System.exit(1);
					}
	
				}
				
			}
					
				}
		}
		
			}
						
	}
	// numCalls keeps growing across methods, so API calls are counted once and every method's
	// invoke count is added on top.
	numCalls = numCalls + numInvokes;
				
	
	
}
	
	
	return numInvokedwithinClass + numCalls;
		
}
	




/**
 * In-flows = calls made from this class to data-returning methods, plus invocations of each of
 * this class's methods in the other classes; returns 0 when the class has no method names.
 */
private int getLocalInFlows(String packageName, String className){
	
	
	
	String[] methodNames = stats.getMethodNames(packageName, className);
	
	
	if (methodNames == null)
		return 0;
	
	
	int numInvokes = 0;
	int numInvokesWithReturn = 0;
	for (int i = 0; i < methodNames.length; i++){
		
		String[] invokeMethodNames = stats.getNamesOfMethodsInvoked(className, methodNames[i]);
		if (invokeMethodNames == null)
			continue;


		for (int r = 0; r < invokeMethodNames.length; r++){
			if (invokeMethodNames[r] == null)
				continue;
			// Invoked names are expected as "pkg/Class;...Class.method": the class is cut at the
			// first ';' and the last '/', the method after the first '.'. A name without ';'
			// throws here.
			String cName = invokeMethodNames[r].substring(0, invokeMethodNames[r].indexOf(";"));
			if (cName.lastIndexOf("/") != -1)
				cName = cName.substring(cName.lastIndexOf("/")+1);
			String mName = invokeMethodNames[r].substring(invokeMethodNames[r].indexOf(".")+1);
			if(returnsData(cName, mName) == true)
				numInvokesWithReturn = numInvokesWithReturn + 1;
		}
		
		
		/** number of times the current method is invoked in the application's code */
		int numInvokesTothisMethod = 0;
		// As in out-flows, each other class is scanned once.
		for (int k = 0; k < stats.getNumClasses(); k++){
			String otherClass = stats.getClassNameAt(k);
			if (className.equals(otherClass) == true) 
				continue;
			
		List packages=stats.getPackageNames();
		for(int a=0; a< packages.size();a++) {
			
			List classList=stats.getListOfClassesByPackageName((String)packages.get(a));
	        Iterator tempitr=classList.iterator();
	        while(tempitr.hasNext()) {  
	            String tempclassName=(String)tempitr.next();
	            if (!tempclassName.equals(otherClass))
	            	continue;
	            String[] tempmethodNames = stats.getMethodNames((String)packages.get(a), tempclassName);
	            if (tempmethodNames == null)
	            	continue;	
	            	for (int q = 0; q < tempmethodNames.length; q++){
	            		MethodEditor mEditor = stats.getMethodEditor((String)packages.get(a),tempclassName,tempmethodNames[q]);
	            		if (mEditor == null)
	                		continue;
	            		List codelist = mEditor.code();
	            		if (codelist == null)
	            			continue;
	            		for(int m=0;m<codelist.size();m++) {
	    				String code=codelist.get(m).toString();
	    				if (code.startsWith("invoke")){
	    					
	    					
	    	
	    					int index = Math.max(code.indexOf("L"), code.lastIndexOf("/", code.indexOf(";")));
	    					
	    					int classnamelen = className.length();
	    					
	    					
	    					if ((code.substring(index+1)).length() < classnamelen + 2 + methodNames[i].length()){
	    						continue;
	    					}
	    					
	    					try{
	    						if (className.equals(  code.substring(index+1,index+1+classnamelen))  &&
	    								     ((code.charAt(index+1+classnamelen)) == ';') &&
	    								    		methodNames[i].equals( code.substring(index+1+classnamelen+2, index+1+classnamelen+2+methodNames[i].length()) ) )
	    							numInvokesTothisMethod = numInvokesTothisMethod + 1;
	    					}catch(StringIndexOutOfBoundsException e){
	    						
	    						
	    						System.out.println(" EXception --> "+e);
	    						System.out.println("classnamelen -->> "+classnamelen);
	    						System.out.println("methodnamelen -->> "+methodNames[i].length());
	    						System.out.println("code -->> "+code);
	    						System.out.println("index -->> "+index);
	    	
	    						System.exit(1);
	    					}
	    	
	    				}
	    				
	    			}
	    					
					}
			}
			
				}
							
		}
		numInvokes = numInvokes + numInvokesTothisMethod;
					
		
		
	}


return numInvokes + numInvokesWithReturn;

	
}
/**
 * Builds one package entry and one class entry per class in iteration order; the class complexity
 * (fan-in + fan-out)^2 is summed into its package.
 */
private void evaluateMetric(){
	
	
	

	
	
	/** this metric cannot be evaluated at the method level but we have
	 *  to consider calls made to class level and other member variables
	 * */
	
	int appFanin = 0, appFanout = 0;
	
	
    /** assuming global data structures as the ds passed as parameter between 
     * methods in the same class and declared as member variables of the class
     * */
	int globalDsIn = 0;
	// Global data flows are always zero here, so class fan-in/out equal the local flows.
	int globalDsOut = 0;
	
	
	List packages=stats.getPackageNames();
	
	
	for(int a=0; a< packages.size();a++) {
			
		packageNames.addElement( packages.get(a) );
		packageMeasure.addElement( new Integer(0) );
			
	List classList=stats.getListOfClassesByPackageName((String)packages.get(a));
	 
    Iterator itr=classList.iterator();
    while(itr.hasNext()) {  
        String className=(String)itr.next();
        classNames.addElement( packages.get(a)+":"+className );
        /*Find the outdegree from the current class*/
        int outFlows = getLocalOutFlows((String)packages.get(a), className);
        
        
        /*Find the indegree from the current class*/
        int inFlows = getLocalInFlows((String)packages.get(a), className);
		
		/** global ds are added to the fan in and fan out of the current class */
		int classFanin = inFlows + globalDsIn;
		int classFanout = outFlows + globalDsOut;
		
		// Squared, then truncated to int: fan-in 3 and fan-out 4 give 49. Large sums overflow the
		// int cast.
		int classComplexityMeasure = (int) Math.pow((classFanin + classFanout), 2.0);
		
		classMeasure.addElement(new Integer(classComplexityMeasure));
		
		appFanin = appFanin + classFanin;
		appFanout = appFanout + classFanout;
		
		int packageVal=((Integer)packageMeasure.elementAt(a)).intValue();
    	packageMeasure.setElementAt(new Integer(packageVal+classComplexityMeasure ),a);
	
	
	
}
	
}
	
	
	
	// The application value squares the summed fan-in/out, so it is not the sum of class measures:
	// classes (1,1) and (2,2) give 36, not 4+16.
	applicationMeasure = (int) Math.pow((appFanin + appFanout), 2.0);
}


/**
 * Method level is never computed for this metric; always returns the default value.
 */
public int getMethodMeasure(String packageName, String className, String methodName) {
	if(DEBUG)
		System.out.println(" ERROR:  method level complexity  not supported in "+this.getMetricName());
	return defaultValue;
}


}
