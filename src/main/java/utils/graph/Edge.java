package utils.graph;

/**
 * A directed edge from a source node to a sink node, numbered within its source's outgoing edges.
 * A depth-first search (Dfs) sets its class.
 */
public class Edge implements Cloneable {

    public static final int UNCLASSIFIED = 0;
    public static final int TREE = 1;
    public static final int FORWARD = 2;
    public static final int BACK = 3;
    public static final int CROSS = 4;

    /**
     * Indexed by the class constants, so the order must stay UNCLASSIFIED, TREE, FORWARD, BACK,
     * CROSS.
     */
    private static final String[] CLASS_NAMES = { "unclassified", "tree", "forward", "back", "cross" };

    protected Node source;
    protected Node sink;
    protected int number;
    /**
     * Package-private so Dfs can set it directly.
     */
    int edgeClass = UNCLASSIFIED;

    public Edge(Node source, Node sink) {
        // The edge number is 0.
        this(source, sink, 0);
    }

    public Edge(Node source, Node sink, int edgeNumber) {
        this.source = source;
        this.sink = sink;
        this.number = edgeNumber;
    }

    public Node getSource() {
        return source;
    }

    public Node sourceNode() {
        return source;
    }

    public Node getSink() {
        return sink;
    }

    public Node sinkNode() {
        return sink;
    }

    public int edgeNumber() {
        return number;
    }

    public void setEdgeNumber(int edgeNumber) {
        number = edgeNumber;
    }

    /**
     * The class the last depth-first search gave this edge: TREE, FORWARD, BACK or CROSS, or
     * UNCLASSIFIED.
     */
    public int edgeClass() {
        return edgeClass;
    }

    public static String classToString(int edgeClass) {
        // A value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return CLASS_NAMES[edgeClass];
    }

    /**
     * The copy refers to the same source and sink nodes.
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy also keeps the number and edge class.
        return super.clone();
    }

    public String toString() {
        return "e" + number + ": " + source.nodeNumber() + "->" + sink.nodeNumber() + " "
            + classToString(edgeClass);
    }
}
