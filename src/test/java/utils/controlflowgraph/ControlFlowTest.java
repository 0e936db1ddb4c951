/*
 * Builds control-flow graphs for the methods of sample.flow.Flow, taken from a jar that SampleJar
 * writes, and checks their blocks, dominator and post-dominator trees, dominance frontiers, DOT
 * output, regenerated bytecode, the copy into utils.graph.Graph and the live variables of
 * InterferenceGraph. method() reads the class and wraps one method in a MethodGen, block() finds a
 * block by the bytecode position of its first instruction, and stdout() captures what a call
 * prints. One test instead builds a method by hand to get blocks that nothing reaches.
 */
package utils.controlflowgraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.ICONST;
import org.apache.bcel.generic.IFNE;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;
import org.junit.Test;

import sample.SampleJar;
import utils.ClassFileCollection;

/**
 * The CFGs of sample.flow.Flow's methods; blocks are named by the position of their first
 * instruction.
 */
public class ControlFlowTest {

    /**
     * The returned string is the jar that ClassFileCollection and DotGraph.main are given.
     */
    private static String flowJar() throws Exception {
        return SampleJar.make("flow.jar", new String[] { "sample.flow.Flow" });
    }

    private static MethodGen method(String name) throws Exception {
        JavaClass jc = new ClassFileCollection(flowJar()).getClass("sample.flow.Flow");
        Method[] methods = jc.getMethods();
        // The loop has no bound: a name that Flow lacks runs off the end of the array and the test
        // fails with an exception. The first method with that name is taken, which is enough
        // because Flow has no overloads.
        for (int i = 0; ; i++)
            if (methods[i].getName().equals(name))
                return new MethodGen(methods[i], jc.getClassName(), new ConstantPoolGen(jc.getConstantPool()));
    }

    private static BasicBlock block(MethodCFG cfg, int position) {
        // There is no end test either, so every position a test asks for must be the first
        // instruction of some block.
        for (Iterator iter = cfg.basicBlockIterator(); ; ) {
            BasicBlock b = (BasicBlock) iter.next();
            if (b.getIH().getPosition() == position) return b;
        }
    }

    private static String stdout(Runnable run) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void dotGraphWritesTheBlocksAndEdgesOfALoop() throws Throwable {
        // Deleting any earlier output means the file read below can only hold what this run wrote.
        File dot = new File("target/loop.dot");
        dot.delete();
        // The arguments are the jar, the class, the method's name, its descriptor and the output
        // path.
        DotGraph.main(new String[] { flowJar(), "sample.flow.Flow", "loop", "(I)I", dot.getPath() });
        String text = new String(Files.readAllBytes(dot.toPath()));
        // init, the test, the body and the exit: the test branches to the exit and the body,
        // and the body goes back to the test.
        assertEquals(4, text.split("shape=box").length - 1);
        String[] edges = { "block1 -> block2;", "block2 -> block4;", "block2 -> block3;", "block3 -> block2;" };
        for (int i = 0; i < edges.length; i++)
            assertTrue(text, text.contains(edges[i]));
        // Four arrows in all, so the four edges listed are the only ones written.
        assertEquals(4, text.split("->").length - 1);
    }

    @Test
    public void dominatorsAndFrontiersOfADiamond() throws Exception {
        // 0: if x <= 0 goto 9; 4: r = 1, goto 11; 9: r = 2; 11: return r
        MethodCFG cfg = new MethodCFG(method("diamond"));
        // Positions come from diamond's bytecode as laid out in the comment above.
        BasicBlock test = block(cfg, 0), then = block(cfg, 4), other = block(cfg, 9), join = block(cfg, 11);
        assertSame(cfg.source(), test.getDominator());
        assertSame(test, then.getDominator());
        assertSame(test, other.getDominator());
        assertSame(test, join.getDominator());
        // Every path to the return goes through the join block, so the sink's immediate dominator
        // is join.
        assertSame(join, cfg.sink().getDominator());
        assertSame(join, test.getPostDominator());
        assertSame(join, then.getPostDominator());
        assertSame(cfg.sink(), join.getPostDominator());
        // then dominates a predecessor of join but not join itself, which puts join in then's
        // frontier, and nothing else is.
        assertEquals(1, then.getDomFrontier().size());
        assertSame(join, then.getDomFrontier().get(0));
        // join dominates its only successor, the sink, so its frontier is empty.
        assertTrue(join.getDomFrontier().isEmpty());
        // The test block branches both to other and to then, which other does not post-dominate,
        // so test is in other's post-dominance frontier.
        assertSame(test, other.getPDomFrontier().get(0));
        assertTrue(test.dominates(join));
        // The path through other bypasses then, so then does not dominate join.
        assertFalse(then.dominates(join));
        assertTrue(join.postDominates(test));
        assertFalse(then.postDominates(test));
        // The walk for reverse roots starts at the source, which has successors.
        assertEquals(java.util.Collections.singletonList(cfg.source()), cfg.roots());
        assertEquals(java.util.Collections.singletonList(cfg.sink()), cfg.reverseRoots());
    }

    @Test
    public void dominatorsAndFrontiersOfALoop() throws Exception {
        // 0: s = 0, i = 0; 4: if i >= n goto 19; 9: s += i, i++, goto 4; 19: return s
        MethodCFG cfg = new MethodCFG(method("loop"));
        BasicBlock header = block(cfg, 4), body = block(cfg, 9), exit = block(cfg, 19);
        assertSame(header, body.getDominator());
        assertSame(header, exit.getDominator());
        // The body's only exit is the jump back to the header, so the header post-dominates it.
        assertSame(header, body.getPostDominator());
        assertSame(exit, header.getPostDominator());
        assertSame(header, body.getDomFrontier().get(0));
        // The header is in its own frontier: it dominates the body, whose back edge returns to the
        // header, and a block never strictly dominates itself.
        assertSame(header, header.getDomFrontier().get(0));
        assertSame(header, body.getPDomFrontier().get(0));
        assertTrue(header.dominates(body));
        assertFalse(body.dominates(header));
    }

    @Test
    public void anUnreachableBlockIsLeftOutOfTheTrees() {
        // 0: return 0; then a block that loops on itself (2) and one that returns (6), which
        // nothing reaches; removing them takes the returning one out of the sink's predecessors.
        InstructionList il = new InstructionList();
        // Each constant and ireturn takes one byte and ifne three, so the instructions sit at 0,
        // 1, 2, 3, 6 and 7, giving blocks at 0, 2 and 6.
        il.append(new ICONST(0));
        il.append(InstructionConst.IRETURN);
        InstructionHandle dead = il.append(new ICONST(1));
        // The branch target is the block's own first instruction, so the block at 2 loops on
        // itself.
        il.append(new IFNE(dead));
        il.append(new ICONST(2));
        il.append(InstructionConst.IRETURN);
        // Positions must be set before the graph is built, since block() looks blocks up by
        // position.
        il.setPositions();
        MethodCFG cfg = new MethodCFG(new MethodGen(Const.ACC_STATIC, Type.INT, Type.NO_ARGS, null,
                                                    "dead", "Dead", il, new ConstantPoolGen()));
        BasicBlock live = block(cfg, 0), deadReturn = block(cfg, 6);
        // block() still finds the block at 6 through basicBlockIterator, so that iterator keeps
        // blocks that have been taken out of the graph.
        assertFalse(cfg.hasNode(deadReturn));
        assertFalse(cfg.getPreds(cfg.sink()).contains(deadReturn));
        // Unreachable blocks get no place in either tree: no dominator and no post-dominator.
        assertNull(deadReturn.getPostDominator());
        assertNull(block(cfg, 2).getDominator());
        // With the returning dead block gone, live is the sink's only post-dominator child.
        assertEquals(1, cfg.sink().getPDomChildren().size());
        assertSame(cfg.sink(), live.getPostDominator());
        assertSame(live, cfg.sink().getDominator());
    }

    @Test
    public void aMethodWithNoCodeRunsSourceToInitToSink() throws Exception {
        // none is abstract, so its MethodGen has no instructions.
        MethodCFG cfg = new MethodCFG(method("none"));
        assertTrue(cfg.hasEdge(cfg.source(), cfg.init()));
        assertTrue(cfg.hasEdge(cfg.init(), cfg.sink()));
        // No basic blocks: source, init and sink are the only nodes.
        assertFalse(cfg.basicBlockIterator().hasNext());
        assertEquals(0, cfg.instructionList().getLength());
        assertFalse(cfg.toDot().contains("block"));
    }

    @Test
    public void instructionListGivesBackTheMethodsInstructions() throws Exception {
        String[] names = { "diamond", "loop", "choose", "parse" };
        for (int i = 0; i < names.length; i++) {
            MethodGen mg = method(names[i]);
            // The original bytecode is taken before the graph is built, to compare with what
            // instructionList regenerates.
            byte[] code = mg.getInstructionList().getByteCode();
            final MethodCFG cfg = new MethodCFG(mg);
            // A one-element array lets the anonymous Runnable hand its result out, since it can
            // capture only final locals.
            final InstructionList[] il = new InstructionList[1];
            // It prints only when an exception handler's bounds were not laid out again.
            String printed = stdout(new Runnable() {
                public void run() {
                    il[0] = cfg.instructionList();
                }
            });
            assertEquals("", printed);
            // Byte-for-byte equality covers parse's exception handler as well as the branches of
            // diamond, loop and choose.
            assertArrayEquals(names[i], code, il[0].getByteCode());
        }
    }

    @Test
    public void graphCopiesTheBlocksAndEdgesWithoutSourceAndSink() throws Exception {
        final MethodCFG cfg = new MethodCFG(method("diamond"));
        final utils.graph.Graph[] g = new utils.graph.Graph[1];
        String printed = stdout(new Runnable() {
            public void run() {
                g[0] = cfg.graph();
            }
        });
        assertTrue(printed, printed.endsWith(" is the root\n"));
        // Four nodes for the four blocks, source and sink dropped; node numbering starts at 1, and
        // the root is node 1.
        assertEquals(4, g[0].nodeCount());
        assertEquals(1, g[0].root().nodeNumber());
        // nodes()[0] branches to [1] and [2], [2] reaches [3], and the two branch nodes are not
        // linked to each other.
        assertTrue(g[0].hasEdge(g[0].nodes()[0], g[0].nodes()[1]));
        assertTrue(g[0].hasEdge(g[0].nodes()[0], g[0].nodes()[2]));
        assertTrue(g[0].hasEdge(g[0].nodes()[2], g[0].nodes()[3]));
        assertFalse(g[0].hasEdge(g[0].nodes()[1], g[0].nodes()[2]));
    }

    @Test
    public void interferenceGraphFindsTheLiveVariablesOfALoop() throws Exception {
        // n (1) is a parameter; s (2) and i (3) are defined and used; this (0) is never read.
        InterferenceGraph graph = new InterferenceGraph(new MethodCFG(method("loop")));
        // Slot numbers go into a set, so the order of getVars doesn't matter; only which slots
        // appear.
        HashSet slots = new HashSet();
        ArrayList vars = graph.getVars();
        for (int i = 0; i < vars.size(); i++)
            slots.add(new Integer(((LiveVariable) vars.get(i)).getVarNum()));
        // Three variables in slots 1, 2 and 3; slot 0, this, is never read, so it is left out.
        assertEquals(3, vars.size());
        assertEquals(new HashSet(java.util.Arrays.asList(new Integer[] { new Integer(1), new Integer(2), new Integer(3) })), slots);
    }

    @Test
    public void interferenceGraphMainRunsOverEveryMethodOfAJar() throws Exception {
        final String jar = flowJar();
        String printed = stdout(new Runnable() {
            public void run() {
                try {
                    InterferenceGraph.main(new String[] { jar });
                } catch (Exception e) {
                    // Runnable.run can't throw a checked exception, so it is wrapped and still
                    // fails the test.
                    throw new RuntimeException(e);
                }
            }
        });
        // Even the abstract method is named, with its descriptor, although no result is printed
        // for it.
        assertTrue(printed, printed.contains("sample.flow.Flow.none()I"));
        // Every method but the abstract one.
        assertEquals(5, printed.split("Final result for local variables:").length - 1);
        // Some method uses local slot 3, as loop's i does.
        assertTrue(printed, printed.contains("***Local variable***3"));
    }
}
