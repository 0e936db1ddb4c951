/*
 * Wraps a BCEL InstructionList with a cursor handle so instructions can be added one after
 * another. append places the new instruction after the cursor, or at the end of the list when the
 * cursor is null. insert places it before the cursor, or at the start. Both methods then move the
 * cursor to the new handle.
 */
package utils.controlflowgraph;

import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;

public class CodeContext
{
    private InstructionList inslist;
    private InstructionHandle handle;

    public CodeContext(InstructionList l)
    { this(l, null); }

    public CodeContext(InstructionList l,
		       InstructionHandle h)
    {
	inslist = l;
	handle = h;
    }

    public InstructionHandle getHandle()
    { return handle; }

    public void setHandle(InstructionHandle h)
    { handle = h; }

    public void append(Instruction ins)
    {
	if (handle == null)
	    handle = inslist.append(ins);
	else {
	    // Branches use BCEL's BranchInstruction overload, which returns a BranchHandle.
	    if (ins instanceof BranchInstruction)
		handle = inslist.append(handle, (BranchInstruction)ins);
	    else
		handle = inslist.append(handle, ins);
	}
    }

    public void insert(Instruction ins)
    {
	// Since the cursor moves to each new handle, inserting a and then b from a null cursor stores
	// b before a, while append keeps them in the order a, b.
	if (handle == null)
	    handle = inslist.insert(ins);
	else {
	    if (ins instanceof BranchInstruction)
		handle = inslist.insert(handle, (BranchInstruction)ins);
	    else
		handle = inslist.insert(handle, ins);
	}
    }

    public String toString() {
	return "CodeContext(inslist,"+handle+")";
    }
}
