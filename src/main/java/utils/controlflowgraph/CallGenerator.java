/*
 * Abstract hook that adds a phantom call from a caller's graph at an edge to a callee's graph
 * within a program graph.
 */
package utils.controlflowgraph;

public abstract class CallGenerator {
    public abstract void addPhantomCall(ProgramCFG program, MethodCFG caller, Edge edge, MethodCFG callee);
}
