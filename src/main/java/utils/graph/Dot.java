/*
 * Renders a Graph as a Graphviz digraph named G, reading its nodes and outgoing edges only through
 * the Graph itself.
 */
package utils.graph;

import java.util.Iterator;

/**
 * Writes a Graph as Graphviz DOT text: a line per node, then a line per edge.
 */
public class Dot {

    private Graph graph;

    public Dot(Graph graph) {
        this.graph = graph;
    }

    public String generate() {
        StringBuffer dot = new StringBuffer("digraph G {\n");
        // Nodes are listed first so that a node without edges still shows up in the output.
        for (Iterator iter = graph.forAllNodes(); iter.hasNext(); )
            dot.append("   n").append(((Node) iter.next()).nodeNumber()).append(";\n");
        for (Iterator iter = graph.forAllNodes(); iter.hasNext(); ) {
            for (Iterator edges = graph.outgoingEdges((Node) iter.next()); edges.hasNext(); ) {
                Edge e = (Edge) edges.next();
                // Each label is the graph's name for the edge's number, which counts within the
                // source node's outgoing edges.
                dot.append("   n").append(e.getSource().nodeNumber()).append(" -> n")
                   .append(e.getSink().nodeNumber()).append(" [label=\"")
                   .append(graph.getEdgeName(e.edgeNumber())).append("\"];\n");
            }
        }
        return dot.append("}\n").toString();
    }
}
