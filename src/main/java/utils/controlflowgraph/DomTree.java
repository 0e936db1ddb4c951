package utils.controlflowgraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds the dominator tree of a MethodCFG from its source, or the post-dominator tree from its
 * sink, with the iterative algorithm of Cooper, Harvey and Kennedy.
 */
public class DomTree {

    /**
     * Records with setDominator (setPostDominator if reverse) the immediate (post-)dominator of
     * every block reached from the root; the root's own, and that of a block never reached, is
     * null. A block that removeUnreachable took out is in no list, so it gets none, and only the
     * graph's nodes are set.
     */
    public static void buildTrees(MethodCFG graph, boolean reverse) {
        // When reversed, the tree grows from the sink along predecessor edges.
        BasicBlock root = reverse ? graph.sink() : graph.source();
        // Blocks in post-order of a walk from the root, with their positions in it.
        ArrayList order = new ArrayList();
        HashMap position = new HashMap();
        // Blocks not reached from the root get no position and stay out of order.
        walk(graph, root, reverse, order, position);

        HashMap idom = new HashMap();
        // The root is its own dominator during the iteration; intersect climbs until it reaches
        // it.
        idom.put(root, root);
        boolean changed = true;
        while (changed) {
            changed = false;
            // Reverse post-order, the root (last in post-order) left out.
            for (int i = order.size() - 2; i >= 0; i--) {
                BasicBlock block = (BasicBlock) order.get(i);
                BasicBlock newIdom = null;
                Iterator preds = (reverse ? graph.getSuccs(block) : graph.getPreds(block)).iterator();
                while (preds.hasNext()) {
                    BasicBlock pred = (BasicBlock) preds.next();
                    // A predecessor with no dominator yet is skipped, whether it is not yet
                    // processed or not reached from the root.
                    if (idom.get(pred) == null) continue;
                    newIdom = (newIdom == null) ? pred : intersect(pred, newIdom, idom, position);
                }
                // Repeats until a full pass changes nothing.
                if (newIdom != idom.get(block)) {
                    idom.put(block, newIdom);
                    changed = true;
                }
            }
        }
        // Reset only after the loop, which needs the root to map to itself.
        idom.put(root, null);

        Iterator blocks = graph.nodes().iterator();
        while (blocks.hasNext()) {
            // A block missing from idom gets null.
            BasicBlock block = (BasicBlock) blocks.next();
            if (reverse)
                block.setPostDominator((BasicBlock) idom.get(block));
            else
                block.setDominator((BasicBlock) idom.get(block));
        }
    }

    private static void walk(MethodCFG graph, BasicBlock block, boolean reverse,
                             ArrayList order, HashMap position) {
        // Marked before the recursion so a cycle back to it does not walk it again.
        position.put(block, null);
        Iterator next = (reverse ? graph.getPreds(block) : graph.getSuccs(block)).iterator();
        while (next.hasNext()) {
            BasicBlock b = (BasicBlock) next.next();
            if (!position.containsKey(b))
                walk(graph, b, reverse, order, position);
        }
        // Numbered after its successors, so the root ends highest and a dominator's number exceeds
        // those of the blocks it dominates.
        position.put(block, new Integer(order.size()));
        order.add(block);
    }

    /**
     * The nearest common dominator of two blocks, found by climbing from whichever lies earlier
     * in post-order.
     */
    private static BasicBlock intersect(BasicBlock b1, BasicBlock b2, HashMap idom, HashMap position) {
        while (b1 != b2) {
            // The block with the lower post-order number is the deeper one, so it climbs first.
            while (((Integer) position.get(b1)).intValue() < ((Integer) position.get(b2)).intValue())
                b1 = (BasicBlock) idom.get(b1);
            while (((Integer) position.get(b2)).intValue() < ((Integer) position.get(b1)).intValue())
                b2 = (BasicBlock) idom.get(b2);
        }
        return b1;
    }
}
