/*
 * Computes each block's dominance frontier, or post-dominance frontier when reverse is set, by
 * recursing down the dominator tree from the source (post-dominator tree from the sink). Children
 * are finished before their parent. A block's frontier gathers its children's frontier blocks and
 * its successors (predecessors when reversed) whose immediate dominator is not this block.
 */
package utils.controlflowgraph;

import java.util.Iterator;
import java.util.LinkedList;

public class DominanceFrontier {
	
	// computes the (post-)dominance frontier of every block, starting at the source or sink
	public static void buildFrontier (MethodCFG graph,
                                      boolean reverse) {
		if (!reverse)
			calcFrontier(graph.source(), graph, reverse);
		else
			calcFrontier(graph.sink(), graph, reverse);
	}
	
	private static LinkedList calcFrontier (	BasicBlock block, 
                                                MethodCFG graph,
                                                boolean reverse) {
		Iterator iter = null;
		// Slots are indexed by pre-order index, so duplicates collapse into one slot and the
		// result comes out in pre-order. Blocks with index -1 are left out.
		BasicBlock[] local = new BasicBlock[graph.size()];
		if (!reverse) iter = block.getDomChildren().iterator();
		else iter = block.getPDomChildren().iterator();
		while (iter.hasNext()) {
			BasicBlock child = (BasicBlock) iter.next();
			LinkedList df = calcFrontier(child, graph, reverse);
			Iterator iter2 = df.iterator();
			while (iter2.hasNext()) {
				BasicBlock dfChild = (BasicBlock) iter2.next();
				if (!reverse) {
					if (block != dfChild.getDominator()) {
						int j = graph.getPreOrderIndex(dfChild);
						if (j >= 0) local[j] = dfChild;
					}
				} else {
					if (block != dfChild.getPostDominator()) {
						int j = graph.getPreOrderIndex(dfChild);
						if (j >= 0) local[j] = dfChild;
					}	
				}
			}
		}
		// This is the local part of the frontier, taken from the graph edges.
		Iterator iter2 = null;
		if (reverse) iter2 = graph.getPreds(block).iterator();
		else iter2 = graph.getSuccs(block).iterator();
		while (iter2.hasNext()) {
			BasicBlock b = (BasicBlock) iter2.next();
			if (!reverse) {
				if (block != b.getDominator()) {
					int j = graph.getPreOrderIndex(b);
					if (j >= 0) local[j] = b;
				}
			} else {
				if (block != b.getPostDominator()) {
					int j = graph.getPreOrderIndex(b);
					if (j >= 0) local[j] = b;
				}	
			}
		}
		LinkedList theFrontier = new LinkedList();
		for (int i = 0; i < local.length; i++) {
			if (local[i] != null) theFrontier.add( local[i]);
		}
		if (!reverse) {
			// Clearing first makes a second run replace the earlier frontier instead of adding to
			// it.
			block.getDomFrontier().clear();
			block.getDomFrontier().addAll(theFrontier);
		} else {
			block.getPDomFrontier().clear();
			block.getPDomFrontier().addAll(theFrontier);
		}
		return theFrontier;
	}
}
