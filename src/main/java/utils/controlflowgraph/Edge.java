package utils.controlflowgraph;

/**
 * A call edge of a ProgramCFG, as CallGenerator.addPhantomCall receives it.
 */
public class Edge {
}
