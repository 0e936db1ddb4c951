package utils.controlflowgraph;

/**
 * Checks the graphs' invariants: a false condition throws.
 */
public class Assert {

    public static void isTrue(boolean condition) {
        isTrue(condition, "assertion failed");
    }

    public static void isTrue(boolean condition, String message) {
        // Unchecked, so callers need not declare it; the message is the only detail.
        if (!condition)
            throw new RuntimeException(message);
    }
}
