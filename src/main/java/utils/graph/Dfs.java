package utils.graph;

import java.util.Iterator;

/**
 * A depth-first search along outgoing edges that classifies every edge it meets as a tree,
 * forward, back or cross edge. Nodes are told apart by number, as the Graph looks them up.
 */
public class Dfs {

    private Graph graph;
    /** Discovery times by node number; 0 while a node is unreached. */
    private int[] discovered;
    private boolean[] finished;
    private int time = 0;

    /**
     * Searches from the graph's root when it has one, then from each node not yet reached, in
     * node order.
     */
    public Dfs(Graph graph) {
        // The root's search runs first, so its nodes take the earliest discovery times.
        this(graph, graph.root());
        for (Iterator iter = graph.forAllNodes(); iter.hasNext(); ) {
            Node n = (Node) iter.next();
            // Time starts at 1, so 0 can only mean an unreached node.
            if (discovered[n.nodeNumber()] == 0) search(n);
        }
    }

    /**
     * Searches from the root only; edges it does not reach are left unclassified.
     */
    public Dfs(Graph graph, Node root) {
        this.graph = graph;
        // Indexed by node number, so every number must lie between 0 and maxNodeNumber().
        discovered = new int[graph.maxNodeNumber() + 1];
        finished = new boolean[discovered.length];
        // Every edge is reset first, so an edge no search reaches stays UNCLASSIFIED.
        for (Iterator iter = graph.forAllNodes(); iter.hasNext(); ) {
            for (Iterator edges = graph.outgoingEdges((Node) iter.next()); edges.hasNext(); )
                ((Edge) edges.next()).edgeClass = Edge.UNCLASSIFIED;
        }
        if (root != null) search(root);
    }

    private void search(Node node) {
        int from = node.nodeNumber();
        discovered[from] = ++time;
        for (Iterator iter = graph.outgoingEdges(node); iter.hasNext(); ) {
            Edge e = (Edge) iter.next();
            int to = e.getSink().nodeNumber();
            if (discovered[to] == 0) {
                e.edgeClass = Edge.TREE;
                search(e.getSink());
            } else if (!finished[to]) {
                e.edgeClass = Edge.BACK;
            } else if (discovered[from] < discovered[to]) {
                e.edgeClass = Edge.FORWARD;
            } else {
                e.edgeClass = Edge.CROSS;
            }
        }
        finished[from] = true;
    }
}
