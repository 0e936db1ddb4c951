package utils.controlflowgraph;

import org.apache.bcel.generic.IndexedInstruction;
import org.apache.bcel.generic.InstructionHandle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class represents a local variable which is "live" at some point in time.
 */

public class LiveVariable implements Comparable, Cloneable{

    int myVarNum;
    private TreeSet myRange;
    private TreeSet myUses;
    private TreeSet myDefs;
    private ArrayList myFakeEdges;
    private boolean myWide;
    /**
     * Cleared by clone(boolean) unless asked otherwise, so a plain clone() never rewrites the
     * shared instruction handles it still points at.
     */
    public boolean immutable = false; //when true, setVarNum does not rewrite the instructions
    boolean movable = true;

    private static final Comparator HANDLE_COMPARER = new HandleComparator();

    //Number of LiveVariable instances created
    public static int ourCount = 0;

    LiveVariable(int varNum, boolean wide) {
	ourCount++;
	myRange = new TreeSet();
	// Uses and defs are ordered by bytecode position, not by handle identity, so iteration runs
	// from the lowest offset upward.
	myUses = new TreeSet(HANDLE_COMPARER);
	myDefs = new TreeSet(HANDLE_COMPARER);
	myFakeEdges = new ArrayList();
	myVarNum = varNum;
	myWide = wide;
    }

    public Object clone() {
    	return clone(true);
    }

    Object clone(boolean immutable) {
    	LiveVariable retVal = new LiveVariable(myVarNum, myWide);
    	retVal.myRange = (TreeSet)myRange.clone();
    	retVal.myUses = (TreeSet)myUses.clone();
    	retVal.myDefs = (TreeSet)myDefs.clone();
    	retVal.myFakeEdges = (ArrayList)myFakeEdges.clone();
    	retVal.immutable = immutable;
    	retVal.movable = movable;
    	return retVal;
        }

    /**
     * Adds the live range represented by live to my list of live ranges.
     * Any other live ranges which overlap or intersect the new range will be
     * merged with it.
     */
    void addRange(InterferenceGraph.RangeNode live) {
	boolean flag;
	// One merge can make the grown range reach a node it missed before, so the scan restarts until
	// a full pass finds no intersection.
	do {
	    flag = false;
	    Iterator itr = myRange.iterator();
	    while (itr.hasNext()) {
		InterferenceGraph.RangeNode n = (InterferenceGraph.RangeNode)itr.next();
		if (n.intersects(live)) {
		    flag = true;
		    // Removed before the merge and the break, because changing the TreeSet while its
		    // iterator is live would break that iterator.
		    myRange.remove(n);
		    live = InterferenceGraph.PartialNode.mergeIntersecting(n, live);
		    break;
		}
	    }
	} while (flag);
	// On return no two nodes in myRange intersect.
	myRange.add(live);
    }

    /**
     * Adds use as a use of this LV.
     */
    public void addUse(InstructionHandle ih) {
	if (!myUses.contains(ih)) {
	    myUses.add(ih);
	}
    }

    /**
     * Sets whether this live variable may be moved to another local
     * variable index.
     */
    public void setMovable(boolean move) {
    	movable = move;
    }

    /**
     * Returns true if this LiveVariable may be moved to another index.
     */
    public boolean isMovable() {
    	return movable;
    }

    /**
     * Returns iterator of the instructions which are uses of this LV.
     */
    public Iterator getUseIterator() {
	return myUses.iterator();
    }

    TreeSet getUses() {
	return myUses;
    }

    /**
     * Returns iterator of instruction handles which are defintions of this LV
     */
    public Iterator getDefIterator() {
	return myDefs.iterator();
    }

    /**
     * Returns true if their is an intersection between the def's and uses of
     * other and me as well as my varnum.
     */
    public boolean isSameAs(LiveVariable other) {
	// Different slots are never the same variable, whatever their uses and defs are.
	if (myVarNum != other.myVarNum) return false;
	if (!movable && !other.movable){
	    //non movable variables in the same slot are treated as the same variable
	    return true;
	}
	// One shared use or def handle is enough: the two both describe that same instruction's slot.
	Iterator useItr = other.getUseIterator();
	while (useItr.hasNext()) {
	    if (myUses.contains(useItr.next())) return true;
	}
	Iterator defItr = other.getDefIterator();
	while (defItr.hasNext()) {
	    if (myDefs.contains(defItr.next())) return true;
	}
	return false;
    }

    public int compareTo(Object o) {
	if (!(o instanceof LiveVariable)) throw new
	    RuntimeException("Cannot compare LiveVariable to " + o.getClass().getName());
	LiveVariable other = (LiveVariable)o;
	// Ordering goes by ranges first, then def positions, then use positions; a shorter sequence
	// that matches as a prefix sorts first. For example, defs at 3,8 and at 3 give 1.
	Iterator myItr = myRange.iterator();
	Iterator itsItr = other.myRange.iterator();
	while (myItr.hasNext() && itsItr.hasNext()){
	    Comparable mine = (Comparable)myItr.next();
	    Comparable its = (Comparable)itsItr.next();
	    if (mine.compareTo(its) != 0) {
		return mine.compareTo(its);
	    }
	}
	if (myItr.hasNext()) return 1;
	else if (itsItr.hasNext() ) return -1;
	Iterator defItr = getDefIterator();
	Iterator odefItr = other.getDefIterator();
	while (defItr.hasNext() && odefItr.hasNext()) {
	    InstructionHandle h1 = (InstructionHandle)defItr.next();
	    InstructionHandle h2 = (InstructionHandle)odefItr.next();
	    if (h1.getPosition() != h2.getPosition()) {
		return h1.getPosition() - h2.getPosition();
	    }
	}
	if (defItr.hasNext()) return 1;
	if (odefItr.hasNext()) return -1;

	Iterator useItr = getUseIterator();
	Iterator ouseItr = other.getUseIterator();
	while (useItr.hasNext() && ouseItr.hasNext()) {
	    InstructionHandle h1 = (InstructionHandle)useItr.next();
	    InstructionHandle h2 = (InstructionHandle)ouseItr.next();
	    if (h1.getPosition() != h2.getPosition()) {
		return h1.getPosition() - h2.getPosition();
	    }
	}
	if (useItr.hasNext()) return 1;
	if (ouseItr.hasNext()) return -1;
	return 0;

    }

    public boolean equals(Object o) {
	// Equality follows compareTo, so two variables with equal ranges and the same def and use
	// positions are equal even in different slots; a non-LiveVariable argument throws instead of
	// returning false.
	if (compareTo(o) == 0) return true;
	return false;
    }


    public void addDef(InstructionHandle ih) {
	if (!myDefs.contains(ih)) {
	    myDefs.add(ih);
	}
    }


    public int getVarNum() {
	return myVarNum;
    }

    public void setVarNum(int index) {
    	// A non-movable variable may still be "set" to its current slot, which is a no-op.
    	if (!movable && index != myVarNum) {
    		throw new IllegalArgumentException("This LiveVariable has been" +
    				"tagged as non movable");
    	}
    	if (index == myVarNum) return;
		// The slot number changes even when immutable, but the instructions keep their old index.
		myVarNum = index;
		if (immutable) return;

		Iterator useItr = myUses.iterator();
		while (useItr.hasNext()) {
		    InstructionHandle ih = (InstructionHandle)useItr.next();
		    // Every use and def handle must hold an IndexedInstruction, or this cast throws.
		    IndexedInstruction inst = (IndexedInstruction)ih.getInstruction();
		    inst.setIndex(index);
		}

		Iterator defItr = myDefs.iterator();
		while (defItr.hasNext()) {
		    InstructionHandle ih = (InstructionHandle)defItr.next();
		    IndexedInstruction inst = (IndexedInstruction)ih.getInstruction();
		    inst.setIndex(index);
		}
    }

    public String toString() {
	return "***Local variable***" + getVarNum() + "\n" +
	    " \t " + myRange
	    + "\n \t USES " + myUses + "\n \t DEFS " + myDefs + "\n";
    }

    public void addInterference(LiveVariable other) {
	// Fake edges are kept symmetric, so removeInterference can undo both sides. Adding the same
	// pair twice stores it twice, and each remove takes away only one copy.
	myFakeEdges.add(other);
	other.myFakeEdges.add(this);
    }

    public boolean removeInterference(LiveVariable other) {
	if (myFakeEdges.contains(other)) {
	    myFakeEdges.remove(other);
	    other.myFakeEdges.remove(this);
	    return true;
	}
	return false;
    }

    public boolean hasFakeInterference() {
	if (myFakeEdges.size() > 0) {
	    return true;
	}
	return false;
    }

    public boolean interferesWith(LiveVariable other) {
	// A fake edge counts as interference even if no ranges overlap.
	if (myFakeEdges.contains(other)) return true;
	Iterator rangeItr1 = myRange.iterator();
	while (rangeItr1.hasNext()) {
	    InterferenceGraph.RangeNode n = (InterferenceGraph.RangeNode)rangeItr1.next();
	    Iterator rangeItr2 = other.myRange.iterator();
	    while(rangeItr2.hasNext()) {
		if (n.intersects((InterferenceGraph.RangeNode)rangeItr2.next())) return true;
	    }
	}
	return false;
    }

    public boolean isWide() {return myWide;}

    private void copyDefsOf(LiveVariable v) {
	Iterator itr = v.getDefIterator();
	while (itr.hasNext()) {
	    Object temp = itr.next();
	    if (!myDefs.contains(temp)) myDefs.add(temp);
	}
    }

    private void copyUsesOf(LiveVariable v) {
	Iterator itr = v.getUseIterator();
	while (itr.hasNext()) {
	    Object temp = itr.next();
	    if (!myUses.contains(temp)) myUses.add(temp);
	}
    }

    private void copyRangesOf(LiveVariable v) {
	Iterator itr = v.myRange.iterator();
	while (itr.hasNext()) {
	    InterferenceGraph.RangeNode node = (InterferenceGraph.RangeNode)itr.next();
	    // Goes through addRange so that nodes copied from the other variable merge with
	    // overlapping nodes already held.
	    addRange(node);
	}
    }

    /**
     * Returns a LiveVariable containing the def's, uses, ranges and myVarNum
     * of v1 and v2. If either of v1 and v2 cannot move, the return value will
     * also be non movable.
     */
    static LiveVariable merge(LiveVariable v1, LiveVariable v2) {
	if (v1.myVarNum != v2.myVarNum) throw new
	    IllegalArgumentException("Attempt to merge variables in different local variable slots.");
	// The width comes from v1 only.
	LiveVariable retVal = new LiveVariable(v1.myVarNum, v1.myWide);
	retVal.copyUsesOf(v1);
	retVal.copyUsesOf(v2);
	retVal.copyDefsOf(v1);
	retVal.copyDefsOf(v2);
	retVal.copyRangesOf(v1);
	retVal.copyRangesOf(v2);
	// Once either side is pinned to its slot, the merged result is pinned too.
	if (!v1.movable || !v2.movable) retVal.setMovable(false);
	return retVal;
    }


    private static class HandleComparator implements Comparator {

	HandleComparator() {}

	public int compare(Object o1, Object o2) {
	    InstructionHandle h1 = (InstructionHandle)o1;
	    InstructionHandle h2 = (InstructionHandle)o2;
	    // Positions are plain ints, so subtraction keeps the sign; two distinct handles at the
	    // same position compare equal and only one of them is kept in a set.
	    return h1.getPosition() - h2.getPosition();
	}

	public boolean equals(Object o) {
	    return (o instanceof HandleComparator);
	}
    }

}
