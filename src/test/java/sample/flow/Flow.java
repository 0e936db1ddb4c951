package sample.flow;

/**
 * Test data for the control-flow graphs: an if/else, a loop, a switch, a try/catch, and an
 * abstract method with no code.
 */
public abstract class Flow {

    public int diamond(int x) {
        int r;
        if (x > 0) r = 1;
        else r = 2;
        return r;
    }

    public int loop(int n) {
        int s = 0;
        // The loop's back edge gives the header a place in its own dominance frontier.
        for (int i = 0; i < n; i++) s += i;
        return s;
    }

    public int choose(int k) {
        switch (k) {
            case 1: return 10;
            case 7: return 70;
            default: return 0;
        }
    }

    public int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * This method has no code. Its CFG runs source, init, sink, and the interference graph prints
     * nothing for it.
     */
    public abstract int none();
}
