package utils;

/** Utility object for measuring elapsed time. */

public class Time {
    private long start_time;
    private long cumulative_time = 0;

    public void start() {
        start_time = System.currentTimeMillis();
    }

    public void stop() {
        // Adds to the running total, so repeated start/stop pairs accumulate; stop() without
        // start() measures from the epoch.
        cumulative_time += System.currentTimeMillis() - start_time;
    }

    public double get() {
        // Converts milliseconds to seconds, e.g. 1500 ms gives 1.5.
        return cumulative_time / 1000.0;
    }

    public String toString() {
        return new StringBuffer().append(get()).append(" ").toString();
    }
	
	/****************************************************************************
	  *
	  *         Static methods to facilitate use.
	  *
	  ****************************************************************************/
	
	/** Stack consists of elements [Time,header], where the latter is
	  * used to identify a printout. */	
	private static Element[] stack = new Element[100]; // supporting up to 100 nested levels!
	private static int top = -1; // empty

	/** Start a new timing event identified by short-description header.
  	  * IMPORTANT: must call Time.STOP() before using START() again. */
	static public void START(String header) {
		// A 101st nested START() overflows the array and throws ArrayIndexOutOfBoundsException.
		stack[++top] = new Element(new Time(), header);
		stack[top].time.start();
	}
	
	/** Stop current timing event. */
	static public void STOP() {
		String indent = "";
		// Three spaces per enclosing level; the outermost event gets no indent.
		for (int i = 0; i < top; i++) {
			indent = new StringBuffer().append(indent).append("   ").toString(); 
		}
		// STOP() with no open event indexes -1 and throws.
		stack[top].time.stop();
		System.out.println(new StringBuffer().append(indent).append(stack[top].header)
							  .append(" TIME=").append(stack[top].time.toString()).toString());
		top--;
	}
}
