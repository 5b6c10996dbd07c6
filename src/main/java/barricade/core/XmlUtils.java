package barricade.core;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
    /*
     * Check that there is exactly one node with the given tag in the element
     * tree, and that this node contains a text node. Return this text as a 
     * String with all the extra white spaces stripped. 
     */
    public static String checkAndGetStringFromTag(Element startNode, String tag) {
		// Every failure, including the checks below, is rethrown as IllegalStateException naming
		// the tag and the cause's class.
		StringBuilder text = new StringBuilder(); // the text children, comments left out
		try {
			// All descendants are counted, so a nested tag of the same name makes the count wrong.
			NodeList tn = startNode.getElementsByTagName(tag);
			if (tn.getLength() != 1) {
	    		throw new IllegalStateException("Wrong number of " + tag +
	    				" tags: " + tn.getLength());
			}
			Node tNode = tn.item(0);
			if (tNode.getNodeType() != Node.ELEMENT_NODE) {
	    		throw new IllegalStateException(tag + " tag should be an Element.");
	    	}
			Element e = (Element)tNode;
			NodeList children = e.getChildNodes();
			// One (at least) must be text node
			boolean foundText = false;
			int len = children.getLength();
			Node child = null;
			// Only text and comment children are allowed, and CDATA or a nested element throws.
			// Several text nodes are joined: "<a> x <!--c--> </a>" gives "x".
			for (int i = 0; i < len; i++) {
				child = children.item(i);	
				switch (child.getNodeType()) {
					// Should be text or comments!
					case Node.TEXT_NODE:
						foundText = true;
						// Remember the text
						text.append(child.getNodeValue());
						break;
					case Node.COMMENT_NODE:
						break;
					default:
			    		throw new IllegalStateException(tag + " tag childs should " +
			    				"only be text or comments child. Found a child of " +
			    				"type " + child.getNodeType());
				}
			}
			if (!foundText) {
				throw new IllegalStateException(tag + " tag has no text child");
			}
		} catch (Exception e1) {
			throw new IllegalStateException("Could not get tag value for tag: " +
					tag + " : " + e1.getClass().getName() + " : " + e1.getMessage());
		}  

		// Return the string value
		return text.toString().trim();
    }
}
