package sample.gamma;

/**
 * Test data for the metrics: a method called twice from inside its class, and two overloads
 * of different bodies.
 */
public class Calls {

    public int value() {
        return 1;
    }

    public int twice() {
        // This makes two calls to value from inside the class, which the Henry/Kafura figures
        // count.
        return value() + value();
    }

    public int scale(int x) {
        return x * 2;
    }

    public int scale(int x, int y) {
        if (x > y) return x;
        return y;
    }
}
