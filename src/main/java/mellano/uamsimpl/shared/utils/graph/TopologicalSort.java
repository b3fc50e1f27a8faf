package mellano.uamsimpl.shared.utils.graph;

import java.util.Arrays;

/**
 * This class is to sort the nodes using the finish time. Before calling this
 * it is required to run some algorithm like DFS to finsh and set the find time.
 *
 */

public class TopologicalSort
{
  public static void sort( GraphNode[] nodes )
  {
    // Sorts in place by ascending finished stamp, which a prior DFS run must have set.
    Arrays.sort( nodes );
  }
}
