package utils.controlflowgraph;

import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DCMPG;
import org.apache.bcel.generic.DCMPL;
import org.apache.bcel.generic.ExceptionThrower;
import org.apache.bcel.generic.FCMPG;
import org.apache.bcel.generic.FCMPL;
import org.apache.bcel.generic.GotoInstruction;
import org.apache.bcel.generic.IfInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InstructionTargeter;
import org.apache.bcel.generic.JsrInstruction;
import org.apache.bcel.generic.LCMP;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.Select;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * <p/>
 * Class used to build and represent control flow graph. Contains
 * data about instructions and relations between code blocks.
 * <p/>
 * Graph := (Nodes, Edges), the set of Nodes is composed of basic
 * blocks i.e. a continuous sequence of instructions. The set of
 * edges consists of relations between these basic blocks i.e. parent,
 * successor etc.
 */
public class MethodCFG extends Graph {

    /** the method we are modelling at the moment */
    MethodGen mg;

    /** instruction list of the method */
    InstructionList il;

    /** exception handlers of the method */
    CodeExceptionGen[] exceptionHandlers;

    /** The source block, points at the initial block */
    BasicBlock source;

    /** The sink block, points at all terminating blocks */
    BasicBlock sink;

    /** the first block called upon entrance to the method */
    BasicBlock initial;

    /** instruction indices that start a basic block */
    ArrayList leaders;

    /**
     * Blocks of the method body in instruction order, starting with initial; source and sink are
     * never in this list.
     */
    ArrayList blockList;

    /** a sub-graph */
    Graph loopTree;

    /** these two are used to see if the doms have yet been computed */
    int domEdgeModCount;
    int loopEdgeModCount;

    int maxLoopDepth = 0;

    /** store the max local register size */
    int maxLocals;

    ConstantPoolGen mCPG;


    /*
     * this is used to decide what to do with exception edges
     */
    private boolean exceptionsMatter;

    /**
     * @param mg MethodGen describing the method this CFG models.
     */
    public MethodCFG(MethodGen mg) {
        // Exceptions are taken into account by default and no constant pool is set.
        this(mg, true);
    }

    /**
     * @param mg                MethodGen describing the method this CFG models.
     * @param _exceptionsMatter The flag to indicate if the exceptions must be taken into account.
     */
    public MethodCFG(MethodGen mg, boolean _exceptionsMatter) {
        this(mg, null, _exceptionsMatter);
    }

    /**
     * @param mg MethodGen describing the method this CFG models.
     */
    public MethodCFG(MethodGen mg, ConstantPoolGen cpg) {
        this(mg, cpg, true);
    }

    /**
     * @param mg MethodGen describing the method this CFG models.
     */
    public MethodCFG(MethodGen mg, ConstantPoolGen cpg, boolean _exceptionsMatter) {

        // This flag only changes where blocks are split (see identifyLeaders); handler edges are
        // added by buildEdges either way.
        exceptionsMatter = _exceptionsMatter;
        this.mg = mg;
        il = mg.getInstructionList();
        exceptionHandlers = mg.getExceptionHandlers();

        // Source, sink and initial are created before the list is built, so addBlock's null guard
        // keeps them out of blockList.
        source = newBlock();
        sink = newBlock();
        initial = newBlock();

        blockList = new ArrayList();
        leaders = new ArrayList();

        /*
         * When a method is declared, but never defined (i.e. in an interface),
         * its instructionList is null. We will avoid doing anything if the IL is null.
         */
        if (il != null && il.getLength() != 0) {
            // Order matters: leaders must be sorted and unique before buildBlocks cuts the
            // instruction array into ranges.
            identifyLeaders();
            removeDuplicateLeaders();
            buildBlocks();
            removeUnreachable();
            initialize();
            setMaxLocals(mg.getMaxLocals());
            setConstPool(cpg);
        } else {
            // An empty or missing body still gets a connected graph: source to initial to sink,
            // plus a direct source-to-sink edge.
            addEdge(source, initial);
            addEdge(initial, sink);
            addEdge(source, sink);
        }
    }

    /**
     * Returns the constant pool used to build this control flow graph
     *
     * @return The constant pool
     */
    public ConstantPoolGen constPool() {
        return mCPG;
    }

    /**
     * Set the constant pool for this CFG
     */
    public void setConstPool(ConstantPoolGen cpg) {
        mCPG = cpg;
    }


    /**
     * Return an iterator to iterate over all the nodes in the graph
     *
     * @return an iterator iterating over the nodes
     **/
    public Iterator basicBlockIterator() {
        return blockList.iterator();
    }

    /**
     * return the number of locals that the method associated with this
     * cfg takes for its locals.
     *
     * @return Returns the number of locals
     **/
    public int maxLocals() {
        return maxLocals;
    }

    /**
     * Set the number of locals variables that this methods requires.
     *
     * @param newMaxLocals the number of locals to assign to this method's CFG
     **/
    public void setMaxLocals(int newMaxLocals) {
        maxLocals = newMaxLocals;
    }

    /**
     * @return The method, the GFG is built from
     **/
    public MethodGen methodGen() {
        return mg;
    }

    /**
     * @return the maximum nesting depth of loops in this method
     */
    public int maxLoopDepth() {
        return maxLoopDepth;
    }

    /**
     * Initializes the graph, building basic node information
     */
    private void initialize() {
        // Unreachable blocks are removed again after the dominator pass.
        if (il != null && il.getLength() != 0) {
            // compute the dominators and post-dominators
            computeDominators();

            // now removing unreachable after dominator computation
            removeUnreachable();
        } else {

            computeDominators();
        }
    }

    /**
     * Build the blocks that represent this control flow graph.
     * <p/>
     * The instructions are split up into blocks, one per leader, each
     * block falling through to the next; then the edges are built.
     */
    private void buildBlocks() {
        InstructionList il = mg.getInstructionList();
        InstructionHandle[] ihs = il.getInstructionHandles();

        Integer nextLeaderPos = null;
        // The initial block is reused as the first block, because leaders always starts with index
        // 0.
        blockList.add(initial);
        // create one block per leader
        for (int i = 1; i < leaders.size(); i++) {
            blockList.add(newBlock());
        }

        BasicBlock prev = null;
        for (int i = 0; i < leaders.size(); i++) {
            BasicBlock block = (BasicBlock) blockList.get(i);
            int first = ((Integer) leaders.get(i)).intValue();
            // A block runs up to the next leader, and the last block runs to the end of the array.
            // For example, leaders [0, 3, 5] over 8 instructions give blocks 0-2, 3-4 and 5-7.
            int next = (i == leaders.size() - 1 ?
                    ihs.length : ((Integer) leaders.get(i + 1)).intValue());
            for (int j = first; j < next; j++) {
                block.addInst(ihs[j]);
            }

            block.ih = ihs[first];
            // if there is a previous block, it's fallthrough
            //	is the current block
            if (prev != null) {
                // Every block's fallthrough is first set to the next block in order. This holds
                // even after a goto or return; the edges built next decide the real successors.
                prev.setFallthrough(block);
            }
            prev = block;
        }

        buildEdges();

    }

    /**
     * Construct the edges of the control flow graph, go
     * through the blocks and follow control flow constructs
     * to the basic block that head the same section of code
     */
    private void buildEdges() {
        // Source leads only to initial; addEdge forbids any other edge into source.
        addEdge(source, initial);
        Iterator iter = blockList.iterator();

        /*
         * Blocks following a jsr, used as the return targets
         * of a ret bytecode
         */
        ArrayList physSuccList = new ArrayList();
        CodeExceptionGen[] exceptions = mg.getExceptionHandlers();

        while (iter.hasNext()) {
            BasicBlock curr = (BasicBlock) iter.next();
            InstructionHandle nextHandle = null;

            ArrayList currInstList = curr.getInstList();
            int length = currInstList.size();
            InstructionHandle lastInstHandle =
                    (InstructionHandle) currInstList.get(length - 1);
            Instruction lastInst = lastInstHandle.getInstruction();
            nextHandle = lastInstHandle.getNext();

            if (lastInst instanceof IfInstruction) {
                IfInstruction iInst = (IfInstruction) lastInst;
                InstructionHandle thandle = iInst.getTarget();
                BasicBlock block = null;
                // Setting the index to the list size ends the search and keeps the matching block
                // in block.
                for (int i = 0; i < blockList.size(); i++) {
                    block = (BasicBlock) blockList.get(i);
                    if (block.getIH() == thandle) {
                        i = blockList.size();
                    }
                }
                addEdge(curr, block);

                block = null;
                for (int i = 0; i < blockList.size(); i++) {
                    block = (BasicBlock) blockList.get(i);
                    if (block.getIH() == nextHandle) {
                        i = blockList.size();
                    }
                }
                // The second edge of a conditional goes to the block starting right after it.
                addEdge(curr, block);

                // That block must also be the fallthrough set in buildBlocks. A mismatch means the
                // leaders were split wrongly.
                if (curr.fallthrough().getIH() != nextHandle) {
                    throw new RuntimeException("bad fallthrough");
                }
            } else if (lastInst instanceof JsrInstruction) {
                JsrInstruction jInst = (JsrInstruction) lastInst;
                InstructionHandle thandle = jInst.getTarget();
                BasicBlock block = null;
                for (int i = 0; i < blockList.size(); i++) {
                    block = (BasicBlock) blockList.get(i);
                    if (block.getIH() == thandle) {
                        i = blockList.size();
                    }
                }
                // A jsr gets an edge only to its subroutine. The return point is queued for the
                // RET, and the fallthrough is kept.
                addEdge(curr, block);

                BasicBlock next = null;
                InstructionHandle physSucc = jInst.physicalSuccessor();

                for (int k = 0; k < blockList.size(); k++) {
                    next = (BasicBlock) blockList.get(k);
                    if (next.getIH() == physSucc) {
                        k = blockList.size();
                    }
                }
                physSuccList.add(next);
            } else if (lastInst instanceof GotoInstruction) {
                GotoInstruction gInst = (GotoInstruction) lastInst;
                InstructionHandle ghandle = gInst.getTarget();
                BasicBlock block = null;
                for (int i = 0; i < blockList.size(); i++) {
                    block = (BasicBlock) blockList.get(i);
                    if (block.getIH() == ghandle) {
                        i = blockList.size();
                    }
                }
                addEdge(curr, block);

            } else if (lastInst instanceof Select) {
                BasicBlock next = null;
                Select tsInst = (Select) lastInst;
                InstructionHandle tHandle = tsInst.getTarget();
                for (int k = 0; k < blockList.size(); k++) {
                    next = (BasicBlock) blockList.get(k);
                    if (next.getIH() == tHandle) {
                        k = blockList.size();
                    }
                }
                // A select gets an edge to its default target as well as to each case target.
                addEdge(curr, next);

                InstructionHandle[] targetHandles =
                        tsInst.getTargets();
                for (int i = 0; i < targetHandles.length; i++) {
                    InstructionHandle thisHandle = targetHandles[i];
                    next = null;
                    for (int k = 0; k < blockList.size(); k++) {
                        next = (BasicBlock) blockList.get(k);
                        if (next.getIH() == thisHandle) {
                            k = blockList.size();
                        }
                    }
                    addEdge(curr, next);
                }
            } else if (lastInst instanceof ReturnInstruction) {
                // Every return ends in the sink.
                addEdge(curr, sink);
            } else if (lastInst instanceof RET) {
                /*
                * this is the ret instruction: add an edge to each
                * pending jsr return address, or to the sink if
                * there is none
                */
                BasicBlock next = null;
                // The RET gets an edge to each queued return point, and each one is removed as its
                // edge is added, so the list is empty afterwards. With none queued, the RET ends
                // in the sink.
                int listSize = physSuccList.size();
                if (listSize > 0) {
                    for (int i = 0; i < listSize; i++) {
                        next = (BasicBlock) physSuccList.get(0);
                        physSuccList.remove(0);
                        addEdge(curr, next);
                    }
                } else {
                    addEdge(curr, sink);
                }
            } else if (lastInst instanceof ATHROW) {

            } else {
                BasicBlock next = null;
                for (int k = 0; k < blockList.size(); k++) {
                    next = (BasicBlock) blockList.get(k);
                    if (next.getIH() == nextHandle) {
                        k = blockList.size();
                    }
                }
                addEdge(curr, next);
            }

            // add the edges to the exception handlers covering this instruction
            if (lastInst instanceof ExceptionThrower) {
                BasicBlock next = null;
                boolean outOfBounds = true;
                boolean addedEdge = false;
                int instPos = lastInstHandle.getPosition();
                for (int i = 0; i < exceptions.length; i++) {
                    CodeExceptionGen ceg = exceptions[i];
                    InstructionHandle start = ceg.getStartPC();
                    int startPos = start.getPosition();
                    if (instPos >= startPos) {
                        InstructionHandle end = ceg.getEndPC();
                        int endPos = end.getPosition();
                        if (instPos <= endPos) {
                            outOfBounds = false;
                            InstructionHandle handler = ceg.getHandlerPC();
                            for (int j = 0; j < blockList.size(); j++) {
                                next = (BasicBlock) blockList.get(j);
                                if (next.getIH() == handler) {
                                    j = blockList.size();
                                }
                            }
                            addEdge(curr, next);
                            addedEdge = true;
                        }
                    }

                }

                // A throw that no handler covers leaves the method, so it ends in the sink.
                if (lastInst instanceof ATHROW) {
                    if (exceptions.length == 0 ||
                            outOfBounds || !addedEdge) {
                        addEdge(curr, sink);
                    }
                }
            }
        }
    }

    /**
     * A fallthrough is dropped when there is no matching edge. Blocks ending in a jsr keep theirs,
     * because their return point is the next block.
     */
    private void removeBogusFallThroughs() {
        for (int i = 0; i < blockList.size(); i++) {
            BasicBlock block = (BasicBlock) blockList.get(i);
            ArrayList instrs = block.getInstList();
            Instruction lastInstr =
                    ((InstructionHandle) instrs.get(instrs.size() - 1)).
                            getInstruction();
            boolean isJsr = (lastInstr instanceof JsrInstruction);
            if (block.fallthrough() != null &&
                    !hasEdge(block, block.fallthrough()) &&
                    !isJsr) {
                block.setFallthrough(null);
            }
        }
    }

    /**
     * Create a new blank (empty) basic block
     *
     * @return returns a new generic block
     */
    BasicBlock newBlock() {
        BasicBlock block = new BasicBlock(this);
        addNode(block);
        return block;
    }

    /**
     * Create a new block that is headed by the instruction handle.
     *
     * @param ih the head of the instruction block
     * @return returns a new generic block
     */
    BasicBlock newBlock(InstructionHandle ih) {
        BasicBlock block = new BasicBlock(ih, this);
        addNode(block);
        return block;
    }

    /**
     * Create a new block that is headed by the instruction handle
     * and contains the list of instructions.
     *
     * @param ih              the head of the instruction block
     * @param instructionList the list of instructions in this block
     * @return returns a new generic block
     */
    BasicBlock newBlock(InstructionHandle ih, ArrayList instructionList) {
        BasicBlock block = new BasicBlock(ih, this);
        block.setInstructions(instructionList);
        addNode(block);
        return block;
    }

    /**
     * Add a generic block to the graph
     *
     * @param bb the basic block to add
     */
    public void addBlock(BasicBlock bb) {
        // Blocks made through newBlock are only added as nodes; this method also lists the block
        // as part of the method body.
        super.addNode(bb);
        if (blockList != null) {
            blockList.add(bb);
        }
    }

    /**
     * Add an edge an edge to the graph
     *
     * @param v The first basic block in a possible edge relationship
     * @param w The second basic block in a possible edge relationship
     */
    @Override
    public void addEdge(GraphNode v, GraphNode w) {

        // Edges out of the sink or into the source are rejected.
        if (v == sink() || w == source()) {
            throw new RuntimeException("from sink or to sink");
        }

        super.addEdge(v, w);
    }

    /**
     * Remove an edge from the cfg
     *
     * @param v First block in the relation
     * @param w Second block in the relation.
     */
    public void removeEdge(GraphNode v, GraphNode w) {
        super.removeEdge(v, w);
    }

    public void removeUnreachableBlocks() {
        ArrayList tempList = new ArrayList();
        for (int i = 0; i < blockList.size(); i++) {
            BasicBlock block = (BasicBlock) blockList.get(i);
            // Keeps only blocks whose preIndex is not -1.
            if (block.preIndex != -1) {
                tempList.add(block);
            }
        }
        blockList = tempList;
    }

    public void printCFG() {
        for (int j = 0; j < blockList.size(); j++) {
            BasicBlock block = (BasicBlock) blockList.get(j);
            System.out.println(block);
            List succ = block.getSuccessors();
            System.out.println("successors: ");
            for (int i = 0; i < succ.size(); i++) {
                System.out.println(succ.get(i));
            }
            System.out.println("immediate post Dominator: " +
                    block.getPostDominator());

            System.out.println();
        }
    }

    public String toDot() {
        HashMap bb2id = new HashMap();

        String graphName = methodGen().getName();
        // Names like "<init>" cannot be used as a dot graph name, so special method names are
        // replaced.
        if (graphName.equals("<init>")) {
            graphName = "Constructor";
        } else if (graphName.equals("<clinit>")) {
            graphName = "StaticInitializer";
        }

        String retVal = "digraph " + graphName + " {\n";

        retVal += "graph [page=\"7.5,10\",\n "
                + " margin=0, \n ratio=auto, \n pagedir=TL\n];";

        // output the node definitions
        for (int j = 0; j < blockList.size(); j++) {
            BasicBlock block = (BasicBlock) blockList.get(j);
            String id = "block" + (j + 1);
            bb2id.put(block, id);
            String instructions = "";
            // print the intructions from the first to the last
            ArrayList instList = block.getInstList();
            if (instList != null) {
                for (int i = 0; i < instList.size(); i++) {
                    String temp = instList.get(i).toString();
                    // Each instruction label is cut to at most 20 characters.
                    instructions +=
                            temp.substring(0, Math.min(20, temp.length()))
                                    + "\\n";
                }
            }
            retVal += "   " + id + " [ shape=box, label=\"" +
                    instructions + "\"];\n";
        }

        // output the edge definitions
        for (int j = 0; j < blockList.size(); j++) {
            BasicBlock block = (BasicBlock) blockList.get(j);
            List succ = block.getSuccessors();
            String id = (String) bb2id.get(block);
            for (int i = 0; i < succ.size(); i++) {
                BasicBlock successor = (BasicBlock) succ.get(i);
                String succID = (String) bb2id.get(successor);
                // Successors that are not in blockList, such as the sink, get no id and are left
                // out.
                if (succID != null) {
                    retVal += "      " + id + " -> " + succID + ";\n";
                }
            }
        }

        retVal += "}";
        return retVal;
    }

    /**
     * Print a dot file from the given Graph
     */
    public void dotInFile(String filename) {
        try {
            PrintStream out =
                    new PrintStream(new FileOutputStream(filename));
            out.println(toDot());
            out.close();
        } catch (IOException ioe) {
            System.out.println("Error printing graph to dot file " +
                    filename + ":" + ioe);
        }
    }

    /**
     * @return The method entry block
     */
    public BasicBlock source() {
        return source;
    }

    /**
     * @return The method exit block
     */
    public BasicBlock sink() {
        return sink;
    }

    /**
     * @return The initial block of this cfg
     */
    public BasicBlock init() {
        return initial;
    }

    private void computeDominators() {
        // Records the current edge count so a later check can tell whether the dominator results
        // are stale.
        domEdgeModCount = edgeModCount;

        removeUnreachable();

        // Each tree is built before the frontier with the same flag, and both flag values are
        // computed.
        DomTree.buildTrees(this, false);
        DominanceFrontier.buildFrontier(this, false);
        DomTree.buildTrees(this, true);
        DominanceFrontier.buildFrontier(this, true);
    }


    private void identifyLeaders() {
        InstructionList il = mg.getInstructionList();
        InstructionHandle[] ihs = il.getInstructionHandles();

        ArrayList targetList = new ArrayList();

        // The first instruction always starts a block.
        Integer pos = new Integer(0);
        leaders.add(pos);
        int j;

        for (j = 0; j < ihs.length; j++) {
            Instruction instruction = ihs[j].getInstruction();

            // the leader after an if is the next in sequence
            // so is the target
            if (instruction instanceof IfInstruction ||
                    instruction instanceof GotoInstruction) {
                // the leader is the next instruction
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }
                // the target is also a leader
                BranchInstruction instruct = (BranchInstruction) instruction;
                InstructionHandle handle = instruct.getTarget();
                targetList.add(handle);
            }

            if (instruction instanceof JsrInstruction) {
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }

                JsrInstruction jInstruct =
                        (JsrInstruction) instruction;
                InstructionHandle handle = jInstruct.getTarget();
                targetList.add(handle);
                // The jsr return point is also a target, so it becomes a leader even when it is
                // the next instruction.
                handle = jInstruct.physicalSuccessor();
                targetList.add(handle);
            }

            // Comparisons end a block, so the instruction after them starts a new one.
            if ((instruction instanceof LCMP ||
                    instruction instanceof FCMPL ||
                    instruction instanceof FCMPG ||
                    instruction instanceof DCMPL ||
                    instruction instanceof DCMPG)) {
                // the leader is the next instruction
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }
            }

            if (instruction instanceof Select) {
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }

                Select sInstruc = (Select) instruction;
                InstructionHandle[] handles =
                        sInstruc.getTargets();
                for (int i = 0; i < handles.length; i++) {
                    targetList.add(handles[i]);
                }
            }

            if (instruction instanceof ReturnInstruction) {
                // A return that is not the last instruction is followed by a new block.
                if (j != ihs.length - 1) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }
            }

            // Only when exceptions matter does each instruction that can throw end its block.
            if (exceptionsMatter &&
                    instruction instanceof ExceptionThrower) {
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }
            }

            if (instruction instanceof RET) {
                if (j + 1 < ihs.length) {
                    pos = new Integer(j + 1);
                    leaders.add(pos);
                }
            }
        }

        // finalize leader list as seen from branching
        // instructions
        int tlsize = targetList.size();
        // Targets are taken from the front of the list in order. Each one is turned into the index
        // of its handle, then removed.
        for (int k = 0; k < tlsize; k++) {
            for (int l = 0; l < ihs.length; l++) {
                if (ihs[l] == targetList.get(0)) {
                    pos = new Integer(l);
                    leaders.add(pos);
                    targetList.remove(0);
                    break;
                }
            }
        }
    }

    private void removeDuplicateLeaders() {
        // The TreeSet sorts and removes duplicates. For example, [0, 5, 3, 5] becomes [0, 3, 5].
        // buildBlocks needs ascending, unique indices.
        TreeSet leaderSet = new TreeSet(leaders);
        leaders = new ArrayList(leaderSet);
    }

    public InstructionList instructionList() {
        InstructionList il = new InstructionList();

        Hashtable visitedBlocks = new Hashtable();
        // Every handler's start, end and handler handle is recorded. Entries are removed as those
        // instructions are emitted, so any entry left over means a handler boundary was never
        // emitted.
        Hashtable exceptionTargets = new Hashtable();
        CodeExceptionGen[] exceptions =
                methodGen().getExceptionHandlers();
        for (int i = 0; i < exceptions.length; i++) {
            exceptionTargets.put(exceptions[i].getStartPC(),
                    new Integer(1));
            exceptionTargets.put(exceptions[i].getHandlerPC(),
                    new Integer(1));
            exceptionTargets.put(exceptions[i].getEndPC(),
                    new Integer(1));
        }

        // build and mark the blocks in
        buildIL_r(source, il, visitedBlocks, exceptionTargets);

        // sometimes source gives up early, follow through
        // with the others for possible blocks that we didn't
        // hit
        for (int i = 0; i < blockList.size(); i++) {
            if (visitedBlocks.get(blockList.get(i)) == null) {
                buildIL_r((BasicBlock) blockList.get(i),
                        il, visitedBlocks, exceptionTargets);
            }
        }

        if (!exceptionTargets.isEmpty()) {
            System.out.println("failed to visit at least one " +
                    "exception target in " + ProgramCFG.methodName(this) + ": ");
            Iterator it = exceptionTargets.keySet().iterator();
            while (it.hasNext()) {
                System.out.println(it.next());
            }
            printCFG();
        }

        // Final positions are assigned once every block has been appended.
        il.setPositions(true);
        return il;
    }

    // Appends the block's instructions to il, then follows the
    // fallthrough and the unvisited successors depth first
    private void buildIL_r(BasicBlock block, InstructionList il,
                           Hashtable visitedBlocks, Hashtable exceptionTargets) {

        // update all the branch targeters with correct
        // handles, and append them.
        ArrayList instrs = block.getInstList();
        ArrayList newInstrs = new ArrayList();

        for (int i = 0; i < instrs.size(); i++) {
            InstructionHandle ih = (InstructionHandle) instrs.get(i);
            InstructionHandle appended;

            // Branches are appended through the branch overload, so the new handle stays tied to
            // the branch target.
            if (ih.getInstruction() instanceof BranchInstruction) {
                appended =
                        il.append((BranchInstruction) ih.getInstruction());
            } else {
                appended = il.append(ih.getInstruction());
            }

            // update the targeters of the instruction to point to the new
            // handle!
            InstructionTargeter[] targeters = ih.getTargeters();
            int targeterNum = (targeters == null ? 0 : targeters.length);
            for (int j = 0; j < targeterNum; j++) {
                // Branches and handlers that pointed at the old handle are moved to the new one
                // before the old list is replaced.
                targeters[j].updateTarget(ih, appended);
            }

            // if this instruction was a target of an exception handler,
            // remove it (for the check at the end of instructionList)
            exceptionTargets.remove(ih);
            newInstrs.add(appended);
        }

        // The list is refilled in place, so the block now holds handles from the new list.
        instrs.clear();
        instrs.addAll(newInstrs);

        // cheesey way to get the position fields of all the instruction
        // handles set!
        il.setPositions();

        // mark this block as visited
        visitedBlocks.put(block, new Integer(0));

        // The fallthrough is emitted first, so it physically follows this block, as falling
        // through requires.
        if (block.fallthrough() != null) {
            buildIL_r(block.fallthrough(), il, visitedBlocks,
                    exceptionTargets);
        }

        // now call here with the other successors
        Iterator succIt = getSuccs(block).iterator();
        while (succIt.hasNext()) {
            BasicBlock succ = (BasicBlock) succIt.next();

            // make sure this guy hasn't been visited, depth first, and
            // we didn't create him from a fall through!
            if ((visitedBlocks.get(succ) == null) &&
                    (succ.fallthroughFrom() == null)) {
                buildIL_r(succ, il, visitedBlocks, exceptionTargets);
            }
        }
    }


    boolean shouldIncludeInGraph(GraphNode gn) {
        // every block except the source and the sink
        if (gn != source() && gn != sink()) {
            return true;
        } else {
            return false;
        }
    }
}
