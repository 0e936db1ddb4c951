package utils.controlflowgraph;

import java.util.ArrayList;
import java.util.List;

public class GraphNode {
    /** Successors of the node.*/
    protected ArrayList successors;
    /** Predecessors of the node.*/
    protected ArrayList predecessors;
    /** Pre-order index of the node.*/
    protected int preIndex;
    /** Post-order index of the node.*/
    protected int postIndex;
	private Graph container;

	/**
	 * One counter shared by all nodes, so mBlockNum follows construction order. For example, the
	 * third node built prints as "gn 2".
	 */
	static int sBlockNum = 0;
	public int mBlockNum;
	
    /** Create a GraphNode.*/
    public GraphNode() { 
        this(null);
    }
    
    /** Create a GraphNode belonging to the given Graph.*/
    public GraphNode(Graph g) { 
        successors = new ArrayList(); 
        predecessors = new ArrayList(); 
        // Stays -1 until Graph numbers the node, and remains -1 if the node is unreachable.
        preIndex = postIndex = -1;
        mBlockNum = sBlockNum++;
        setGraph(g);
    }
    
    /** Return a (short) string representing this node.*/
    public String toString() {
        return "gn "+mBlockNum;        
    }
    
    public Graph graph() {
        return container;
    }

    public void setGraph( Graph g) {
        container = g;
    }
    protected void onRemoveFromGraph() {
    	container = null;
    }
    int preOrderIndex() { return preIndex; }
    int postOrderIndex() { return postIndex; }
    void setPreOrderIndex(int index) { preIndex = index; }
    void setPostOrderIndex(int index) { postIndex = index; }
    /**
     * Returns the live list rather than a copy. Editing it bypasses Graph's mod counts and cached
     * orderings.
     */
    public List getSuccessors() {
        return successors;
    }
    public List getPredecessors() {
        return predecessors;
    }
}
