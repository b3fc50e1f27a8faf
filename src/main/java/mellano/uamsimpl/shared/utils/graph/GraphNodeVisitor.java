package mellano.uamsimpl.shared.utils.graph;

/**
 * This interface is used to visit each node (visitor design pattern)
 *
 */
public interface GraphNodeVisitor
{
  /**
   * DepthFirstSearch calls this once per node, after all its children have finished.
   */
  public void visit( GraphNode node );
}
