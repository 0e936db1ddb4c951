/*
 * Tests utils.graph.Graph on a four-node sample graph: a changed copy leaving the original alone,
 * incoming edges and degree, the detection of parallel edges, the edge classes found by
 * depth-first search and the DOT text. sample() builds a fresh graph on each call and keeps its
 * nodes in a field so a test can name them. Nodes are numbered from 1 in the order they are added,
 * and the edges of one node are counted from 1 in the order they are added.
 */
package utils.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class GraphTest {

    /**
     * Refilled by each call to sample(); the test that builds its own graph doesn't use it.
     */
    private Node[] nodes;

    /** 1->2, 2->3, 2->4, 3->1, 1->1, 4->1, as the sample main builds it. */
    private Graph sample() {
        Graph g = new Graph();
        nodes = new Node[] { g.addNode(), g.addNode(), g.addNode(), g.addNode() };
        g.addEdge(nodes[0], nodes[1]);
        g.addEdge(nodes[1], nodes[2]);
        g.addEdge(nodes[1], nodes[3]);
        g.addEdge(nodes[2], nodes[0]);
        g.addEdge(nodes[0], nodes[0]);
        g.addEdge(nodes[3], nodes[0]);
        return g;
    }

    /**
     * Counts by running the iterator to its end, so the iterator can't be used afterwards.
     */
    private static int count(Iterator iter) {
        int n = 0;
        for (; iter.hasNext(); iter.next()) n++;
        return n;
    }

    @Test
    public void aCopyThatIsChangedLeavesTheOriginal() {
        Graph g = sample();
        g.setRoot(nodes[1]);
        g.setHeader("sample");
        Graph copy = g.copy();
        assertEquals("graph2", copy.name());
        assertEquals("sample", copy.header());
        // Deleting node 1 takes its edges 1->2, 3->1, 1->1 and 4->1 with it, leaving 2->3 and
        // 2->4: two edges.
        copy.deleteNode(nodes[0]);
        assertFalse(copy.hasNode(nodes[0]));
        assertEquals(3, copy.nodeCount());
        assertEquals(2, count(copy.forAllEdges()));
        // The original keeps its four nodes and six edges, so the copy shares neither node nor
        // edge lists with it.
        assertEquals(4, g.nodeCount());
        assertEquals(6, count(g.forAllEdges()));
        assertTrue(g.hasEdge(nodes[2], nodes[0]));
    }

    @Test
    public void incomingEdgesOutDegreeAndParallelEdges() {
        Graph g = sample();
        // Node 1 has three incoming edges, from 3, from 4 and from itself.
        assertEquals(3, count(g.incomingEdges(nodes[0])));
        assertEquals(1, count(g.incomingEdges(nodes[3])));
        // A self-loop still leaves the graph simple; a second 4->1 does not.
        assertTrue(g.isSimpleDigraph());
        g.addEdge(nodes[3], nodes[0]);
        assertFalse(g.isSimpleDigraph());
        // Node 1 gets a third edge, then loses its second: two left, as nodes 2 and 4 have.
        g.addEdge(nodes[0], nodes[2]);
        // Node 1's edges are now 1->2, 1->1 and 1->3, so the second one removed is the self-loop.
        g.deleteEdge(g.getEdge(nodes[0], 2));
        assertEquals(2, g.outDegree());
    }

    @Test
    public void depthFirstSearchClassifiesEdges() {
        Graph g = sample();
        // 1->3 runs alongside the path 1->2->3, so the search reaches 3 first by the path and this
        // edge becomes forward.
        g.addEdge(nodes[0], nodes[2]);
        g.setRoot(nodes[0]);
        g.process();
        // 1->2 and 2->3 are tree edges, 3->1 goes back; 1->3 reaches a finished descendant and
        // 4->1 a node still open.
        assertEquals(Edge.TREE, g.getEdge(nodes[0], 1).edgeClass());
        // For node 1, edge 1 is 1->2, edge 2 the self-loop 1->1, which is back, and edge 3 the
        // added 1->3.
        assertEquals(Edge.BACK, g.getEdge(nodes[2], 1).edgeClass());
        assertEquals(Edge.BACK, g.getEdge(nodes[0], 2).edgeClass());
        assertEquals(Edge.FORWARD, g.getEdge(nodes[0], 3).edgeClass());
        // Node 2's tree edges are 2->3 and 2->4; node 4 is reached first from 2.
        assertEquals(2, count(g.outgoingClassEdges(nodes[1], Edge.TREE)));
        assertEquals("back", Edge.classToString(Edge.BACK));
    }

    @Test
    public void aCrossEdgeAndASearchFromEveryNode() {
        Graph g = new Graph();
        Node a = g.addNode();
        Node b = g.addNode();
        Node c = g.addNode();
        g.addEdge(c, a);
        g.addEdge(a, b);
        g.process();
        // With no root the search starts from node 1, then reaches 3 and finds 1 finished.
        assertEquals(Edge.TREE, g.getEdge(a, 1).edgeClass());
        // c->a is a cross edge: a finished in the earlier tree, and neither node is an ancestor of
        // the other.
        assertEquals(Edge.CROSS, g.getEdge(c, 1).edgeClass());
    }

    @Test
    public void toDotNamesEveryNodeAndEdge() {
        String dot = sample().toDot();
        assertTrue(dot, dot.startsWith("digraph"));
        String[] edges = { "n1 -> n2", "n2 -> n3", "n2 -> n4", "n3 -> n1", "n1 -> n1", "n4 -> n1" };
        for (int i = 0; i < edges.length; i++)
            assertTrue(dot, dot.contains(edges[i]));
        // Node 4 also appears as a statement of its own.
        assertTrue(dot, dot.contains("n4;"));
    }
}
