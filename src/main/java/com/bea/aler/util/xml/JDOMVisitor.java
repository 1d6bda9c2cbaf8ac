package com.bea.aler.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Convenience class for visiting a hierarchy of XML elements. 
 */
public abstract class JDOMVisitor {
	private static final String NAME_ATTR = "name";

	private int fDepth = 0;

	/**
	 * Elements from the root down to the one being visited, readable by hooks during a visit. This
	 * is instance state, so one instance should run one visit at a time.
	 */
	private final List<Element> pathToRoot = new ArrayList<Element>();
	
	/**
	 * Recurses through the supplied root (denoted by <code>root</code>).
	 * @param root the root element.
	 */
	public void visit(Element root) {
		// Root hooks see depth 0 and its direct children see 1, because recurse raises the depth
		// before visiting them.
		fDepth = 0;
		pathToRoot.add(root);
		preRoot(root);
		// Returning false from visitElement skips that element's subtree, but its siblings are
		// still visited.
		if(visitElement(root))
		{
			recurse(pathToRoot, root);
		}
		postRoot(root);
		pathToRoot.remove(root);
	}
	
	/**
	 * The recursion method. Called from <code>visit()</code> and from itself.
	 * @param thePathToRoot the elements from the root down to <i>elm</i>
	 * @param elm the root of the current sub-tree.
	 * @see #visitElement
	 */
	protected void recurse(List<Element> thePathToRoot,Element elm) {
		fDepth++;
        for (Iterator iter = elm.getContent().iterator(); iter.hasNext();) {
            Object node = iter.next();
			// CDATA must be tested before Text because JDOM's CDATA is a subclass of Text.
			// Comments, processing instructions and other content are skipped.
			if (node instanceof Element) {
				Element child = (Element) node;
	            thePathToRoot.add(child);
				if(visitElement(child))
				{
					recurse(thePathToRoot,child);
				}
	            thePathToRoot.remove(child);
			} else if (node instanceof CDATA) {
				visitCDATA((CDATA) node);
			} else if (node instanceof Text) {
				visitText((Text) node);
			}
		}
		fDepth--;
	}
	
	/**
	 * Subclasses can provide behavior before visiting the root node.
	 * @param root The root document node
	 */
	protected void preRoot(Element root) {
	}
	
	/**
	 * Subclasses can provide behavior after visiting the root node.
	 * @param root The root document node
	 */
	protected void postRoot(Element root) {
	}
	
	/**
	 * Hook method called when an element is visited.
	 * @param elm the element at the root of the current sub-tree visited.
	 * @return true if <i>elm</i> should be recursed then recursion will occur
	 * @see #visitText
	 * @see #visitCDATA
	 */
	protected boolean visitElement(Element elm) {
		return true;
	}

	/**
	 * Hook method called when the text of a node is visited.
	 * @param text the Text at the root of the current sub-tree visited.
	 * @see #visitElement
	 * @see #visitCDATA
	 */
	protected void visitText(Text text) {
	}

	/**
	 * Hook method called when a CDATA section of a node is visited.
	 * @param data the CDATA section visited.
	 * @see #visitElement
	 * @see #visitText
	 */
	protected void visitCDATA(CDATA data) {
	}
	
	protected String getName(Element elm, boolean useNameAttr) {
		String name = "";
		if (elm != null) {
			if (useNameAttr) {
				// Uses the name attribute if asked for and non-empty, otherwise the tag name. A
				// null element gives "".
				name = elm.getAttributeValue(NAME_ATTR);
			}
			if (name == null || name.length() == 0) {
				name = elm.getName();
			}
		}
		return name;
	}

	/**
	 * Returns the current depth of this JDOMVisitor.  Starts at zero for the 
	 * root nodes
	 * @return the current depth
	 */
	protected int getDepth() {
		return fDepth;
	}

}
