/*
 * Stand-in for Purdue BLOAT's EDU.purdue.cs.bloat.editor.Instruction, which no package registry
 * serves: only the members that this project calls, written from its callers and backed by BCEL.
 */
package EDU.purdue.cs.bloat.editor;

import org.apache.bcel.Const;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.GotoInstruction;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.IfInstruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LoadInstruction;
import org.apache.bcel.generic.LocalVariableInstruction;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.StoreInstruction;

/**
 * One instruction of a method. Its text is its opcode's name, then a space and its operand's text
 * where it has one: "iload local1", "getstatic Ljava/lang/System;.out Ljava/io/PrintStream;",
 * "invokevirtual Lpkg/Foo;.bar(I)V", "return".
 */
public class Instruction {

    private org.apache.bcel.generic.Instruction ins;
    private Object operand;
    private String text;

    public Instruction(InstructionHandle handle, ConstantPoolGen cpg) {
        ins = handle.getInstruction();
        if (ins instanceof IINC)
            operand = "local" + ((IINC) ins).getIndex() + " by " + ((IINC) ins).getIncrement();
        else if (ins instanceof LocalVariableInstruction)
            operand = "local" + ((LocalVariableInstruction) ins).getIndex();
        else if (ins instanceof FieldInstruction)
            operand = ((FieldInstruction) ins).getReferenceType(cpg).getSignature() + "."
                + ((FieldInstruction) ins).getFieldName(cpg) + " " + ((FieldInstruction) ins).getSignature(cpg);
        else if (ins instanceof InvokeInstruction)
            operand = ((InvokeInstruction) ins).getReferenceType(cpg).getSignature() + "."
                + ((InvokeInstruction) ins).getMethodName(cpg) + ((InvokeInstruction) ins).getSignature(cpg);
        text = Const.getOpcodeName(opcodeClass()) + (operand == null ? "" : " " + operand);
    }

    public boolean isConditionalJump() {
        return ins instanceof IfInstruction;
    }

    public boolean isStore() {
        return ins instanceof StoreInstruction;
    }

    public boolean isLoad() {
        return ins instanceof LoadInstruction;
    }

    public boolean isGoto() {
        return ins instanceof GotoInstruction;
    }

    public boolean isInc() {
        return ins instanceof IINC;
    }

    public boolean isSwitch() {
        return ins instanceof Select;
    }

    public boolean isInvoke() {
        return ins instanceof InvokeInstruction;
    }

    /**
     * The JVM opcode, with the short and wide forms folded into their base: iload_2 gives iload,
     * goto_w gives goto, ldc_w gives ldc.
     */
    public int opcodeClass() {
        int op = ins.getOpcode();
        if (op >= Const.ILOAD_0 && op <= Const.ALOAD_3)
            return Const.ILOAD + (op - Const.ILOAD_0) / 4;
        if (op >= Const.ISTORE_0 && op <= Const.ASTORE_3)
            return Const.ISTORE + (op - Const.ISTORE_0) / 4;
        if (op == Const.GOTO_W)
            return Const.GOTO;
        if (op == Const.JSR_W)
            return Const.JSR;
        if (op == Const.LDC_W || op == Const.LDC2_W)
            return Const.LDC;
        return op;
    }

    /**
     * The local variable of a load, store or iinc ("local1", "local1 by 2" for iinc), the field
     * of a field instruction, the method of an invoke; null for the others.
     */
    public Object operand() {
        return operand;
    }

    public String toString() {
        return text;
    }
}
