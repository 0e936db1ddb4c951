/*
 * Stand-in for Purdue BLOAT's EDU.purdue.cs.bloat.editor.MethodEditor, which no package registry
 * serves: only the members that this project calls, written from its callers and backed by BCEL.
 */
package EDU.purdue.cs.bloat.editor;

import java.util.List;
import java.util.Vector;

import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;

/**
 * The code of one method.
 */
public class MethodEditor {

    private Vector code = new Vector();

    public MethodEditor(Method method, ConstantPoolGen cpg) {
        if (method.getCode() != null) {
            InstructionHandle[] handles = new InstructionList(method.getCode().getCode()).getInstructionHandles();
            for (int i = 0; i < handles.length; i++)
                code.addElement(new Instruction(handles[i], cpg));
        }
        code.addElement(".end");
    }

    /**
     * The method's Instructions in order, then the end marker ".end"; a method with no code has
     * the marker alone.
     */
    public List code() {
        return code;
    }
}
