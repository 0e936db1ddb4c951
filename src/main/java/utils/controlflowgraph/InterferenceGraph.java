/*
 * Computes, for one method's bytecode, its local variables with their uses, definitions and the
 * code ranges where each is live, by a backward liveness analysis over the method's control-flow
 * graph. Starting at the graph's sink, doUseDef walks each block's instructions in reverse. Loads,
 * IINC and RET become uses, and stores become definitions that end a variable's liveness above
 * them. It then recurses into predecessors with a copy of the live list until a block's merged
 * live list stops changing. Ranges are RangeNode objects for whole blocks and cached PartialNode
 * objects for spans inside a block, ordered by block label and position. Variables are collected
 * into varList, which the constructor merges once more at the end so getVars returns the
 * consolidated list.
 */
package utils.controlflowgraph;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.DSTORE;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.IndexedInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LSTORE;
import org.apache.bcel.generic.LocalVariableInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.StoreInstruction;
import org.apache.bcel.generic.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import utils.ClassFileCollection;

public class InterferenceGraph {

    /**
     * Maps each BasicBlock to the RangeNode made on its first visit, so later visits reuse the
     * same label.
     */
    private HashMap bbToNode;
    /**
     * Maps each BasicBlock to the live list seen at its bottom on the previous visit; doUseDef
     * compares against it to detect the fixpoint.
     */
    private HashMap bbToLastLive;
    /**
     * The result: LiveVariable entries with their uses, defs and ranges, merged whenever isSameAs
     * reports two as equal.
     */
    private ArrayList varList;
    /**
     * Kept for the method's argument types when the entry block is reached.
     */
    private MethodCFG myCFG;

    /**
     * Runs the whole analysis during construction, so a new object is needed for each method.
     */
    public InterferenceGraph(MethodCFG cfg) {
        myCFG = cfg;
        ArrayList preOrderBlocks = cfg.getPreOrder();
        Iterator blockItr = preOrderBlocks.iterator();
        bbToNode = new HashMap();
        bbToLastLive = new HashMap();
        varList = new ArrayList();
        BasicBlock bottom = cfg.sink();
        // Nothing is live at the sink, so every live entry comes from uses found while walking
        // upward from there.
        doUseDef(bottom, new ArrayList());
        // Different paths can add the same variable more than once, so duplicates are merged in
        // one final pass.
        trimVarList();
        LiveVariable.ourCount = 0;
        // Only varList is needed after the analysis, so the per-block maps are dropped here and
        // LiveVariable's static counter is reset before the next graph is built.
        bbToLastLive = null;
        bbToNode = null;
        System.runFinalization();
        System.gc();
    }

    /**
     * Returns a new list holding the same LiveVariable objects, so callers can reorder or shrink
     * it without touching varList, though the variables themselves are shared.
     */
    public ArrayList getVars() {
        ArrayList retVal = new ArrayList(varList.size());
        for (int i = 0; i < varList.size(); i++) {
            retVal.add(varList.get(i));
        }
        return retVal;
    }

    /**
     * Repeats full passes until one pass merges nothing. Each entry is compared with the list
     * being rebuilt, and a match is replaced by the merged variable appended at the end. For
     * example, [A, B, A'] with A and A' the same becomes [B, merge(A', A)], and a second pass
     * finds nothing more.
     */
    private void trimVarList() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ArrayList oldVarList = varList;
            varList = new ArrayList();
            for (int i = 0; i < oldVarList.size(); i++) {
                boolean found = false;
                LiveVariable old = (LiveVariable) oldVarList.get(i);
                for (int j = 0; j < varList.size(); j++) {
                    LiveVariable newVar = (LiveVariable) varList.get(j);
                    if (old.isSameAs(newVar)) {
                        found = true;
                        changed = true;
                        varList.remove(j);
                        varList.add(LiveVariable.merge(old, newVar));
                        break;
                    }
                }
                if (!found) {
                    varList.add(old);
                }
            }
        }
    }

    /**
     * liveList holds the variables live at this block's bottom, as passed down by a successor. The
     * block is processed bottom-up and then each predecessor is visited; recursion around loops
     * ends once a block's merged list stops changing.
     */
    private void doUseDef(BasicBlock block, ArrayList liveList) {

        ArrayList lastLive = (ArrayList) bbToLastLive.get(block);
        ArrayList newLive;
        if (lastLive == null) {
            newLive = liveList;
        } else {
            // Joining with the previous visit keeps liveness from every successor seen so far,
            // with entries for the same slot merged.
            newLive = mergeLists(liveList, lastLive);
        }
        // Shallow copy of the bottom-of-block set. processBlock compares by object identity to
        // tell variables live through the whole block from those that first become live inside it.
        ArrayList bottomLive = (ArrayList) newLive.clone();
        if (newLive.equals(lastLive)) {
            return; // If the liveness matches the last liveness of this block,
                    // then we're done.
        }

        if (lastLive == null) {
            lastLive = new ArrayList(); // This is the first time we've been here.
        }
        // The stored list is refilled in place, and newLive keeps being mutated below, so its
        // entries must be copied rather than the list shared.
        lastLive.clear();
        for (int i = 0; i < newLive.size(); i++) {
            lastLive.add(newLive.get(i));
            countClones++;
        }
        bbToLastLive.put(block, lastLive);
        liveList = null;
        ArrayList instList = block.getInstList();
        // Both stay -1 for an empty block; processBlock is skipped then, so they never form a
        // range.
        int first = -1, last = -1;
        if (!instList.isEmpty()) {
            last = ((InstructionHandle) instList.get(instList.size() - 1)).getPosition();
            first = ((InstructionHandle) instList.get(0)).getPosition();
        }
        RangeNode blockNode = (RangeNode) bbToNode.get(block);
        // Non-empty blocks are labelled by their first bytecode position, so ranges in different
        // blocks carry different labels; empty blocks take RangeNode's own counter.
        if (blockNode == null) { // If we haven't already made a RangeNode, make one now.
            if (!instList.isEmpty()) {
                blockNode = new RangeNode(first);
            } else {
                blockNode = new RangeNode();
            }
            bbToNode.put(block, blockNode);
        }
        // Walking backwards sees a use before the store above it, so a store can use the uses
        // already collected for its slot.
        for (int i = instList.size() - 1; i >= 0; i--) {
            InstructionHandle handle = (InstructionHandle) instList.get(i);
            processInstruction(handle, newLive, last, instList, blockNode);
        }

        if (!instList.isEmpty()) {
            // newLive now holds what is live at the block's top; each such variable gets its share
            // of this block as a range.
            processBlock(newLive, bottomLive, blockNode, last, first);
        }

        // There may be some variables "live" that we haven't seen yet. This
        // only happens in the top block and corresponds to method arguments.
        List predecessors = block.getPredecessors();
        if (predecessors.isEmpty()) {
            Iterator params = newLive.iterator();
            Type[] argTypes = myCFG.mg.getArgumentTypes();
            int argTableSize = 0;
            // Wide types take two slots, so arguments (long, int) give a 3-slot table with long at
            // slot 0 and int at slot 2.
            for (int t = 0; t < argTypes.length; t++) {
                argTableSize += argTypes[t].getSize();
            }
            Type[] slotTypes = new Type[argTableSize];
            int slot = 0;
            for (int t = 0; t < argTypes.length; t++) {
                slotTypes[slot] = argTypes[t];
                slot += slotTypes[slot].getSize();
            }
            while (params.hasNext()) {
                LiveVariable p = (LiveVariable) params.next();
                p.setMovable(false); // We can't move these live variables out
                                     // of the method pieces!
                addVarList(p);
                // Slot numbers past the argument table are skipped so the index stays in bounds.
                if (p.getVarNum() < slotTypes.length)
                    slotTypes[p.getVarNum()] = null; // null argument
            }
        }

        Iterator allPreds = predecessors.iterator();
        while (allPreds.hasNext()) {
            // Each predecessor gets its own list because processing a block adds and removes
            // entries; the LiveVariable objects in it are shared, so data recorded on one path is
            // seen on all.
            doUseDef((BasicBlock) allPreds.next(), (ArrayList) newLive.clone());
        }
    }

    /**
     * Removes every entry that isSameAs matches with var, folding each into var with
     * LiveVariable.merge, then appends the result. The scan restarts after each removal because
     * the list has shifted and var has changed.
     */
    private void addVarList(LiveVariable var) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < varList.size(); i++) {
                LiveVariable inList = (LiveVariable) varList.get(i);
                if (inList.isSameAs(var)) {
                    changed = true;
                    varList.remove(i);
                    var = LiveVariable.merge(var, inList);
                    break;
                }
            }
        }
        varList.add(var);
    }

    /**
     * Gives each variable that is live at the block's top a range covering its part of this block.
     */
    private void processBlock(ArrayList newLive, ArrayList bottomLive,
            RangeNode blockNode, int last, int first) {
        Iterator lives = newLive.iterator();
        while (lives.hasNext()) {
            LiveVariable var = (LiveVariable) lives.next();
            boolean found = false;
            for (int k = 0; k < bottomLive.size(); k++) {
                LiveVariable oldVar = (LiveVariable) bottomLive.get(k);
                // Identity rather than equality: a variable that is still the same object as at
                // the bottom was neither defined nor created in this block, so it is live across
                // all of it.
                if (oldVar == var) {
                    addToVar(var, blockNode, RANGE);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // A variable created by a use in this block is live from the block's first
                // instruction to the handle returned by getUses().last(). With first at 10 and
                // that use at 20, the range is 10-20.
                InstructionHandle ih = (InstructionHandle) var.getUses().last();
                if (ih != null && ih.getPosition() <= last) {
                    addToVar(var, PartialNode.getInstance(blockNode, first, ih.getPosition()), RANGE);
                } else {
                    throw new RuntimeException("Something is wrong.");
                }
            }
        }
    }

    /**
     * Counts entries copied into the stored per-block live lists.
     */
    private int countClones = 0;
    /**
     * Selects what addToVar records: a use handle, a def handle or a range node.
     */
    private static final int USE = 0, DEF = 1, RANGE = 2;

    /**
     * Classifies one instruction of the backward walk. Loads, IINC and RET that name a local slot
     * are uses, stores go to doDef, and any other instruction leaves the live list alone.
     */
    private void processInstruction(InstructionHandle handle, ArrayList newLive,
            int last, ArrayList instList, RangeNode blockNode) {
        Instruction inst = handle.getInstruction();

        if (inst instanceof LocalVariableInstruction || inst instanceof RET) {
            IndexedInstruction lvi = (IndexedInstruction) inst;
            int index = lvi.getIndex();

            if (!(inst instanceof StoreInstruction)) {
                // Note that RET is not counted anywhere as a definition!
                Iterator useItr = newLive.iterator();
                boolean live = false;
                while (useItr.hasNext()) {
                    LiveVariable v = (LiveVariable) useItr.next();
                    if (v.getVarNum() == index) {
                        live = true;
                        // Only the first live entry for this slot gets the use; new entries are
                        // added only when the slot is not already live, so one entry per slot is
                        // expected.
                        addToVar(v, handle, USE);
                        if (inst instanceof IINC) { // Maintains condition that
                                                   // defs have ranges.
                            addToVar(v, PartialNode.getInstance(blockNode,
                                    handle.getPosition(), handle.getPosition()), RANGE);
                        }
                        break;
                    }
                }
                if (!live) {
                    // First use met for this slot on the walk, so the variable becomes live here.
                    // LLOAD and DLOAD mark a two-slot variable.
                    LiveVariable var = new LiveVariable(index,
                            inst instanceof LLOAD || inst instanceof DLOAD);
                    addToVar(var, handle, USE);
                    if (inst instanceof IINC) { // Maintains condition that
                                               // defs have ranges.
                        addToVar(var, PartialNode.getInstance(blockNode,
                                handle.getPosition(), handle.getPosition()), RANGE);
                    }
                    newLive.add(var);
                }
                // IINC stays in the use path so its variable remains live above it, and it gets a
                // one-instruction range at its own position, as a def would.
                return;
            }

            doDef(newLive, index, handle, instList, blockNode, last);
        }
    }

    /**
     * Records h on v as a use, def or range according to toAdd. v is passed to addVarList when the
     * varList check finds no match, so a variable reaches varList the first time anything is
     * recorded on it.
     */
    private void addToVar(LiveVariable v, Object h, int toAdd) {
        Iterator varItr = varList.iterator();
        boolean inList = false;
        if (varItr.hasNext()) {
            LiveVariable temp = (LiveVariable) varItr.next();
            if (v.isSameAs(temp)) {
                inList = true;
                switch (toAdd) {
                    case USE:
                        temp.addUse((InstructionHandle) h);
                        break;
                    case DEF:
                        temp.addDef((InstructionHandle) h);
                        break;
                    case RANGE:
                        temp.addRange((RangeNode) h);
                        break;
                }
            }
        }
        switch (toAdd) {
            case USE:
                v.addUse((InstructionHandle) h);
                break;
            case DEF:
                v.addDef((InstructionHandle) h);
                break;
            case RANGE:
                v.addRange((RangeNode) h);
                break;
        }
        if (!inList) {
            addVarList(v);
        }
    }

    /**
     * Joins two live lists into a new list with one entry per slot. Each variable from l1 and then
     * l2 is merged into an entry with the same var number or appended. For example, l1 [a@1] and
     * l2 [b@1, c@3] give [merge(b, a), c], with the merged entry moved to the end. A null list
     * counts as empty.
     */
    private ArrayList mergeLists(ArrayList l1, ArrayList l2) {
        ArrayList retVal = new ArrayList();
        if (l1 != null) {
            Iterator itr = l1.iterator();
            while (itr.hasNext()) {
                boolean added = false;
                LiveVariable var = (LiveVariable) itr.next();
                for (int i = 0; i < retVal.size(); i++) {
                    LiveVariable inList = (LiveVariable) retVal.get(i);
                    if (inList.getVarNum() == var.getVarNum()) {
                        added = true;
                        retVal.remove(i);
                        retVal.add(LiveVariable.merge(var, inList));
                        break;
                    }
                }
                if (!added) {
                    retVal.add(var);
                }
            }
        }

        if (l2 != null) {
            Iterator itr = l2.iterator();
            while (itr.hasNext()) {
                boolean added = false;
                LiveVariable var = (LiveVariable) itr.next();
                for (int i = 0; i < retVal.size(); i++) {
                    LiveVariable inList = (LiveVariable) retVal.get(i);
                    if (inList.getVarNum() == var.getVarNum()) {
                        added = true;
                        retVal.remove(i);
                        retVal.add(LiveVariable.merge(var, inList));
                        break;
                    }
                }
                if (!added) {
                    retVal.add(var);
                }
            }
            return retVal;
        } else {
            return retVal;
        }
    }

    /**
     * Whole-block range labelled by the block's first bytecode position. Two nodes intersect
     * exactly when their labels match.
     */
    static class RangeNode implements Comparable {

        /**
         * Counter for empty-block labels, starting at -200 and shared by all graphs built in the
         * process.
         */
        private static int ourLabels = -200;
        int myLabel;

        public RangeNode() {
            myLabel = ourLabels++;
        }

        public RangeNode(int label) {
            myLabel = label;
        }

        public boolean intersects(RangeNode other) {
            if (myLabel == other.myLabel) {
                return true;
            }
            else return false;
        }

        public String toString() {
            return new StringBuffer("RangeNode: ").append(myLabel).toString();
        }

        /**
         * Orders by label. On equal labels a whole node sorts before any PartialNode of the same
         * block, and two whole nodes compare equal.
         */
        public int compareTo(Object o) {

            // If we're me, then no swapping.
            RangeNode other = (RangeNode) o;
            if (myLabel != other.myLabel) {
                return myLabel - other.myLabel;
            } else if (o instanceof PartialNode) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * A span start..end of bytecode positions inside the block of myNode. It takes that node's
     * label so label comparisons group it with its block.
     */
    static class PartialNode extends RangeNode implements Comparable {

        private int myStart;
        private int myEnd;
        private RangeNode myNode;
        /**
         * Cache keyed by "label:start:end", so equal spans resolve to one object; it is static and
         * shared by all graphs.
         */
        private static HashMap singletons = new HashMap();
        /**
         * Counts constructions, which equals the number of cache misses in getInstance.
         */
        static int ourCount = 0;

        private PartialNode(RangeNode partOf, int start, int end) {
            super(partOf.myLabel);
            ourCount++;
            //
            // Save computing label twice.
            //
            myStart = start;
            myEnd = end;
            myNode = partOf;
        }

        /**
         * Returns the cached node for this block and span, creating and storing it on first
         * request.
         */
        public static PartialNode getInstance(RangeNode partOf, int start, int end) {

            String hashKey = new StringBuffer(String.valueOf(partOf.myLabel)).append(
                    ":").append(start).append(":").append(end).toString();
            PartialNode temp = (PartialNode) singletons.get(hashKey);
            if (temp == null) {
                temp = new PartialNode(partOf, start, end);
                singletons.put(hashKey, temp);
            }
            return temp;
        }

        /**
         * Inclusive overlap within the same block: 10-20 and 20-30 intersect, while 10-15 and
         * 16-30 do not. A whole-block node with the same label intersects any span.
         */
        public boolean intersects(RangeNode other) {
            if (myLabel != other.myLabel) {
                return false;
            }
            if (other instanceof PartialNode) {
                PartialNode p = (PartialNode) other;
                if (myStart < p.myStart) {

                    if (myEnd >= p.myStart) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (p.myEnd >= myStart) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        public String toString() {
            return new StringBuffer("RangeNode: ").append(myLabel).append(" range: ").append(
                    myStart).append("-").append(myEnd).toString();
        }

        // An algorithm for comparing two PartialNodes:
        // 1) Compare myLabel of each.
        // 2) If equal, resolve tie using myStart.
        // 3) If that's equal, resolve using myEnd.
        //
        // This is not very precise, but it should be precise enough for the
        // graph algorithms that will use this comparison method.
        public int compareTo(Object o) {
            // Against a whole node, defers to RangeNode.compareTo and flips the sign so both
            // directions agree.
            if (!(o instanceof PartialNode)) {
                RangeNode other = (RangeNode) o;
                return -1 * other.compareTo(this);
            }

            PartialNode other = (PartialNode) o;
            if (myLabel != other.myLabel) {
                return myLabel - other.myLabel;
            } else if (myStart != other.myStart) {
                return myStart - other.myStart;
            } else {
                return myEnd - other.myEnd;
            }
        }

        // This is used when two nodes intersect.
        public static RangeNode mergeIntersecting(RangeNode n1, RangeNode n2) {

            // A whole-block node covers any span, so it is returned as is. Two spans combine into
            // the smallest span covering both, taken from the cache under the first one's block;
            // for example, 10-20 and 15-30 give 10-30.
            if (!n1.intersects(n2)) {
                throw new IllegalArgumentException("Nodes must intersect to merge!");
            } else if (!(n1 instanceof PartialNode)) {
                return n1;
            } else if (!(n2 instanceof PartialNode)) {
                return n2;
            } else {

                PartialNode p1 = (PartialNode) n1;
                PartialNode p2 = (PartialNode) n2;
                return getInstance(p1.myNode, Math.min(p1.myStart, p2.myStart),
                        Math.max(p1.myEnd, p2.myEnd));
            }
        }
    }

    /**
     * Handles a store in the backward walk. The store ends its slot's liveness above it, so each
     * live entry for that slot gets this def and a range starting at the store, and is then
     * dropped from the live list.
     */
    private void doDef(ArrayList newLive, int index, InstructionHandle handle,
            ArrayList instList, RangeNode blockNode, int last) {

        Iterator useItr = newLive.iterator();
        ArrayList toRemove = new ArrayList();
        while (useItr.hasNext()) {
            LiveVariable v = (LiveVariable) useItr.next();
            if (v.getVarNum() == index) {
                addToVar(v, handle, DEF);
                // If every recorded use lies in this block, the range ends at the farthest one: a
                // store at 12 with uses at 18 and 25 gives 12-25. A use in any other block means
                // the value leaves the block live, so the range runs to the block's last position.
                boolean thisBlockOnly = true;
                int farthest = -1;
                Iterator uses = v.getUseIterator();
                while (uses.hasNext()) {
                    InstructionHandle ih = (InstructionHandle) uses.next();
                    if (!instList.contains(ih)) {
                        thisBlockOnly = false;
                        break;
                    } else {
                        farthest = Math.max(farthest, ih.getPosition());
                    }
                }
                if (thisBlockOnly) {
                    addToVar(v, PartialNode.getInstance(blockNode, handle.getPosition(),
                            farthest), RANGE);
                } else {
                    addToVar(v, PartialNode.getInstance(blockNode, handle.getPosition(),
                            last), RANGE);
                }
                // Removal waits until the loop ends, because removing from newLive while iterating
                // it would make the iterator throw.
                toRemove.add(v);
            }
        }

        if (toRemove.size() == 0) { // There was no place in the live-list for
            Instruction inst = handle.getInstruction(); // this Variable, so we
                                                       // should make one.
            LiveVariable v;
            // No use of this slot has been seen below the store, but the store still gets a
            // variable with a one-instruction range so every def has a range. DSTORE and LSTORE
            // mark a two-slot variable.
            if (inst instanceof DSTORE || inst instanceof LSTORE) {
                v = new LiveVariable(index, true);
            } else {
                v = new LiveVariable(index, false);
            }
            addToVar(v, handle, DEF);
            addToVar(
                    v,
                    PartialNode.getInstance(blockNode, handle.getPosition(),
                            handle.getPosition()), RANGE);
            addVarList(v);
        }
        Iterator itr = toRemove.iterator(); // This loop seems to be unnecessary,
                                           // since we already add things to
                                           // varList when you do addToVar()
        while (itr.hasNext()) {
            Object temp = itr.next();
            if (!varList.contains(temp)) {
                addVarList((LiveVariable) temp);
            }
        }
        // Removes by equals; the removed variables keep their recorded data in varList.
        newLive.removeAll(toRemove);
    }

    /**
     * Command-line driver: loads the classes of the given jar, prints each method's name and
     * signature, and for methods with code prints the variables the graph found.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: InterferenceGraph JAR_FILE");
            System.exit(1);
        }
        try {
            ClassFileCollection cfc = new ClassFileCollection(args[0]);
            Iterator classItr = cfc.classes();
            while (classItr.hasNext()) {
                JavaClass classy = cfc.getClass((String) classItr.next());
                // One constant pool per class is shared by all of that class's MethodGen objects.
                ConstantPoolGen cpg = new ConstantPoolGen(classy.getConstantPool());
                Method[] methods = classy.getMethods();
                String className = classy.getClassName();
                for (int i = 0; i < methods.length; i++) {
                    MethodGen mgen = new MethodGen(methods[i], className, cpg);
                    System.out.println(new StringBuffer(String.valueOf(className)).append(
                            ".").append(mgen.getName()).append(mgen.getSignature()).toString());

                    // Abstract and interface methods have no code, so no graph is built for them.
                    if (mgen.isInterface() || mgen.isAbstract())
                        continue;
                    // Generate Control Flow Graph
                    InterferenceGraph graph = new InterferenceGraph(new MethodCFG(mgen));
                    System.out.println("\n\nFinal result for local variables:");
                    System.out.println(graph.getVars());

                }
            }
        } catch (IOException e) {
            System.err.println(new StringBuffer("I/O Error: ").append(e.getMessage()).toString());
        }
    }
}
