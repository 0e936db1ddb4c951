package utils.controlflowgraph;

import org.apache.bcel.generic.MethodGen;

/**
 * The control flow of a whole program, joined from its methods' CFGs.
 */
public class ProgramCFG {

    /**
     * The class, name and signature of the CFG's method, as "pkg.Class.name(I)V".
     */
    public static String methodName(MethodCFG cfg) {
        MethodGen mg = cfg.methodGen();
        // The class name comes from the MethodGen in dotted form.
        return mg.getClassName() + "." + mg.getName() + mg.getSignature();
    }
}
