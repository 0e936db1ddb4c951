package utils;

/**
 * One entry of Time's stack: the timer of a nested event and the header it prints under.
 */
class Element {
    Time time;
    String header;

    Element(Time time, String header) {
        // Both are kept as given, nulls included.
        this.time = time;
        this.header = header;
    }
}
