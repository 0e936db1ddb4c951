package sample.beta;

import sample.alpha.Branches;

/**
 * Test data for the metrics: array and scalar fields and locals, a method of known operators
 * and operands, and a call into sample.alpha.
 */
public class Tables {

    /**
     * Three fields of array and scalar types; the Munson figures in StatBoundTest count their
     * types.
     */
    int[] values;
    int[][] grid;
    int count;

    public int add(int a, int b) {
        int c = a + b;
        return c;
    }

    public int pick(Branches branches, int[][] rows) {
        return branches.classify(rows[0][0]);
    }
}
