package utils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/*************************************************************************
 *
 * Purpose: Representation of a method for call map analysis.
 *
 ***************************************************************************/

public class MethodNode extends MethodID implements Comparable, Serializable {

    // alone MethodIDs, MethodNodes keep track of a list of the methods it calls
    private String my_method, my_class, my_methSig, my_newName;
    /**
     * Holds the MethodNodes this method calls, in insertion order; a callee added twice appears
     * twice.
     */
    private LinkedList my_edges;

    // turn on debugging mode for toString()
    private boolean my_debug = false;

    /**
     * Builds a node that is not static.
     */
    public MethodNode(String classFrom, String method, String methodSignature ) {
        this(classFrom, method, methodSignature, false );
    }

    public MethodNode(String classFrom, String method, String methodSignature,
	  boolean Static ) {
        // MethodID takes the method name first and the class third, unlike this constructor's
        // order.
        super(method, methodSignature, classFrom, Static );
	my_method = method;
	my_class = classFrom;
	my_methSig = methodSignature;
	my_newName = "";
	my_edges = new LinkedList();
    }

    public String getMethodName() {
        return this.name;
    }

    public String getClassName() {
	return super.getClassName();
    }
	
    public String getMethodSignature() {
        return this.signature;
    }

    public String getNewName() {
	return my_newName;
    }
	    
    public void setNewName( String name ) {
	my_newName = name;
    }

    public void setDebug( boolean onOrOff ) {
	my_debug = onOrOff;
    }

    /**
     * A call to itself is not recorded, so numEdges() never counts recursion; equality is whatever
     * equals() decides for these nodes.
     */
    public void addEdge( MethodNode node ) {
	// don't add edge if it is to itself
	if ( !equals( node ) )
	    my_edges.add( node );
    }
	    
    /**
     * Removes only the first matching edge and returns false if none matched.
     */
    public boolean removeEdge( MethodNode node ) {
	return my_edges.remove( node );
    }

    // returns an Iterator of the methods that are called by this node
    public Iterator connectedTo() {
        return my_edges.iterator();
    }

    public int numEdges() {
        return my_edges.size();
    }

    /**
     * Orders by signature first, then by method name; the class is ignored, so "C1.M1(I)" and
     * "C2.M1(I)" compare as 0. Throws ClassCastException for anything other than a MethodNode.
     */
    public int compareTo( Object obj ) {
	MethodNode tmp = (MethodNode)obj;
	if ( my_methSig.equals(tmp.my_methSig) )
	    return my_method.compareTo( tmp.my_method );
	else
	    return my_methSig.compareTo( tmp.my_methSig );
    }
		

    /**********************************************************************
     *
     * Purpose: To represent the node in a custom string format
     * Parameters: None
     * Return: String representation of the node
     *     format: className.methodName[sig]
     *              edges: [dest1, dest2, ..., destEndge]
     */

    public String toString() {
	// The debug form adds the edge list, and each edge is printed with its own toString().
	if ( my_debug )
	    return debugString();
	else
	    return new StringBuffer().append(my_class).append(".")
	                             .append(my_method).append(my_methSig)
                                     .toString();
    }


    private String debugString() {
        return new StringBuffer().append(my_class).append(".")
                                 .append(my_method).append(my_methSig)
                     .append("\n\tedges: ").append(my_edges.toString()).append("\n")
                                 .toString();
    }


    /***********************************************************************
     *
     *                   Test Main
     *
     ***********************************************************************/

    public static void main(String[] args) {
	// Builds sample nodes only; nothing is linked, compared or printed.
	MethodNode m1 = new MethodNode("C1", "M1", "(I)");
	MethodNode m2 = new MethodNode("C1", "M2", "(D)");
	MethodNode m3 = new MethodNode("C1", "M3", "(I,I)");

	MethodNode m4 = new MethodNode("C1", "M4", "(Obj)");
	MethodNode m5 = new MethodNode("C2", "M1", "(I)"); 
	MethodNode m6 = new MethodNode("C2", "M2", "(I)"); 

	MethodNode m7 = new MethodNode("C2", "M4", "(Obj)");    
	MethodNode m8 = new MethodNode("C3", "M1", "(Obj)"); 
	MethodNode m9 = new MethodNode("C3", "M2", "(I)"); 

	MethodNode m10 = new MethodNode("C3", "M4", "(Obj)");

	
	// Same class, name and signature as m1, so compareTo() between them gives 0.
	MethodNode m11 = new MethodNode("C1", "M1", "(I)"); 

    }

}
