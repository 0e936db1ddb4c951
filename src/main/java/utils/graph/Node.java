package utils.graph;

/**
 * A node of a Graph, known by its number.
 */
public class Node implements Cloneable {

    /**
     * This is 0 until setNodeNumber. Dfs indexes its arrays by it and Dot names nodes by it.
     */
    protected int number = 0;

    public Node() {
    }

    public int nodeNumber() {
        return number;
    }

    public void setNodeNumber(int number) {
        this.number = number;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "node " + number;
    }
}
