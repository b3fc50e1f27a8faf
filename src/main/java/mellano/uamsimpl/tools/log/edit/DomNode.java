/*
 * Adapts a DOM element so Java collections can sort and display it: the element's "name" attribute
 * is read once at construction and used by toString and compareTo. Each org.w3c.dom.Node method
 * forwards unchanged to the wrapped node, so reads and edits through the wrapper act on the
 * original tree. Nodes returned by those methods are the underlying DOM objects, not new wrappers.
 */
package mellano.uamsimpl.tools.log.edit;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/*
 * Wraps a DOM node; it is shown and sorted by its "name" attribute.
 */
class DomNode implements org.w3c.dom.Node, Comparable
{
	/**
	 * Wrapped node that every Node method delegates to.
	 */
	Node m_node = null;
	/**
	 * Cached name. Changing the element's "name" attribute later does not update it, so toString
	 * and sort order keep the old value.
	 */
	String m_name;
	
	DomNode( Node p_node )
	{
		m_node = p_node;
		// The node must have an attribute map with a "name" entry. For a node without one,
		// getAttributes or getNamedItem yields null and the chained call throws
		// NullPointerException.
		m_name = (m_node.getAttributes().getNamedItem("name")).
						getNodeValue();
	}

	public String toString()
	{
		return m_name;
	}
	
	public int compareTo( Object o )
	{
		// Compares against the other object's toString, so any object works, not only DomNode. For
		// names "beta" and "alpha" the result is positive, placing "alpha" first; a null argument
		// throws NullPointerException.
		return m_name.compareTo( o.toString());		
	}
	
	public String getNodeName()
	{
		return m_node.getNodeName();
	}
	
	
	public String getNodeValue() 
	{
		return m_node.getNodeValue();
	}
	

	public void setNodeValue(String a) 
	{
		m_node.setNodeValue( a );
	}
	
	public short getNodeType()
	{
		return m_node.getNodeType();
	}
	
	public Node getParentNode()
	{
		return m_node.getParentNode();
	}
	

	public NodeList getChildNodes()
	{
		return m_node.getChildNodes();
	}
	
	public Node getFirstChild()
	{
		return m_node.getFirstChild();
	}
	
	public Node getLastChild()
	{
		return m_node.getLastChild();
	}
	
	public Node getPreviousSibling()
	{
		return m_node.getPreviousSibling();
	}
	
	public Node getNextSibling()
	{
		return m_node.getNextSibling();
	}
	
	public NamedNodeMap getAttributes()
	{
		return m_node.getAttributes();
	}
	
	public Document getOwnerDocument()
	{
		return m_node.getOwnerDocument();
	}
	
	public Node insertBefore(Node newChild, Node refChild)
		throws org.w3c.dom.DOMException
	{
		// Children are inserted into the wrapped node, and any DOMException it raises passes
		// through unchanged.
		return m_node.insertBefore( newChild, refChild );
	}	

	public Node replaceChild(Node newChild, Node oldChild)
		throws org.w3c.dom.DOMException
	{
		return m_node.replaceChild( newChild, oldChild );
	}
	
	public Node removeChild(Node oldChild) 
		throws org.w3c.dom.DOMException
	{
		return m_node.removeChild( oldChild );
	}
	
	public Node appendChild(Node newChild)
		throws org.w3c.dom.DOMException
	{
		return m_node.appendChild( newChild );
	}
	
	public boolean hasChildNodes()
	{
		return m_node.hasChildNodes();
	}
	
	public Node cloneNode(boolean deep)
	{
		return m_node.cloneNode( deep );
	}
	
	public void normalize()
	{
		m_node.normalize();
	}
	
	public boolean isSupported(String feature, String version)
	{
		return m_node.isSupported( feature, version );
	}
	
	public String getNamespaceURI()
	{
		return m_node.getNamespaceURI();
	}
	
	public String getPrefix()
	{
		return m_node.getPrefix();
	}
	
	public void setPrefix(String prefix)
		throws org.w3c.dom.DOMException
	{
		m_node.setPrefix( prefix );
	}
	
	public String getLocalName()
	{
		return m_node.getLocalName();
	}
	
	public boolean hasAttributes()
	{
		return m_node.hasAttributes();
	}

	public String getBaseURI()
	{
		return m_node.getBaseURI();
	}

	public short compareDocumentPosition(Node other)
		throws org.w3c.dom.DOMException
	{
		return m_node.compareDocumentPosition( other );
	}

	public String getTextContent()
		throws org.w3c.dom.DOMException
	{
		return m_node.getTextContent();
	}

	public void setTextContent(String textContent)
		throws org.w3c.dom.DOMException
	{
		m_node.setTextContent( textContent );
	}

	public boolean isSameNode(Node other)
	{
		return m_node.isSameNode( other );
	}

	public String lookupPrefix(String namespaceURI)
	{
		return m_node.lookupPrefix( namespaceURI );
	}

	public boolean isDefaultNamespace(String namespaceURI)
	{
		return m_node.isDefaultNamespace( namespaceURI );
	}

	public String lookupNamespaceURI(String prefix)
	{
		return m_node.lookupNamespaceURI( prefix );
	}

	public boolean isEqualNode(Node arg)
	{
		return m_node.isEqualNode( arg );
	}

	public Object getFeature(String feature, String version)
	{
		return m_node.getFeature( feature, version );
	}

	public Object setUserData(String key, Object data, UserDataHandler handler)
	{
		// User data is stored on the wrapped node, so it can also be read through the node
		// directly or through another wrapper of the same node.
		return m_node.setUserData( key, data, handler );
	}

	public Object getUserData(String key)
	{
		return m_node.getUserData( key );
	}

}
