package utils.controlflowgraph;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.MethodGen;

import utils.ClassFileCollection;

public class DotGraph {

	/**
	 * Command line takes following arguments
	 * 1. jar file to process
	 * 2. java class containing method
	 * 3. name of method
	 * 4. signature of the method
	 * 5. optional output file name, defaults to graph.dot 
	 */
	public static void main(String[] args) throws Throwable {
		String className, methName, methSignature;
		ClassFileCollection cfc;
		String outfile;
		
		// With fewer than four arguments it prints usage and exits without writing a file.
		if (args.length < 4) {
			System.out.println("Usage <jarfile> <classname> <methodname> <signature> [outfile]");
			return;
		}
		
		cfc = new ClassFileCollection(args[0]);
		if (args.length == 4) outfile = "graph.dot";
		else outfile = args[4];
		
		className = args[1];
		methName = args[2];
		methSignature = args[3];
		
		
		JavaClass clazz = cfc.getClass( className);
		ConstantPoolGen cpg = new ConstantPoolGen(clazz.getConstantPool());
		
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			// Every method up to the match is printed, which shows the exact signature strings to
			// pass.
			System.out.println( methods[i].getName() + " " + methods[i].getSignature());
			// Name and signature must both match exactly. Only the first match is written, and
			// with no match no file is produced.
			if (methods[i].getName().equals( methName) && methods[i].getSignature().equals( methSignature) ) {
				MethodGen gen = new MethodGen( methods[i], className, cpg);
				new MethodCFG( gen).dotInFile( outfile);
				break;
			}
		}
		
	}

}
