/*
 * A node in a method's control-flow graph. It holds an ordered list of BCEL instruction handles,
 * dominator and post-dominator tree links with their child lists and frontiers, a header block,
 * and a two-way fall-through link. The constructor needs a non-null graph, and setGraph accepts
 * only a MethodCFG, which is what the cast in toString relies on. setDominator and
 * setPostDominator keep each parent's child list matched to the child's pointer, and dominates and
 * postDominates walk those pointers upward.
 */
package utils.controlflowgraph;

import org.apache.bcel.generic.InstructionHandle;

import java.util.ArrayList;

public class BasicBlock extends GraphNode {
    /**
     * Printed by toString, both for this block and when it is another block's header; it is null
     * when the graph-only constructor is used.
     */
    InstructionHandle ih;
    ArrayList instructions;
    BasicBlock dominator;
    BasicBlock postDominator;
    ArrayList domChildren;
    ArrayList pdomChildren;
    ArrayList domFrontier;
    ArrayList pdomFrontier;
    BasicBlock header;
    BasicBlock fallthroughTo;
    BasicBlock fallthroughFrom;

    public BasicBlock(InstructionHandle ih, MethodCFG graph) {
	super(graph);
	// A null graph is rejected because toString looks up the graph's source, init and sink blocks.
	if (graph == null)
	    throw new RuntimeException();
	this.ih = ih;
	this.instructions = new ArrayList();
	this.dominator = null;
	this.postDominator = null;
	this.domChildren = new ArrayList();
	this.pdomChildren = new ArrayList();
	this.domFrontier = new ArrayList();
	this.pdomFrontier = new ArrayList();
	this.header = null;
	this.fallthroughFrom = this.fallthroughTo = null;
    }

    public BasicBlock(MethodCFG graph) {
	this(null, graph);
    }

    public void setGraph(Graph g) {
	if (g == null || !(g instanceof MethodCFG))
	    throw new RuntimeException();
	super.setGraph(g);
    }

    // The fall-through successor is kept at the front of the successor list.
    public void setFallthrough(BasicBlock fallthrough) {
	// Clears the back link on the old target, so that block no longer names this one as its
	// fall-through source.
	if (this.fallthroughTo != null)
	    this.fallthroughTo.fallthroughFrom = null;
	this.fallthroughTo = fallthrough;
	if (fallthrough != null)
	    fallthrough.fallthroughFrom = this;
	// The block is moved only if it is already a successor; if the edge is added later, addSucc
	// puts it first.
	if (this.successors.remove(fallthrough))
	    this.successors.add(0, fallthrough);
    }

    public BasicBlock fallthrough() { return this.fallthroughTo; }

    public BasicBlock fallthroughFrom() { return this.fallthroughFrom; }

    public InstructionHandle getIH() {
	return ih;
    }

    /**
     * Assumes at least one instruction; on an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public InstructionHandle getLastInstruction() {
	int listSize = instructions.size();
	return (InstructionHandle) instructions.get(listSize-1);
    }

    public void setHeader(BasicBlock header) {
	this.header = header;
    }

    public BasicBlock getHeader() { return this.header; }

    public void addSucc(BasicBlock succ) {
	// The fall-through target goes to index 0 even when other successors were added before it.
	if (succ == this.fallthrough())
	    this.successors.add(0, succ);
	else
	    this.successors.add(succ);
    }

    public void addPred(BasicBlock pred) {
	this.predecessors.add(pred);
    }

    public void addInst(InstructionHandle inst) {
	this.instructions.add(inst);
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference are seen by
     * both.
     */
    public void setInstructions(ArrayList instructionList) {
	instructions = instructionList;
    }

    public ArrayList getInstList() {
	return this.instructions;
    }

    public String toString() {
	String s = "<block ".concat(String.valueOf(ih)).concat("hdr=");
	MethodCFG graph = (MethodCFG)this.graph();
	if (this.header != null)
	    s = s.concat(String.valueOf(this.header.ih));
	else
	    s = s.concat("null");
	// Source and sink blocks print no instructions.
	if (this == graph.source())
	    return s.concat(" source>");
	else if (this == graph.init()) {
	    s = s.concat("\n");
	    // Five or fewer instructions are listed one per line; longer blocks show only the first
	    // and last, so eight instructions print as "first ... last".
	    if (this.instructions.size() <= 5) {
		for (int j = 0; j < this.instructions.size(); j++) {
		    s = s.concat(String.valueOf(this.instructions.get(j)));
		    s = s.concat("\n");
		}
	    } else {
		s = s.concat(String.valueOf(this.instructions.get(0)));
		s = s.concat(" ... ");
		s = s.concat(String.valueOf(this.instructions.get(this.instructions.size() - 1)));
	    }
	    return s.concat(" init>");
	} else if (this == graph.sink()) {
	    return s.concat(" sink>");
	} else {
	    s = s.concat("\n");
	    if (this.instructions.size() <= 5) {
		for (int i = 0; i < this.instructions.size(); i++) {
		    s = s.concat(String.valueOf(this.instructions.get(i)));
		    s = s.concat("\n");
		}
	    } else {
		s = s.concat(String.valueOf(this.instructions.get(0)));
		s = s.concat(" ... ");
		s = s.concat(String.valueOf(this.instructions.get(this.instructions.size() - 1)));
	    }
	    return s.concat(">");
	}
    }

    ArrayList getDomChildren() { return domChildren; }
    ArrayList getPDomChildren() { return pdomChildren; }

    public BasicBlock getDominator() { return this.dominator; }

    public BasicBlock getPostDominator() { return this.postDominator; }

    void setDominator(BasicBlock block) {
	// Leaving the old dominator's child list first means a block appears in at most one
	// domChildren list; a null argument leaves it without a dominator.
	if (this.dominator != null)
	    this.dominator.domChildren.remove(this);
	this.dominator = block;
	if (this.dominator != null)
	    this.dominator.domChildren.add(this);
    }

    void setPostDominator(BasicBlock block) {
	if (this.postDominator != null)
	    this.postDominator.pdomChildren.remove(this);
	this.postDominator = block;
	if (this.postDominator != null)
	    this.postDominator.pdomChildren.add(this);
    }

    public boolean dominates(BasicBlock block) {
	// Walks from block up the dominator chain, so a block dominates itself; with A over B over C,
	// A.dominates(C) checks C, then B, then A.
	for (BasicBlock b = block; b != null; b = b.dominator) {
	    if (b == this)
		return true;
	}
	return false;
    }

    public boolean postDominates(BasicBlock block) {
	// Same upward walk as dominates, following postDominator links instead.
	for (BasicBlock b = block; b != null; b = b.postDominator) {
	    if (b == this)
		return true;
	}
	return false;
    }

    public ArrayList getDomFrontier() {
	Assert.isTrue(domFrontier != null);
	return this.domFrontier;
    }

    public ArrayList getPDomFrontier() {
	Assert.isTrue(pdomFrontier != null);
	return this.pdomFrontier;
    }
}
