/*
 * Keeps a directed graph whose nodes sit in a sparse vector keyed by node number. Its edges sit in
 * a second sparse vector holding one sparse vector per node, keyed first by source node number and
 * then by edge number. Nodes and edges are added either at explicit numbers or at one above the
 * highest number in use. Removal and lookup by node go through the node's number. Lookahead
 * iterators walk all nodes, all edges, edges of chosen classes and edges into a node. A
 * depth-first search result and text or Dot renderings are built from this structure, and a main
 * method runs static tests over it.
 */
package utils.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import utils.SparseVector;

/**
 * Node numbers index both vectors, so a node's number must stay fixed while it is in the graph;
 * addNode(Node, int) is the only place here that sets it.
 */
public class Graph implements Cloneable{
    /**
     * Directed Graph ADT.
     * Graphs are represented internally as adjacency lists.
     */

    protected Node theRoot = null;
    /**
     * Cached search result, built by process or lazily by DFS; nothing here rebuilds it when nodes
     * or edges change afterwards.
     */
    protected Dfs dfs = null;
    /**
     * Printed by toString when not null, so the default empty header still yields a line holding
     * just the prefix.
     */
    protected String theHeader = "";
    /**
     * Edge number n maps to index n-1; getEdgeName falls back to "e" plus the number when this is
     * null or too short.
     */
    protected String[] edgeNames = null;


    /**
     * Slot i holds the node numbered i, or null once deleteNode clears it.
     */
    protected SparseVector nodes;
    /**
     * Slot i holds node i's adjacency list, itself a SparseVector whose slot k holds the outgoing
     * edge numbered k.
     */
    protected SparseVector edges;

    public Graph() {
      nodes = new SparseVector();
      edges = new SparseVector();
    }

    public Graph(int nodeCount) {
      // The count is passed to both vectors; no nodes are created here.
      nodes = new SparseVector(nodeCount);
      edges = new SparseVector(nodeCount);
    }

    /**
     * Builds the copy field by field through new Graph() rather than super.clone(): each node slot
     * is replaced by node.clone(), and each adjacency list by a copy holding cloned edges.
     */
    public Object clone() throws CloneNotSupportedException {

      Graph New = new Graph();
      New.nodes = nodes.copy();

      for (int i=1;i<=New.nodes.size();i++) {
        Node node = (Node)New.nodes.get(i);
        if (node!=null) New.nodes.set(i,node.clone());
      }

      New.edges = edges.copy();

      // Walks this graph's nodes, not the copy's, only to get node numbers, which the copy shares.
      for (Iterator nodeIter = forAllNodes(); nodeIter.hasNext(); ) {
         Node n = (Node)nodeIter.next();
         int i = n.nodeNumber();

         // addNode and deleteNode set a node slot and its list slot together, so each node met
         // here has a list.
         SparseVector e = (SparseVector)edges.get(i);
         SparseVector e1 = e.copy();
         New.edges.set(i,e1);
         for (int k=1;k<=e1.size();k++) {
           Edge edge = (Edge)e1.get(k);
           if (edge!=null) e1.set(k,edge.clone());
         }
      }

      // The copy's root is its own node of the same number.
      if (theRoot!=null) New.theRoot = (Node)New.nodes.get(theRoot.nodeNumber());
      New.theHeader = theHeader;

      // The search is rebuilt over the copy with process(), so a root once given to process(Node)
      // is not carried over.
      if (dfs!=null) New.process();
      // The names array is cloned, so setting an entry in one graph's array leaves the other's
      // unchanged.
      New.edgeNames = edgeNames!=null?(String[])edgeNames.clone():null;

      return New;
    }

    /**
     * Any exception from clone is printed and null is returned, so callers must check the result.
     */
    public Graph copy() {
      Graph New = null;
      try {
        New = (Graph)clone();
      } catch (Exception e) {
        System.out.println("Exeception "+ e.toString()+ " " + e.getMessage());
      }
      return New;
    }

    /**
     * Outgoing edges go first, then incoming ones found by scanning every edge; a self-loop is met
     * in the outgoing pass. The final two steps use only the node's number.
     */
    public void deleteNode(Node node) {
       for (Iterator iter1 = outgoingEdges(node); iter1.hasNext(); ) {
         Edge edge = (Edge)iter1.next();
         deleteEdge(edge);
       }
       for (Iterator iter2 = incomingEdges(node); iter2.hasNext(); ) {
         Edge edge = (Edge)iter2.next();
         deleteEdge(edge);
       }

       // Clearing both slots together keeps node and adjacency list slots filled or empty as a
       // pair.
       nodes.set(node.nodeNumber(),null);
       edges.set(node.nodeNumber(),null);
    }

    public void deleteNodes(HashSet nodeSet) {
      for (Iterator iter=nodeSet.iterator();iter.hasNext();) {
        Node n = (Node)iter.next();
        deleteNode(n);
      }
    }

    /**
     * Finds the slot from the edge's source number and its own edge number, so the Edge passed
     * must carry the number it was stored under.
     */
    public void deleteEdge(Edge edge) {
      SparseVector spV = (SparseVector)edges.get(edge.getSource().nodeNumber());
      spV.set(edge.edgeNumber(),null);
    }

    /**
     * Counts what the node vector's iterator yields rather than scanning slot by slot.
     */
    public int nodeCount() {
      int count = 0;
      for (Iterator iter = nodes.iterator();iter.hasNext(); ) {
        iter.next();
        count++;
      }
      return count;
    }

    /**
     * Returns the largest out-degree over all nodes: in test1, nodes 1 and 2 each have two
     * outgoing edges, so the result is 2. It is 0 when there are no edges.
     */
    public int outDegree() {
      int max = 0;
      for (Iterator iter=edges.iterator(); iter.hasNext(); ) {
        SparseVector outEdges = (SparseVector)iter.next();
        int count = 0;
        // Edge slots are numbered from 1 to size().
        for (int i=1; i<=outEdges.size(); i++) {
          if (outEdges.get(i)!=null) count++;
        }
        if (count>max) max = count;
      }
      return max;
    }


    public Node root() {
       return theRoot;
    }

    /**
     * The node is not checked for membership; clone and name later read its number.
     */
    public void setRoot(Node node) {
      theRoot = node;
    }

    public String header() {
      return theHeader;
    }

    public void setHeader(String h) {
      theHeader = h;
    }

    /**
     * Edge numbers are 1-based here: with names {"a","b"}, edge 2 gives "b" and edge 3 falls back
     * to "e3".
     */
    public String getEdgeName(int edgeNumber) {
      return (edgeNames!=null && edgeNumber<=edgeNames.length)?
         edgeNames[edgeNumber-1]:"e"+edgeNumber;
    }
    public String[] getEdgeNames() {
      return edgeNames;
    }

    public void setEdgeNames(String[] e) {
       edgeNames=e;
    }

    /**
     * Lookahead iterator: get pulls elements until one is non-null, and both hasNext and next call
     * it, so repeated hasNext calls do not skip nodes. remove does nothing.
     */
    class AllNodes implements Iterator {
       Iterator iter;
       Node nextNode = null;

       public AllNodes() {
         iter = nodes.iterator();
       }

       void get() {
          while ( nextNode == null && iter.hasNext() )
            nextNode = (Node)iter.next();
       }

       public boolean hasNext() {
         get();
         if ( nextNode != null ) return true;
         return false;
       }

       public Object next() throws NoSuchElementException {
         get();
         if ( nextNode == null ) throw new NoSuchElementException();
         Node n = nextNode;
         // Clearing the buffer makes the following call fetch a fresh node.
         nextNode = null;
         return n;
       }

       public void remove() {
       }

    }

    public Iterator forAllNodes() {
      return new AllNodes();
    }

    // class for iterating all edges
    class AllEdges implements Iterator {
       /**
        * Moves across adjacency lists, while outEdgeIter moves within the current one.
        */
       Iterator edgeVectorIter;
       Iterator outEdgeIter;

       Object nextElmt = null;

       /**
        * The first adjacency list is taken here, so get always has a current list to test.
        */
       public AllEdges() {
         edgeVectorIter = edges.iterator();

         // set up first outgoing edge iterator
         SparseVector outEdges = (SparseVector)edgeVectorIter.next();
         outEdgeIter = outEdges.iterator();
       }

       void get() {
          // Loops until a non-null edge is buffered or both levels are exhausted; empty adjacency
          // lists are passed over by moving straight to the next list.
          while ( nextElmt == null && (edgeVectorIter.hasNext() || outEdgeIter.hasNext()) ) {
            // if necessary and possible, set up next outgoing edge iterator
            if ( !outEdgeIter.hasNext() && edgeVectorIter.hasNext() ) {
              SparseVector outEdges = (SparseVector)edgeVectorIter.next();
              outEdgeIter = outEdges.iterator();
            }

            if ( outEdgeIter.hasNext() )
              nextElmt = outEdgeIter.next();
          }
       }

       public boolean hasNext() {
         get();
         if ( nextElmt != null ) return true;
         return false;
       }

       public Object next() throws NoSuchElementException {
         get();
         if ( nextElmt == null ) throw new NoSuchElementException();
         Object e = nextElmt;
         nextElmt = null;
         return e;
       }

       public void remove() {
       }
    }

    public Iterator forAllEdges() {
      return new AllEdges();
    }

    /**
     * Returns false once one source has two edges to the same sink, whatever their numbers; for
     * example, edges 1 and 3 from node 2 both ending at node 3. Self-loops are allowed. Nodes are
     * matched as Hashtable keys and by ArrayList.contains.
     */
    public boolean isSimpleDigraph() {

      Hashtable adjNodes = new Hashtable();

      // get iterator which iterates over adjacency lists of each node in graph
      for (Iterator nodeAdjListIt = edges.iterator(); nodeAdjListIt.hasNext(); ) {

        // get node's adjacency list and Iterator over it
        SparseVector nodeAdjList = (SparseVector)nodeAdjListIt.next();
        for (Iterator edgeIt = nodeAdjList.iterator(); edgeIt.hasNext(); ) {

          Edge e = (Edge)edgeIt.next();

          // get Arraylist of adjacent nodes of current edge's source node
          ArrayList srcAdjList = (ArrayList)adjNodes.get( e.getSource() );
          if ( srcAdjList == null ) {
            srcAdjList = new ArrayList();
            adjNodes.put( e.getSource(), srcAdjList );
          }

          // If source node is adjacent to sink node as well, we have a parallel edge
          if ( srcAdjList.contains( e.getSink() ) ) return false;

          // Add sink node to adjacency Arraylist.
          srcAdjList.add( e.getSink() );
        }
      }

      // No parallel edges, so we have simple digraph
      return true;
    }

    /**
     * Scans only From's list, matching source and sink with equals; edge numbers and classes are
     * ignored.
     */
    public boolean hasEdge(Node From, Node To) {
        SparseVector v = (SparseVector)edges.get(From.nodeNumber());

        for (Iterator iter = v.iterator(); iter.hasNext(); ) {
           Edge e = (Edge)iter.next();
           if ( e.sourceNode().equals(From) && e.sinkNode().equals(To) ) {
             return true;
           }
        }
        return false;
    }

    public boolean hasEdge(Edge e) {
        Node From = e.getSource();
        Node To = e.getSink();

        return hasEdge(From,To);
    }

    /**
     * Stores the new edge at the given number in From's list, in place of any edge already there.
     */
    public Edge setEdge(Node From, Node To, int edgeNumber) {
        Edge e = new Edge(From,To,edgeNumber);
        setEdge(e);
        return e;
    }

    /**
     * Renumbers e to edgeNumber as it stores it; no slot that e held before is cleared.
     */
    public Edge setEdge(Edge e, int edgeNumber) {
       Node From = e.getSource();
       SparseVector v = (SparseVector)edges.get(From.nodeNumber());
       v.set(edgeNumber,e);
       e.setEdgeNumber(edgeNumber);

       return e;
    }

    /**
     * Uses the number e already carries, so e should be numbered beforehand, as in test1.
     */
    public Edge setEdge(Edge e) {
       Node From = e.getSource();
       int edgeNumber = e.edgeNumber();
       SparseVector v  = (SparseVector)edges.get(From.nodeNumber());
       v.set( edgeNumber, e );
       return e;
    }

    /**
     * To is not read; the edge is found by source and number alone.
     */
    public Edge getEdge(Node From, Node To, int edgeNumber) {
        SparseVector v = (SparseVector)edges.get(From.nodeNumber());
        return (Edge)v.get(edgeNumber);
    }

    public void addEdge(Edge e) {
      // Assigns the next edge number after the highest one in use at the source node.
      Node From = e.getSource();

      // For example, with edges numbered 1 and 3 at the source, the new edge gets 4; the gap at 2
      // is not reused, and an empty list gives 1.
      int max = 0;
      SparseVector v  = (SparseVector)edges.get(From.nodeNumber());
      for (Iterator iter = v.iterator(); iter.hasNext() ; ) {
        Edge edge = (Edge)iter.next();
        if (edge.sourceNode().equals(From) && edge.edgeNumber()>max)
          max = edge.edgeNumber();
      }
      setEdge(e,max+1);
    }

    public Edge addEdge(Node From, Node To) {
      Edge e = new Edge(From,To);
      addEdge(e);
      return e;
    }

    public Edge getEdge(Node From, int edgeNumber) {
       SparseVector v = (SparseVector)edges.get(From.nodeNumber());
       return (Edge)v.get(edgeNumber);
    }

    public Iterator outgoingEdges(Node From) {
      SparseVector v = (SparseVector)edges.get(From.nodeNumber());
      return v.iterator();
    }

    /**
     * Tests the slot at the node's number, so any node object with that number counts as present.
     */
    public boolean hasNode(Node node) {
      if (nodes.get(node.nodeNumber())!=null) return true;
      return false;
    }

    /**
     * Returns 0 for an empty graph, which makes addNode(Node) start at 1.
     */
    public int maxNodeNumber() {
      int max = 0;
      Iterator iter = forAllNodes();
      while (iter.hasNext()) {
        Node n = (Node)iter.next();
        if (n.nodeNumber()>max) max = n.nodeNumber();
      }
      return max;
    }

    /**
     * Sets both slots at nodeNumber, so reusing a number in use replaces that node and gives it an
     * empty adjacency list, dropping the old outgoing edges.
     */
    public void addNode(Node node, int nodeNumber) {
       node.setNodeNumber(nodeNumber);
       nodes.set(nodeNumber, node);
       edges.set(nodeNumber,new SparseVector());
    }

    public void addNode(Node node) {
       // Node numbers start from 1, one above the highest number in use.
       int max = maxNodeNumber();
       // For example, after deleting node 4 from nodes 1 to 4, the next node gets 4 again; with
       // nodes 1, 2 and 5 it gets 6.
       addNode(node,max+1);
    }

    public Node addNode() {
      Node node = new Node();
      addNode(node);
      return node;
    }

    public Node addNode(int nodeNumber) {
      Node node = new Node();
      addNode(node,nodeNumber);
      return node;
    }

    public Node[] nodes() {
      // This method returns the node list as an array
      Node[] nodes = new Node[nodeCount()];
      int i=0;

      for (Iterator iter=forAllNodes(); iter.hasNext(); ) {
         nodes[i++]=(Node)iter.next();
      }

      return nodes;
    }

    /**
     * Filters one node's outgoing edges to those whose edgeClass appears in the Class array, with
     * the same lookahead buffer as AllNodes; an empty array yields nothing.
     */
    class OutgoingClassEdges implements Iterator {
       Iterator iter;
       int[] Class;

       Object nextElmt = null;

       public OutgoingClassEdges(Node From, int[] Class) {
         iter = outgoingEdges(From);
         this.Class = Class;
       }

       /**
        * Linear scan of the array, run once per edge examined.
        */
       boolean member(int C) {
         for (int i=0; i<Class.length; i++) {
            if (Class[i]==C) return true;
         }
         return false;
       }

       void get() {
          while ( nextElmt == null && iter.hasNext() ) {
            Edge e = (Edge)iter.next();
            if (member(e.edgeClass()))
              nextElmt = e;
          }
       }

       public boolean hasNext() {
         get();
         if ( nextElmt != null ) return true;
         return false;
       }

       public Object next() throws NoSuchElementException {
         get();
         if ( nextElmt == null ) throw new NoSuchElementException();
         Object n = nextElmt;
         nextElmt = null;
         return n;
       }

       public void remove() {
       }

    }


    public Iterator outgoingClassEdges(Node From, int Class) {
      // Wraps the single class in a one-element array.
      int[] C = {Class};
      return new OutgoingClassEdges(From,C);
    }

    public Iterator outgoingClassEdges(Node From, int[] Class) {
      return new OutgoingClassEdges(From,Class);
    }

    public void process() {
       // Replaces any cached search with a fresh one.
       dfs = new Dfs(this);
    }

    public void process(Node root) {
       dfs = new Dfs(this,root);
    }

    /**
     * Builds the search only on first use; call process again after changing the graph to refresh
     * it.
     */
    public Dfs DFS() {
       if (dfs==null) process();
       return dfs;
    }

    /**
     * When a search is already cached, it is returned unchanged and root is ignored, even if it
     * was built from another root.
     */
    public Dfs DFS(Node root) {
       if (dfs==null) process(root);
       return dfs;
    }

    /**
     * Finds edges into a node by walking every edge of the graph through forAllEdges and keeping
     * those whose sink equals the node, so a full pass costs time in the total edge count.
     */
    class Incoming implements Iterator {
       Iterator iter;
       Node node = null;
       Edge nextEdge = null;

       public Incoming(Node n) {
         node = n;
         iter = forAllEdges();
       }

       void get() {
          while ( nextEdge == null && iter.hasNext() ) {
            Edge e = (Edge)iter.next();
            if (e.getSink().equals(node)) nextEdge = e;
          }
       }

       public boolean hasNext() {
         get();
         if ( nextEdge != null ) return true;
         return false;
       }

       public Object next() throws NoSuchElementException {
         get();
         if ( nextEdge == null ) throw new NoSuchElementException();
         Edge e = nextEdge;
         nextEdge = null;
         return e;
       }

       public void remove() {
       }
    }

    public Iterator incomingEdges(Node To) {
      return new Incoming(To);
    }

    /**
     * Writes header and root lines, then one line per node listing its outgoing edges. With
     * complete set, each edge shows as name:sink/class; for example, unnamed edge 2 from node 2 to
     * node 4 starts with e2:4/. Otherwise only the sink number appears.
     */
    public String toString(String prefix, boolean complete) {
      String p="";

      if (header()!=null) p = p + prefix+header()+"\n";
      if (root()!=null)  p = p + prefix+"root="+root().nodeNumber()+"\n";

      for (Iterator nodeIter = forAllNodes(); nodeIter.hasNext(); ) {
         Node i = (Node)nodeIter.next();
         p = p + prefix+"["+i.toString()+"]:\n";
         for (Iterator edgeIter = outgoingEdges(i); edgeIter.hasNext(); ) {
            Edge e = (Edge)edgeIter.next();
            int n = e.edgeNumber();
            int c = e.edgeClass();
            int s = e.getSink().nodeNumber();
            String C = complete?"/"+Edge.classToString(c):"";
            String en = complete?getEdgeName(n)+":":"";
            p = p + prefix+"   "+ en + s + C + "  ";
         }
         p = p + "\n";
      }

      return p;
    }

    public String toString(String prefix) {
      return toString(prefix,true);
    }

    public String toString() {
      return toString("");
    }

    public String toDot() {
      return new Dot(this).generate();
    }

    public void print(){
      System.out.println(toString());
    }

    public String name( ) {
       // Requires a root to be set, since its number forms the name.
       return "graph"+root().nodeNumber();
    }

    public void show( String header ) {
       System.out.println("<<< "+header+" >>>");
       print();
       System.out.println("nodeCount="+nodeCount());
    }

    /**
     * Builds nodes 1 to 4 at explicit numbers with six explicitly numbered edges, then prints
     * in-edges, out-edges and out-degree for node 1. Node 1 is then deleted from a clone by
     * passing g1's own node object, and g1 is printed again afterwards.
     */
    static void test1() {
       Graph g1 = new Graph();
           g1.show("Empty graph g1.");

       Node n1 = g1.addNode(1);
       Node n2 = g1.addNode(2);
       Node n3 = g1.addNode(3);
       Node n4 = g1.addNode(4);
           g1.setEdge(new Edge(n1,n2,1));
           g1.setEdge(new Edge(n2,n3,1));
           g1.setEdge(new Edge(n2,n4,2));
           g1.setEdge(new Edge(n3,n1,1));
           g1.setEdge(new Edge(n1,n1,2));
           g1.setEdge(new Edge(n4,n1,1));

           g1.show("g1, after 4 nodes and 6 edges have been added.");

           System.out.println("-----------------------------------");
           for (Iterator iter = g1.incomingEdges(n1); iter.hasNext(); ) {
             Edge e = (Edge)iter.next();
             System.out.println("incoming edge to n1: "+e.toString());
           }

           System.out.println("-----------------------------------");
           for (Iterator iter = g1.outgoingEdges(n1); iter.hasNext(); ) {
             Edge e = (Edge)iter.next();
             System.out.println("outgoing edge from n1: "+e.toString());
           }

           System.out.println("-----------------------------------");

           System.out.println("g1.outDegree()="+g1.outDegree());

           System.out.println("-----------------------------------");

           try {
             Graph g2 = (Graph)g1.clone();
                 g2.show("g2, copy of g1.");

           System.out.println("-----------------------------------");

                 g2.deleteNode(n1);
                 g2.show("g2, copy of g1, after node 1 has been deleted.");
             boolean b4 = g2.hasNode(n1);
             System.out.println("g2.hasNode(n1)="+b4);
           System.out.println("-----------------------------------");

                 g1.show("g1 after node 1 has been deleted from g2.");

           System.out.println("-----------------------------------");
           }
           catch (Exception e) {
             System.out.println("Exception "+e);
           }
    }

    /**
     * Same edges as test1, but the nodes get numbers 1 to 4 from addNode(Node) in the order they
     * are added.
     */
    static void test2() {
       Graph g2 = new Graph();

           System.out.println("-----------------------------------");

       Node n1 = new Node();
       Node n2 = new Node();
       Node n3 = new Node();
       Node n4 = new Node();
           g2.addNode(n1);
           g2.addNode(n2);
           g2.addNode(n3);
           g2.addNode(n4);

           g2.show("g2, after 4 nodes have been added.");

           g2.setEdge(new Edge(n1,n2,1));
           g2.setEdge(new Edge(n2,n3,1));
           g2.setEdge(new Edge(n2,n4,2));
           g2.setEdge(new Edge(n3,n1,1));
           g2.setEdge(new Edge(n1,n1,2));
           g2.setEdge(new Edge(n4,n1,1));

           g2.show("g2, after 6 edges have been added.");
    }

    /**
     * Lets addEdge number the edges: node 1's edge to node 2 gets 1 and its self-loop gets 2, and
     * node 2's edges to nodes 3 and 4 get 1 and 2.
     */
    static void test3() {
       Graph g3 = new Graph();

       Node n1 = new Node();
       Node n2 = new Node();
       Node n3 = new Node();
       Node n4 = new Node();
           g3.addNode(n1);
           g3.addNode(n2);
           g3.addNode(n3);
           g3.addNode(n4);

           g3.addEdge(new Edge(n1,n2));
           g3.addEdge(new Edge(n2,n3));
           g3.addEdge(new Edge(n2,n4));
           g3.addEdge(new Edge(n3,n1));
           g3.addEdge(new Edge(n1,n1));
           g3.addEdge(new Edge(n4,n1));

           g3.show("g3, after 4 nodes and 6 edges have been added.");
    }

    /**
     * Like test3 but with arrays, then removes one edge by passing the same Edge object that
     * addEdge numbered.
     */
    static void test4() {
       Graph g4 = new Graph();

       Node nodes[] = { new Node(), new Node(), new Node(), new Node() };
           for (int i=0; i<nodes.length; i++)
             g4.addNode(nodes[i]);

       Edge edges[] = {
         new Edge(nodes[0],nodes[1]),
         new Edge(nodes[1],nodes[2]),
         new Edge(nodes[1],nodes[3]),
         new Edge(nodes[2],nodes[0]),
         new Edge(nodes[0],nodes[0]),
         new Edge(nodes[3],nodes[0]),
       };

           for (int i=0; i<edges.length; i++)
             g4.addEdge(edges[i]);

           g4.show("g4, after 4 nodes and 6 edges have been added.");

           g4.deleteEdge(edges[3]); // 3->1
           g4.show("g4, after edge 3->1 has been deleted");
    }


    public static void main(String[] args) {
           System.out.println("-----------------------------------");
           test1();
           System.out.println("-----------------------------------");
           test2();
           System.out.println("-----------------------------------");
           test3();
           System.out.println("-----------------------------------");
           test4();
           System.out.println("-----------------------------------");
    }


}
