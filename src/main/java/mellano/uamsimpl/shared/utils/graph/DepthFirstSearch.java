package mellano.uamsimpl.shared.utils.graph;

import java.util.Enumeration;

/**
 * This class runs depth first search algorithm that also detect cycles. It is based on standard DFS
 * algorithm, except that while visiting a node it check if it has already visited. To do this it uses colors i.e.
 * a node which is not yet visited is colored white, a node which is visited but all its neighbor is not
 * finished are colored gray and a node whose neighbor are finished are colored black.
 * 
 * It is possible to customize the DFS algorithm by providing an implementation of {@link GraphNodeVisitor}.
 * Its <code>visit</code> method is called to process the node.
 *
 */
public class DepthFirstSearch
{
  public static final String PN_PRINT_VISITED_NOTES ="uams.dfs.print";
  /**
   * Shared by all runs and never reset, so stamps keep rising across performDFS calls.
   */
  private static int timeStamp = 0;

  /**
   * Executes the DFS algorithm on the passed in tree.It assumes nodes contains element of type
   * <code>GraphNode</code> and sets the depth of the each tree node in GraphNode<code>setDepth</code>
   * method. Depth of root is supposed to be zero. The find time of visited tree is set as part of finding time
   * of each node.
   * @param nodes An array of <code>GraphNode</code> objects on which this algorithm is executed.
   * @param visitor This is used to process the node. visit method will be called on processing of each node.
   * 
   * @throws Exception when it finds the graph is cyclic
   */
  public static void performDFS( GraphNode[] nodes, GraphNodeVisitor visitor ) throws Exception
  {
    // Every node is reset to white first so colors left by an earlier run don't cause nodes to be
    // skipped.
    for ( int i = 0; i < nodes.length; ++i )
      nodes[i].setColor( GraphNode.WHITE_COLOR );

    for ( int i = 0; i < nodes.length; i++ )
    {
       GraphNode node = nodes[i];
       // Nodes already reached from an earlier root are skipped; each new root starts at depth
       // zero.
       if ( node.getColor() == GraphNode.WHITE_COLOR )
      {
         dfsVisit( node, visitor, 0 );
      }
    }
  }

  private static void dfsVisit( GraphNode node, GraphNodeVisitor visitor, int depth ) throws Exception
  {
    // The system property is read on every visit, so printing can be switched on while running.
    if ( System.getProperty( DepthFirstSearch.PN_PRINT_VISITED_NOTES, "false" ).equals( "true" ) )
    {
      System.out.println( "Visiting " + depth + " : " +node.getObject() );
    }
    node.setColor( GraphNode.GRAY_COLOR );
    node.setDepth( depth );
    // The found stamp is taken before the children and the finished stamp after, so a node's
    // interval encloses those of its descendants.
    node.setFoundTimeStamp( ++timeStamp );

    for(
      Enumeration enmNode = node.getChildren();
      enmNode != null && enmNode.hasMoreElements();
      )
    {
      GraphNode childNode = (GraphNode) enmNode.nextElement();
      if ( childNode.getColor() ==  GraphNode.WHITE_COLOR )
        dfsVisit( childNode, visitor, depth + 1 );

      // A gray child is still on the current path, so this is a back edge; a white child visited
      // just above is black by now and passes.
      if ( childNode.getColor() ==  GraphNode.GRAY_COLOR )
      {
        throw new Exception( "Graph contains loop." );
      }
    }
    node.setColor( GraphNode.BLACK_COLOR );
    node.setFinishedTimeStamp( ++timeStamp );
    // The visitor runs after all children finish, giving post-order.
    if ( visitor != null )
      visitor.visit( node );
  }

  public static void main( String[] args )  throws Exception
  {
    GraphNodeVisitor visitor = new GraphNodeVisitor()
    {
      public void visit( GraphNode node )
      {
        System.out.println( node );
      }
    };
    GraphNode[] nodes = new GraphNode[6];
    nodes[0] = new GraphNodeImpl( "a", new Integer( 1 ) );
    nodes[1] = new GraphNodeImpl( "b", new Integer( 2 ) );
    nodes[2] = new GraphNodeImpl( "c", new Integer( 3 ) );
    nodes[3] = new GraphNodeImpl( "d", new Integer( 4 ) );
    nodes[4] = new GraphNodeImpl( "e", new Integer( 5 ) );
    nodes[5] = new GraphNodeImpl( "f", new Integer( 6 ) );

    nodes[0].addChild( nodes[1] );
    nodes[0].addChild( nodes[2] );
    nodes[1].addChild( nodes[3] );
    nodes[3].addChild( nodes[4] );
    nodes[1].addChild( nodes[5] );
    // With timeStamp starting at 0, found/finished come out as a 1/12, b 2/9, d 3/6, e 4/5, f 7/8,
    // c 10/11.
    DepthFirstSearch.performDFS( nodes, visitor );

    System.out.println( "###########Topological sort#############" );
    // Ascending finished stamps give e, d, f, b, c, a.
    TopologicalSort.sort( nodes );
    for ( int i = 0; i < nodes.length; ++i )
      System.out.println( nodes[i]  );

  }

}
