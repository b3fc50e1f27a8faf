package mellano.uamsimpl.shared.utils.graph;

import java.util.Enumeration;

/**
 * Interface for a tree like structure. An element/node is allowed to have multiple parent.
 * It is helps to run some algorithm like depth first search and to traverse the tree like
 * structure.It also has timeTable facilty for executing these type of algorithm.
 *
 */
public interface GraphNode extends Comparable
{
  /**
   * To indicate node is not yet visited
   */
  public final static int WHITE_COLOR = 0;

  /**
   * To indicate node is visited and neighbor not yet finished
   */
  public final static int GRAY_COLOR = 1;

  /**
   * To indicate node is visited and all its neighbor is visited
   */
  public final static int BLACK_COLOR = 2;

  /**
   * Returns the object name that this node refers to.
   */
  public String getName();

  /**
   * Returns the object that this node refers to.
   */
  public Object getObject();

  /**
   * helps to identify that this node is being visited or not.
   * It must be one of WHITE_COLOR, GRAY_COLOR or BLACK_COLOR. By default it
   * must be set to WHITE_COLOR.
   */
  public int getColor();

  /**
   * Set the color of the tree node.
   */
  public void setColor( int color );

  /**
   * Returns the depth of this tree, it returns zero if tree is not at any parent.
   */
  public int getDepth();

  /**
   * It is the responsibility of caller to set the depth value.
   * It is supposed to set only once at the beginning.
   */
  public void setDepth( int depth );

  /**
   * returns the time when this tree was selected by some algorithm
   * The default value should be zero.
   */
  public int getFoundTimeStamp();

  /**
   * Set the time when this tree was selected by some algorithm.
   * It is responsibility of caller to set the valid time stamp, for first
   * it should be one (1).
   */
  public void setFoundTimeStamp( int timeStamp );

  /**
   * Set the time when algorithm finishes with this node.
   * Default value is required to be zero.
   */
  public void setFinishedTimeStamp( int timeStamp );

  /**
   * returns the time when algorithm finishes with this node.
   */
  public int getFinishedTimeStamp();

  /**
   * This method return children for this node. It can have multiple children.
   * This returned enumeration cannot support ordering of usage.
   */
  public Enumeration getChildren();

  /**
   * Add a child to this node.
   */
  public void addChild( GraphNode node );
}
