/*
 * Tests four small utilities: ClassFileCollection reading back a jar built by SampleJar, Time's
 * printout of nested timing events, TempDir removing a directory tree, and MethodNode recording
 * calls. Each test builds its own objects, so they share no state. The timing test swaps
 * System.out for a buffer and restores it in a finally block, so a failing call can't leave later
 * tests writing into the buffer.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import org.junit.Test;

import sample.SampleJar;

public class UtilsTest {

    @Test
    public void aJarIsReadBackClassByClass() throws Exception {
        ClassFileCollection cfc = new ClassFileCollection(
            SampleJar.make("sample.jar", new String[] { "sample.beta.Tables", "sample.alpha.Branches" }));
        // The names are expected in the order given to SampleJar.make, not sorted: Tables comes
        // before Branches.
        Iterator classes = cfc.classes();
        assertEquals("sample.beta.Tables", classes.next());
        assertEquals("sample.alpha.Branches", classes.next());
        assertFalse(classes.hasNext());
        assertEquals("sample.alpha.Branches", cfc.getClass("sample.alpha.Branches").getClassName());
        // Only IOException is caught, so a missing class reported any other way fails the test,
        // and a normal return reaches fail.
        try {
            cfc.getClass("sample.flow.Flow");
            fail("a class the jar does not hold");
        } catch (IOException expected) {
        }
    }

    @Test
    public void nestedTimeEventsPrintIndented() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // STOP takes no name, so it closes the most recent START; the inner event therefore
            // prints first, indented three spaces, and the outer one prints after it with no
            // indent.
            Time.START("outer");
            Time.START("inner");
            Time.STOP();
            Time.STOP();
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertTrue(lines[0], lines[0].startsWith("   inner TIME="));
        assertTrue(lines[1], lines[1].startsWith("outer TIME="));
    }

    @Test
    public void aTempDirIsDeletedWithItsFiles() throws Exception {
        TempDir dir = new TempDir("utilstest");
        File path = dir.getFile();
        File sub = new File(path, "sub");
        // A subdirectory holding a file makes delete remove contents before their directory; a
        // delete of the top directory alone would fail on a non-empty directory.
        assertTrue(sub.mkdir());
        new FileOutputStream(new File(sub, "f.txt")).close();
        dir.delete();
        assertFalse(path.exists());
        // After delete the TempDir also forgets its path.
        assertNull(dir.getPath());
    }

    @Test
    public void aMethodNodeRecordsCallsButNotToItself() {
        MethodNode caller = new MethodNode("C1", "M1", "(I)");
        MethodNode callee = new MethodNode("C2", "M2", "(D)", true);
        // A node's edge to itself is not recorded, so only the edge to callee counts: one edge.
        caller.addEdge(caller);
        caller.addEdge(callee);
        assertEquals(1, caller.numEdges());
        assertEquals(callee, caller.connectedTo().next());
        assertEquals("C2", callee.getClassName());
        assertEquals("M2", callee.getMethodName());
        assertEquals("(D)", callee.getMethodSignature());
    }
}
