package mellano.uamsimpl.shared.utils.graph;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This a generic implementation of interface <code>GraphNode</code> that takes Uams name
 * and the object associated with the name.
 *
 */
public class GraphNodeImpl implements GraphNode
{
  protected String m_name = null;
  protected int m_color = WHITE_COLOR;
  protected int m_depth = 0;
  /**
   * A weak reference, so the node does not keep its object alive and getObject returns null once
   * the object is collected.
   */
  protected WeakReference m_obj = null;
  protected Vector m_children = new Vector();
  private int m_foundTimeStamp = 0;
  private int m_finishedTimeStamp = 0;

  public GraphNodeImpl( String name, Object obj )
  {
    this.m_name = name;
    this.m_obj = new WeakReference( obj );
  }

  /**
   * Returns the name of this tree node.
   */
  public String getName()
  {
    return this.m_name;
  }

  /**
   * Returns the object this tree node refers to.
   */
  public Object getObject()
  {
    return this.m_obj.get();
  }

  /**
   * helps to identify that this node is being visited or not.
   * It must be one of WHITE_COLOR, GRAY_COLOR or BLACK_COLOR. By default it
   * must be set to WHITE_COLOR.
   */
  public int getColor()
  {
    return this.m_color;
  }

  /**
   * Set the color of the tree node.
   */
  public void setColor( int color )
  {
    this.m_color = color;
  }

  /**
   * Returns the depth of this tree, it returns zero if tree is not at any parent.
   */
  public int getDepth()
  {
    return this.m_depth;
  }

  /**
   * It is the responsibility of caller to set the depth value.
   * It is supposed to set only once at the beginning.
   */
  public void setDepth( int depth )
  {
    this.m_depth = depth;
  }

  /**
   * returns the time when this tree was selected by some algorithm
   * The default value is zero.
   */
  public int getFoundTimeStamp()
  {
    return this.m_foundTimeStamp;
  }

  /**
   * Set the time when this tree was selected by some algorithm.
   */
  public void setFoundTimeStamp( int timeStamp )
  {
    this.m_foundTimeStamp = timeStamp;
  }

  /**
   * Set the time when algorithm finishes with this node.
   */
  public void setFinishedTimeStamp( int timeStamp )
  {
    this.m_finishedTimeStamp = timeStamp;
  }

  /**
   * Returns the time when algorithm finishes with this node.
   */
  public int getFinishedTimeStamp()
  {
    return this.m_finishedTimeStamp;
  }

  /**
   * This method return children for this node. It can have multiple children.
   * This returned enumeration cannot support ordering of usage.
   */
  public Enumeration getChildren()
  {
    return this.m_children.elements();
  }

  /**
   * Add a child to this node.
   */
  public void addChild( GraphNode node )
  {
    // Duplicates are not checked; adding the same child twice lists it twice and DFS scans it
    // twice.
    this.m_children.add( node );
  }

  public int compareTo( Object o )  throws ClassCastException
  {
    // Orders by ascending finished stamp, so after DFS children sort before their parents, e.g.
    // finished 5 before 12.
    return m_finishedTimeStamp - ( (GraphNode) o ).getFinishedTimeStamp();
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer( 16 );
    sb.append( "GraphNodeImpl :: " );
    sb.append( " name : " + this.m_name );
    sb.append( " depth : " + this.m_depth );
    sb.append( " found : " + this.m_foundTimeStamp );
    sb.append( " finished : " + this.m_finishedTimeStamp );
    // Calls getClass on the referent only while it is still reachable.
    Object obj = this.m_obj.get();
    sb.append( " object : " + ( obj == null ? "null" : obj.getClass().getName() ) );
    return sb.toString();
  }
}
