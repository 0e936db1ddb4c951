package sample.alpha;

/**
 * Test data for the metrics: two ifs and a three-case switch in classify, two flat ifs in flat,
 * the same two ifs nested in nested.
 */
public class Branches {

    /**
     * Five decisions: two ifs and three switch targets, with the default not counted.
     */
    public int classify(int x) {
        if (x > 10) return 2;
        if (x > 5) return 1;
        switch (x) {
            case 0: return 7;
            case 1: return 8;
            case 2: return 9;
            default: return 0;
        }
    }

    public int flat(int x) {
        int r = 0;
        if (x > 1) r = 1;
        if (x > 2) r = 2;
        return r;
    }

    /**
     * Same two decisions as flat, but the inner if lies in the outer one's range, which raises its
     * nesting complexity.
     */
    public int nested(int x) {
        int r = 0;
        if (x > 1) {
            r = 1;
            if (x > 2) r = 2;
        }
        return r;
    }
}
