/*
 * Exposes the child nodes of a DOM node as a Swing list model. The children are wrapped in DomNode
 * objects and kept in a TreeSet, so a list index is a position in the set's sorted order, not in
 * DOM order. Each index-based call copies the set to an array first. add and remove keep the DOM
 * and the set in step and fire list events.
 */
package mellano.uamsimpl.tools.log.edit;

import java.util.TreeSet;

import javax.swing.AbstractListModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListModel extends AbstractListModel{
	private Node root;
	
	private TreeSet set;
	
	/**
	 * Children that DomNode ordering treats as equal appear only once in the set, although all of
	 * them stay in the DOM.
	 */
	NodeListModel(Node node){
		root = node;		
		set = new TreeSet();
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++){
			set.add(new DomNode(list.item(i)));
		}
	}
	
    public int getSize(){
    	return set.size();
    }
    
    public Object getElementAt(int index){
    	
    	Object[] arr = set.toArray();
    	
    	return arr[index];
    }
	
    /**
     * Exact text match on toString(). The loop stops at the first element that sorts after data,
     * which is correct only while toString() order agrees with the set's order.
     */
    public int contains(String data, boolean case_insensitive){
    	Object[] arr = set.toArray();
    	
    	int res = -1;
    	for (int i = 0; i < arr.length && res < 0; i++){
    		if (case_insensitive){
    			res = arr[i].toString().compareToIgnoreCase(data);    			
    		}
    		else{
    			res = arr[i].toString().compareTo(data);    			
    		}
    		if (res == 0){
    			return i;
    		}
    	}
    	
    	return -1;
    }

	/**
	 * Prefix search that returns the first matching index. Example: with "alpha" and "beta",
	 * find("be") skips "alpha" because "be" sorts after it, then returns 1 for "beta". A string
	 * that sorts before the current element ends the search with -1.
	 */
	public int find(String data, boolean case_insensitive){
		Object[] arr = set.toArray();
		
		int res = -1;
		
		if (case_insensitive){
			data = data.toLowerCase();
		}
		
		for (int i = 0; i < arr.length; i++){
			String str = arr[i].toString();
			if (case_insensitive){
				str = str.toLowerCase();						
			}
			
			if (str.startsWith(data)){
				return i;
			}
			
			if (data.compareTo(str) < 0){
				return -1;
			}			
		}
		
		return res;
	}
	
    /**
     * A duplicate is detached from root again, and the existing entry's index is returned without
     * firing an event.
     */
    public int add(org.w3c.dom.Node node){
		root.appendChild(node);
		DomNode tmp = new DomNode(node);
		if (!set.add(tmp)){
			root.removeChild(node);
			return contains(tmp.toString(),false);
		}
		
		int index = contains(tmp.toString(),false);
		
		fireIntervalAdded(this,index,index);
		
		return index;
    }
	    
    /**
     * An index at or past the size throws on the array access, before the set or the DOM is
     * changed. The removed DOM node is returned.
     */
    public Object remove(int index) throws java.lang.ArrayIndexOutOfBoundsException{
    	if (index < 0){
    		throw new ArrayIndexOutOfBoundsException();
    	}
    	Object[] arr = set.toArray();
    	
    	set.remove(arr[index]);
    	
    	Node tmp = root.removeChild(((DomNode)arr[index]).m_node);
    
    	fireIntervalRemoved(this,index,index);
    	
    	return tmp;
    }
}
