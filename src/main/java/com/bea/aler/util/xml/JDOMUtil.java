package com.bea.aler.util.xml;

import com.flashline.log4j.Category;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A utility class for dealing with JDOM documents/elements.
 */
public class JDOMUtil {
    /**
     * Shared with the parser error handler below, which logs parse problems at debug level only.
     */
    public static Category logger =   Category.getInstance(JDOMUtil.class);
	

	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	public static final String CHARSET_US_ASCII = "US-ASCII";
	public static final String DEFAULT_CHARSET_NAME = CHARSET_UTF8;

	/**
	 * Converts a W3C DOM Document into a JDOM Document.
	 *
	 * @param domDocument  W3C DOM document
	 * @return  JDOM Document
	 */
	public static Document createDocument(org.w3c.dom.Document domDocument) {
		// A null DOM document yields null rather than an exception, matching the stream and file
		// overloads.
		if (domDocument != null) {
			DOMBuilder builder = new DOMBuilder();
			return builder.build(domDocument);
		}
		return null;
	}

	/**
	 * Creates a JDOM document from the given XML stream.
	 *
	 * @param is  an InputStream of XML
	 * @return  Document
	 * @throws JDOMException if the document could not be parsed
	 * @throws IOException if the inputStream could not be read
	 */
	public static Document createDocument(InputStream is) throws JDOMException, IOException {
		// A null stream returns null without parsing.
		if (is != null) {
            SAXBuilder builder = createSAXBuilder();
			return builder.build(is);
		}
		return null;
	}

    /**
     * Returns a configured SAXBuilder.
     * @return configured SAXBuilder
     */
    private static SAXBuilder createSAXBuilder() {
        // Every parse goes through a builder from here, so all entry points share the same entity
        // resolution and error handling. A new builder per call keeps calls independent of each
        // other.
        SAXBuilder   builder = new SAXBuilder();
        EntityResolver resolver = new ResourceEntityResolver();
        // External DTDs and entities are looked up on the class path through
        // ResourceEntityResolver. Anything it cannot find resolves to empty input instead of being
        // read from its system ID.
        builder.setEntityResolver( resolver );
        // No DTD or schema validation is done; documents are only checked for well-formedness.
        builder.setValidation(false);
        // The handler only logs and rethrows nothing, so recoverable errors and warnings do not
        // stop the parse.
        builder.setErrorHandler(new ErrorHandler(){
                        public void error( SAXParseException e ) throws SAXException
                        {
                           JDOMUtil.logger.debug( "ERROR", e );
                        }
                        public void fatalError( SAXParseException e ) throws SAXException
                        {
                                JDOMUtil.logger.debug( "FATAL", e );
                        }
                        public void warning( SAXParseException e ) throws SAXException
                        {
                                JDOMUtil.logger.debug( "WARNING", e );
                        }
         });
        return builder;
    }

	/**
	 * Creates a JDOM document from the given XML file.
	 *
	 * @param xmlFile  the File to parse
	 * @return  Document
	 * @throws JDOMException if the document could not be parsed
	 * @throws IOException if the inputStream could not be read
	 */
	public static Document createDocument(File xmlFile) throws IOException, JDOMException {
		if (xmlFile != null) {
            SAXBuilder builder = createSAXBuilder();
			return builder.build(xmlFile);
		}
		return null;
	}

	/**
	 * Encodes the fragment as UTF-8 before parsing; the charset rule of the two-argument form
	 * applies.
	 */
	public static Document createDocument(String xmlFrag) throws IOException, JDOMException {
		return createDocument(xmlFrag, CHARSET_UTF8);
	}

	/**
	 * Creates a JDOM Document from the XML snippet given.
	 *
	 * @param xmlFrag  a fragment of XML to convert to a JDOM Document
	 * @param charsetName  the charset name of xmlFrag
	 * @return  the Document
	 * @throws IOException
	 * @throws JDOMException
	 */
	public static Document createDocument(String xmlFrag, String charsetName) throws IOException, JDOMException {
		SAXBuilder builder = createSAXBuilder();
		InputStream is = null;
		// A null fragment throws NullPointerException here, unlike the stream and file overloads,
		// which return null. The parser decodes the bytes itself, so charsetName should agree with
		// any encoding named in the fragment's XML declaration.
		try {
			is = new ByteArrayInputStream(xmlFrag.getBytes(charsetName));
			return builder.build(is);
		} finally {
			// The stream is still unset if getBytes threw for an unknown charset.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {}
			}
		}
	}

	/**
	 * Creates a new JDOM document.
	 *
	 * @param rootName  the name of the document's root element
	 * @return  the new document
	 */
	public static Document createNewDocument(String rootName) {
		return new Document(new Element(rootName));
	}

	/**
	 * Returns the child element's value.
	 *
	 * @param parent  the parent element
	 * @param childName  the name of the child element to retrieve
	 * @return  child element's value, or null if not found
	 */
	public static String getChildElementText(Element parent, String childName) {
		// Throws NullPointerException for a null parent; only a missing child yields null.
		return getElementText(parent.getChild(childName));
	}

	/**
	 * Returns the child element's value.
	 *
	 * @param parent  the parent element
	 * @param childName  the name of the child element to retrieve
	 * @return  child element's value, or null if not found
	 */
	public static String getChildElementText(Element parent, String childName, Namespace childNamespace) {
		return getElementText(parent.getChild(childName, childNamespace));
	}

	/**
	 * Find all of the child elements with the given name, and return each
	 * value in a string array.
	 *
	 * @param parent  the parent element
	 * @param childName  the name of the child element to retrieve
	 * @return  child element's value, or an empty string array if not found
	 */
	public static String[] getChildrenElementText(Element parent, String childName) {
		// Children whose text is empty or whitespace-only are dropped, so the result can be
		// shorter than the number of matching children. Document order is kept.
		List elems = parent.getChildren(childName);
		if (elems == null) {
			return new String[0];
		}
		List<String> values = new ArrayList<String>(elems.size());
		for (int i = 0; i < elems.size(); i++) {
			Element elem = (Element)elems.get(i);
			String text = getElementText(elem);
			if (text != null) {
				values.add(text);
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Find all of the child elements with the given name, and return each
	 * value in a string array.
	 *
	 * @param parent  the parent element
	 * @param childName  the name of the child element to retrieve
	 * @return  child element's value, or an empty string array if not found
	 */
	public static String[] getChildrenElementText(Element parent, String childName, Namespace childNamespace) {
		// Same filtering as the unqualified overload, but only children in childNamespace match.
		List elems = parent.getChildren(childName, childNamespace);
		if (elems == null) {
			return new String[0];
		}
		List<String> values = new ArrayList<String>(elems.size());
		for (int i = 0; i < elems.size(); i++) {
			Element elem = (Element)elems.get(i);
			String text = getElementText(elem);
			if (text != null) {
				values.add(text);
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Returns the element's value.
	 *
	 * @param elem  the element whose text is to be retrieved
	 * @return  element's value, or null if not found
	 */
	public static String getElementText(Element elem) {
		if (elem == null) {
			return null;
		}
		// The blank test uses trimmed text, but the untrimmed text is returned: "  a " yields "  a
		// ", and "   " yields null.
		String text = elem.getTextTrim();
		if (text == null || text.length() == 0) {
			return null;
		}
		return elem.getText();
	}

	/**
	 * Creates a new child element if <i>childName</i> is not-null, and adds
	 * it to <i>parent</i> (if not-null).
	 *
	 * @param parent  the parent for the new element or null if the new
	 * element should not be added to a parent node
	 * @param childName  the name of the child element to add or null if no new
	 * element should be added to <i>parent</i>
	 * @return  the new element, or null if the new element wasn't created
	 */
	public static Element addChildElement(Element parent, String childName) {
		Element child = null;
		// Both arguments must be non-null; otherwise nothing is added and null is returned.
		if (parent != null && childName != null) {
			child = new Element(childName);
			parent.addContent(child);
		}
		return child;
	}

	/**
	 * Creates a new child element if <i>childName</i> is not-null, and adds
	 * it to <i>parent</i> (if not-null).
	 *
	 * @param parent  the parent for the new element or null if the new
	 * element should not be added to a parent node
	 * @param childName  the name of the child element to add or null if no new
	 * element should be added to <i>parent</i>
	 * @return  the new element, or null if the new element wasn't created
	 */
	public static Element addChildElement(Element parent, String childName, Namespace childNamespace) {
		Element child = null;
		if (parent != null && childName != null) {
			child = new Element(childName, childNamespace);
			parent.addContent(child);
		}
		return child;
	}

	/**
	 * Creates a new child element, sets <i>text</i> as its value, and adds it
	 * to <i>parent</i> (if not null), if <i>childName</i> and <i>text</i> are
	 * not null.
	 *
	 * @param parent  the parent for the new element or null if the new
	 * element should not be added to a parent node
	 * @param childName  the name of the child element to add or null if no new
	 * element should be added to <i>parent</i>
	 * @param text  the value to set the new element or null if no new
	 * element should be added to <i>parent</i>
	 * @return  the new element, or null if the new element wasn't created
	 */
	public static Element addChildElement(Element parent, String childName, Object text) {
		Element child = null;
		// Whitespace-only text counts as absent, so for "  " no element is created. Non-blank text
		// is stored untrimmed, as given by toString().
		if (parent != null && childName != null && text != null && text.toString().trim().length() != 0) {
			child = new Element(childName);
			parent.addContent(child);
			child.setText(text.toString());
		}
		return child;
	}

	/**
	 * Creates a new child element, sets <i>text</i> as its value, and adds it
	 * to <i>parent</i> (if not null), if <i>childName</i> and <i>text</i> are
	 * not null.
	 *
	 * @param parent  the parent for the new element or null if the new
	 * element should not be added to a parent node
	 * @param childName  the name of the child element to add or null if no new
	 * element should be added to <i>parent</i>
	 * @param text  the value to set the new element or null if no new
	 * element should be added to <i>parent</i>
	 * @return  the new element, or null if the new element wasn't created
	 */
	public static Element addChildElement(Element parent, String childName, Namespace childNamespace, Object text) {
		Element child = null;
		// Same rules as the overload without a namespace.
		if (parent != null && childName != null && text != null && text.toString().trim().length() != 0) {
			child = new Element(childName, childNamespace);
			parent.addContent(child);
			child.setText(text.toString());
		}
		return child;
	}

	/**
	 * Returns the child element for the given parent element and child name,
	 * or creates that element if it isn't found.
	 *
	 * @param parent  the parent whose child is to be returned, created if
	 * it doesn't exist
	 * @param childName  the name of the child element to find or create
	 * @return  the existing or new child element, or null if parent is null
	 */
	public static Element findOrCreateChild(Element parent, String childName) {
		Element child = null;
		if (parent != null) {
			// An existing child is reused, so repeated calls never add a duplicate. Only a missing
			// child is created, and it is appended after the existing content.
			child = parent.getChild(childName);
			if (child == null) {
				child = new Element(childName);
				parent.addContent(child);
			}
		}
		return child;
	}

	/**
	 * Returns the child element for the given parent element and child name,
	 * or creates that element if it isn't found.
	 *
	 * @param parent  the parent whose child is to be returned, created if
	 * it doesn't exist
	 * @param childName  the name of the child element to find or create
	 * @param childNamespace  the namespace of the child element to find/create.
	 * @return  the existing or new child element, or null if parent is null
	 */
	public static Element findOrCreateChild(Element parent, String childName, Namespace childNamespace) {
		Element child = null;
		if (parent != null) {
			child = parent.getChild(childName, childNamespace);
			if (child == null) {
				child = new Element(childName, childNamespace);
				parent.addContent(child);
			}
		}
		return child;
	}

	/**
	 * Converts a JDOM Document to String with no pretty-printing format.
	 *
	 * @param doc  the Document to convert
	 * @return  a String-representation of that XML file
	 */
	public static String getXMLFragment(Document doc) {
		XMLOutputter out = new XMLOutputter(Format.getRawFormat());
		// Serialises only the root element, so no XML declaration is written. A null document, or
		// one without a root, gives "". Raw format adds no indentation or line breaks.
		return (doc != null && doc.hasRootElement()) ? out.outputString(doc.getRootElement()) : "";
	}

	/**
	 * Converts a JDOM Element to String with no pretty-printing format.
	 *
	 * @param element  the Element to convert
	 * @return  a String-representation of that XML file
	 */
	public static String getXMLFragment(Element element) {
		XMLOutputter out = new XMLOutputter(Format.getRawFormat());
		// A null element gives an empty string rather than null.
		return (element != null) ? out.outputString(element) : "";
	}

	public static String toString(Document doc) {
		return toString(doc, CHARSET_UTF8);
	}

	/**
	 * Converts a JDOM Document to String with no pretty-printing
	 * format, for the specified charset encoding.
	 *
	 * @param doc  the Document to convert
	 * @param charsetName  the charset encoding for <i>doc</i>
	 * @return  a String-representation of that XML file
	 */
	public static String toString(Document doc, String charsetName) {
		Format format = Format.getRawFormat();
		// The encoding only names the charset in the written XML declaration; the result is still
		// a Java String.
		format.setEncoding(charsetName);
		XMLOutputter out = new XMLOutputter(format);
		// Unlike getXMLFragment, this writes the whole document including the declaration. A null
		// document gives "".
		return (doc != null) ? out.outputString(doc) : "";
	}

	public static byte[] toBytes(Document doc, String charsetName) throws UnsupportedEncodingException {
		// The same charset is used for the declaration and for the bytes, so the declared encoding
		// matches the actual one. A null document gives an empty array.
		String string = toString(doc, charsetName);
		return string.getBytes(charsetName);
	}

	public static byte[] toBytes(Document doc) throws UnsupportedEncodingException {
		return toBytes(doc, CHARSET_UTF8);
	}
        
       public static org.w3c.dom.Document toW3CDom( Document jdomDocument ) throws JDOMException {  
            DOMOutputter lDOMOutputter = new DOMOutputter();

            // Builds a new W3C DOM tree; the JDOM document is left unchanged.
            return lDOMOutputter.output(jdomDocument);
       }
}
