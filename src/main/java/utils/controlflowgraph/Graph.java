package utils.controlflowgraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import utils.graph.Node;

/**
 * Directed graph with lazily cached roots and pre/post orderings. The root caches are rebuilt
 * whenever edgeModCount moves; the orderings are dropped only by addNode and removeNode.
 */
public class Graph  {
    /** Set of all nodes in the graph.*/
    private ArrayList nodes;
    /* List of nodes in pre-order.*/
    private ArrayList preOrder;
    /* List of nodes in post-order.*/
    private  ArrayList postOrder;
    /* root nodes (no predecessors)*/
    private  ArrayList roots;
    /* root nodes (no successors)*/
    private  ArrayList revRoots;
	/** keep track of when the root edges have changed by keeping a mod count
	 *  the edgeModCount is the constanly updated value to which the rootModCount
	 * is set when the roots are recalculated
	 */
	protected int rootEdgeModCount = 0;
	protected int revRootEdgeModCount = 0;
	protected int nodeModCount = 0;
	protected int edgeModCount = 0;
	
	//Status indicating what the listeners are doing.
	protected int removingNode = 0;
	/**
	 * For both flags, 0 means the graph edits its own lists and 1 means listeners handle it and
	 * the lists are left alone. Any other value makes the removal throw.
	 */
	protected int removingEdge = 0;

    public Graph() { 
        nodes = new ArrayList(); 
        preOrder = null;
        postOrder = null;
        roots = null;
        revRoots = null;
    }
    
    /**
     * Copies this graph into a utils.graph.Graph, keeping only the nodes shouldIncludeInGraph
     * accepts and the edges between two kept nodes.
     */
    public utils.graph.Graph graph() {
    	utils.graph.Graph g = new utils.graph.Graph();
    	HashMap nodeMap = new HashMap();  // maps gn's into nn's
    	Iterator nodeIter = nodes().iterator();
    	while (nodeIter.hasNext()) {
    		GraphNode gn = (GraphNode) nodeIter.next();
    		if (shouldIncludeInGraph(gn)) {
    			nodeMap.put( gn, g.addNode());
    		}
    	}
    	nodeIter = nodes().iterator();
    	while (nodeIter.hasNext()) {
    		GraphNode from = (GraphNode) nodeIter.next();
    		if (shouldIncludeInGraph( from)) {
    			Iterator succIter = from.getSuccessors().iterator();
    			while (succIter.hasNext()) {
    				GraphNode to = (GraphNode) succIter.next();
    				if (shouldIncludeInGraph( to)) {
    					g.addEdge( (Node) nodeMap.get( from), (Node) nodeMap.get( to));
    				}
    			}
    		}
    	}
    	// Works on a copy because the search below consumes the list, and the cached roots must
    	// stay intact.
    	ArrayList roots = new ArrayList( roots());
    	GraphNode theRoot = null;
    	// Breadth-first from the roots until an included node turns up. If none is found, no root
    	// is set.
    	while ( ((roots.size() != 0) && (theRoot == null))) {
    		theRoot = (GraphNode) roots.get(0);
    		roots.remove(0);
    		roots.addAll( getSuccs(theRoot));
    		if (!shouldIncludeInGraph(theRoot)) theRoot = null;
    	}
    	if (theRoot != null) {
    		System.out.println( theRoot + " is the root");
    		g.setRoot( (Node) nodeMap.get( theRoot));
    	}
    	return g;
    }
    
    /**
     * Override point for subclasses; here every node is kept.
     */
    boolean shouldIncludeInGraph( GraphNode gn) {
    	return true;
    }
    
    /*
     * Determine roots
     */
    public ArrayList roots() {
        // Rebuilt only when edges changed since the last build. addNode and removeNode also bump
        // edgeModCount.
        if ((roots == null) || (rootEdgeModCount != edgeModCount)) {
    		rootEdgeModCount = edgeModCount;
    		roots = new ArrayList();
    		buildRootList( roots, false);
        }
        return roots;
    }
    public ArrayList reverseRoots() {
        if ((revRoots == null) || (revRootEdgeModCount != edgeModCount)) {
    		revRootEdgeModCount = edgeModCount;
    		revRoots = new ArrayList();
    		buildRootList( revRoots, true);
        }
        return revRoots;
    	
    }
    /*
     * A root is a node with no predecessors or successors
     * PRE:
     * 		reverse == false roots are nodes with no predecessors
     * POST:
     * 		reverse == true roots are nodes with no successors
     */
    public void buildRootList( ArrayList nl, boolean reverse) {       
    	// Walks backwards along predecessors (successors if reverse) from each unvisited node. A
    	// node is added when it has no such neighbours, wherever the walk meets it.
    	HashSet visited = new HashSet( nodes.size() * 2);
        ArrayList stack = new ArrayList();
        Iterator iter1 = nodes.iterator();
        while (iter1.hasNext()) {
            GraphNode node = (GraphNode) iter1.next();
            if (visited.contains(node)) continue;
            visited.add(node);
            stack.add(node);
            while (!stack.isEmpty()) {
            	GraphNode v = (GraphNode) stack.remove( stack.size() - 1);
            	// Set when this node pushes a neighbour.
            	boolean pushed = false;
            	Iterator iter2 = null;
            	if (reverse) {
            		iter2 = v.successors.iterator();
            	} else {
            		iter2 = v.predecessors.iterator();
            	}
                boolean hasNext = false;
                while (iter2.hasNext()) {
                	hasNext = true;
                    GraphNode w = (GraphNode) iter2.next();
                    if (visited.contains(w)) continue;
                    visited.add(w);
                    stack.add(w);
                    pushed = true;
                }
                if (!pushed && !hasNext) nl.add( v);
            }
        }
    }
    public ArrayList getSuccs (GraphNode v) {
		return v.successors;
    }
    public ArrayList getPreds (GraphNode v) {
		return v.predecessors;
    }
    /**
     * Builds the orderings on first use. Returns -1 for nodes not reached from any root.
     */
    public int getPreOrderIndex(GraphNode node) {
        if (preOrder == null) buildLists();
        return node.preOrderIndex();
    }
    public int getPostOrderIndex(GraphNode node) {
        if (postOrder == null) buildLists();
        return node.postOrderIndex();
    }
    public ArrayList getPreOrder() { 
        if (preOrder == null) buildLists();
        return preOrder;
    }
    public ArrayList getPostOrder() { 
        if (postOrder == null) buildLists();
        return postOrder; 
    }
    /**
     * The visited sets are shared across roots, so each reachable node gets exactly one index.
     * Indices run from 0 to one less than the number of reachable nodes.
     */
    private void buildLists() {
        Iterator iter = roots().iterator();
        preOrder = new ArrayList();
        postOrder = new ArrayList();
        Set visitedPre = new HashSet();
        Set visitedPost = new HashSet();
        // Go through from all the roots
        while (iter.hasNext()) {
            GraphNode node = (GraphNode)iter.next();
            Assert.isTrue(nodes.contains(node), "Graph does not contain "+node);
            numberPreOrder(node, visitedPre);
            numberPostOrder(node, visitedPost);
        }
        // In case there are some nodes that cannot be reached from root (infinite loop)
        iter = nodes.iterator();
        while (iter.hasNext()) {
            GraphNode node = (GraphNode)iter.next();
            if (!visitedPre.contains(node))
                // Dead GraphNode detected. Mark with -1.
                node.setPreOrderIndex(-1);
			else Assert.isTrue(node.preOrderIndex() >= 0);
            if (!visitedPost.contains(node))
                node.setPostOrderIndex(-1);
			else Assert.isTrue(node.postOrderIndex() >= 0);
        }
    }
	public void removeUnreachable() {
		/* removes nodes that are unreachable - no indexes have them */
		ArrayList removeList = new ArrayList();
        if (preOrder == null) buildLists();
        // Nodes are collected first and removed afterwards, because removeNode edits the node list
        // and would break this iterator.
        Iterator iter = nodes.iterator();
		while (iter.hasNext()) {
			GraphNode node = (GraphNode) iter.next();
			if (node.preOrderIndex() == -1) removeList.add(node);
		}
        for (int i = 0; i < removeList.size(); i++) {
			GraphNode n = (GraphNode) removeList.get(i);
			removeNode( n);
		}
		// this should be recursive until list is all gone
		//   there is the potential for unreachable nodes to point to
		//   reachable nodes - if so, they will have to be removed
		//   as a result of the removal of the unreachable nodes above
		/* at the same time this should assert a warning if a reachable node
		   has a predecessor which is unreachable (see above whether preOrder
		   is not -1) */
	}       
    /**
     * Recursive, so on a long chain the depth can reach the number of nodes.
     */
    private void numberPreOrder(GraphNode node, Set visited) {
        visited.add(node);
        // The index is set before descending, so it equals the node's position in preOrder.
        node.setPreOrderIndex(preOrder.size());
        preOrder.add(node);
        Iterator iter = getSuccs(node).iterator();
        while (iter.hasNext()) {
            GraphNode succ = (GraphNode)iter.next();
            if (!visited.contains(succ))
                numberPreOrder(succ, visited);
        }                                
    }
    private void numberPostOrder(GraphNode node, Set visited) {
        visited.add(node);
        Iterator iter = getSuccs(node).iterator();
        while (iter.hasNext()) {
            GraphNode succ = (GraphNode)iter.next();
            if (!visited.contains(succ))
                numberPostOrder(succ, visited);
        }
        // A node is numbered only after all its unvisited successors finish, so it comes after
        // them in postOrder.
        node.setPostOrderIndex(postOrder.size());
        postOrder.add(node);                                
    }    
	/**
	 * Adding a node drops both orderings and bumps edgeModCount, so the roots are recomputed on
	 * next use.
	 */
	public void addNode(GraphNode node) {
		Assert.isTrue(!nodes.contains(node));
		Assert.isTrue(node != null);
		nodes.add(node);
		preOrder = null;
        postOrder = null;
		nodeModCount++;
		edgeModCount++;
		node.setGraph(this);
	}
	/**
	 * Takes the node out of its neighbours' lists, then clears its own.
	 */
	public void removeNode( GraphNode node) {
		Assert.isTrue(node != null, "No node");
		for (Iterator iter = getSuccs( node).iterator(); iter.hasNext(); )
			getPreds( (GraphNode) iter.next()).remove( node);
		for (Iterator iter = getPreds( node).iterator(); iter.hasNext(); )
			getSuccs( (GraphNode) iter.next()).remove( node);
		getSuccs( node).clear();
		getPreds( node).clear();
		if (removingNode == 0) {
			nodes.remove( node);
		} else {
			if (removingNode == 1) {
				; // Do nothing. Listeners manage their nodes.
			} else {
				throw new RuntimeException();
			}
		}
        preOrder = null;
        postOrder = null;
		nodeModCount++;
		edgeModCount++;
		node.onRemoveFromGraph();
	}
	/**
	 * The lists are ArrayLists, so adding the same edge twice stores two parallel entries.
	 */
	public void addEdge( GraphNode v, GraphNode w) {
		Assert.isTrue(nodes.contains(v), "Graph does not contain "+v);
		Assert.isTrue(nodes.contains(w), "Graph does not contain "+w);
		getSuccs( v).add( w);
		getPreds( w).add( v);
		edgeModCount++;
	}

	/**
	 * Removes one occurrence only. edgeModCount rises even when removingEdge is 1 and the lists
	 * are left unchanged.
	 */
	public void removeEdge( GraphNode v, GraphNode w) {
		Assert.isTrue(nodes.contains(v), "Graph does not contain "+v);
		Assert.isTrue(nodes.contains(w), "Graph does not contain "+w);
		Assert.isTrue( v.getSuccessors().contains( w));
		if ( removingEdge == 0) {
			getSuccs( v).remove( w);
			getPreds( w).remove( v);
		} else {
		    if ( removingEdge == 1) {
		        ; // Do nothing. Listeners manage their nodes.
		    } else {
		        throw new RuntimeException();
			}
		}
		edgeModCount++;
	}   
        
    public String toString() {
        String s="";
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            GraphNode node = (GraphNode) iter.next();
			s += "["+node;
			s += " successors = "+node.getSuccessors();
			s += " predecessors = "+node.getPredecessors();
			s += "]\n";           
        }
        return s;
    }
    public boolean hasNode(GraphNode node) {
        return nodes.contains(node);
    }
    public boolean hasEdge(GraphNode v, GraphNode w) {
		Assert.isTrue(nodes.contains(v), "Graph does not contain "+v);
		Assert.isTrue(nodes.contains(w), "Graph does not contain "+w);
        return (getSuccs(v)).contains(w);
    }    
    public ArrayList nodes() {
    	return nodes;
    }
    public int size() { 
        return nodes.size();
    }

    /** Sample main.*/
    public static void main(String[] argv) {
        Graph g = new Graph();
        GraphNode[] nodes = { new GraphNode(),
                                 new GraphNode(),
                                 new GraphNode(),
                                 new GraphNode(),
                                 new GraphNode() };
		// After the two loops each original node i has successors i+1 and i+2 mod 5. For example,
		// node 4 points to nodes 0 and 1.
		int i;
        // Add nodes to g                  
        for (i=0; i<nodes.length; i++) g.addNode(nodes[i]);
        // Connect a cycle
        for (i=0; i<nodes.length; i++)
            g.addEdge(nodes[i], nodes[(i+1)%nodes.length]);
        // Connect a cycle of skip 2
        for (i=0; i<nodes.length; i++)
            g.addEdge(nodes[i], nodes[(i+2)%nodes.length]);
        System.out.println(g);
        // Add more nodes
        GraphNode[] newNodes = {new GraphNode(), new GraphNode()};
        g.addNode(newNodes[0]);
        g.addNode(newNodes[1]);
        // Add more edges
        g.addEdge(newNodes[0], newNodes[1]);
        g.addEdge(nodes[2], newNodes[0]);
        g.addEdge(newNodes[1], nodes[3]);
        // Remove an edge
        g.removeEdge(nodes[2], nodes[3]);
        System.out.println(g);
    }
}
