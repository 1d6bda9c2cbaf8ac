package com.bea.aler.util.xml;

import com.flashline.log4j.Category;
import com.flashline.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Verifier;
import org.jdom.filter.ElementFilter;
import org.jdom.filter.Filter;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is utility component, providing a set of utilty methods.
 */
public class XmlUtil
{
    /** property key for specifying schema */
    public static String SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    /** the namespace */
    public static String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    /** property key for specifying schema source */
    public static String SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /** an xml tag */
    private static final String XML = "xml";
    
    /** underscore character */
    private static final String UNDERSCORE = "_";

    /** logging category object */
    public static Category sLog = Category.getInstance(XmlUtil.class);

    /** SAX feature for resolving external general entities */
    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";

    /** SAX feature for resolving external parameter entities */
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";

    /** parser feature for loading the external DTD subset when not validating */
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /**
     * Configures the builder so that external entities and external DTDs are not loaded.
     * @param pBuilder the builder to configure
     */
    private static void disableExternalEntities(SAXBuilder pBuilder)
    {
        pBuilder.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
        pBuilder.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
        pBuilder.setFeature(LOAD_EXTERNAL_DTD, false);
    }

    /**
     * Creates the format used for editor-generated XML.
     * @return Format
     */
    public static Format getDefaultFormatter()
    {
        // A new Format is built on every call, so callers can change the returned one without
        // affecting other outputs.
        Format lEditorFormatter = Format.getRawFormat();

        // These settings are used to save and reload editor-generated XML.
        lEditorFormatter.setOmitEncoding(true);
        lEditorFormatter.setIndent(" ");
        lEditorFormatter.setOmitDeclaration(true);
        // Text normalization collapses whitespace inside text content on output.
        lEditorFormatter.setTextMode(Format.TextMode.NORMALIZE);

        return lEditorFormatter;
    }
    
    /**
     * normalize an xml blob.
     * 
     * @param pXml xml to be normalized - should be non-null
     * @return normalized XML
     */
    public static String normalizeXml( String pXml )
    {
    	return normalizeXml(pXml, true);
    }
    /**
     * normalize an xml blob.
     * 
     * @param pXml xml to be normalized - should be non-null
     * @param pConvertDoubleQuoteToSingleQuote if true all double quotes " is converted to '.
     * @return normalized XML
     */
    public static String normalizeXml( String pXml , boolean pConvertDoubleQuoteToSingleQuote )
    {
        String lNormalizedXml = null;
        char[] tmp = null;
        // toCharArray returns a new array, so the in-place edits below never touch pXml.
        char[] buf = pXml.toCharArray();

        int current = 0;
        if(pConvertDoubleQuoteToSingleQuote)
        {
            // Quotes are converted before whitespace is collapsed. Neither step depends on the
            // other's result.
            convertDoubleQuoteToSingleQuote (buf);
        }
        current = removeWhiteSpaces ( buf );
        
        // The buffer is copied only when collapsing shrank it. Otherwise the whole array is used
        // as is.
        if (current != buf.length)
        {
            tmp = new char[current];
            System.arraycopy(buf, 0, tmp, 0, current);
        }
        
        if ( tmp != null )
        {
            lNormalizedXml = new String(tmp);
        }
        else
        {
            lNormalizedXml = new String(buf);
        }
        return lNormalizedXml;
    }    
	/**
	 * Converts all double quotes to single quote in the input char array
	 * @param buf
	 */
	private static void convertDoubleQuoteToSingleQuote(char[] buf)
    {
	    char c;
        for(int j=0;j<buf.length;)
        {
            c = buf[j++]; 
            if(c == '"')
            {
                c = '\'';
                buf[j-1] = c;
            }
        }
    }
	/**
	 * Collapses each run of white space in the char array into a single space.
	 * @param buf
	 * @return the number of characters in use after collapsing
	 */
	private static int removeWhiteSpaces(char[] buf)
    {
        int current = 0;
	    char c;
        boolean sawSpace;
        for (int j = 0; j < buf.length;)
        {
            sawSpace = false;
            c = buf[j++];
            if (Character.isWhitespace(c))
            {
                c = ' ';
                sawSpace =true;
            }
            // The write index never passes the read index, so compacting in place never overwrites
            // an unread character.
            buf[current++] = c;
            if (sawSpace)
            {
                // This skips the rest of the run, so leading and trailing runs become one space
                // rather than being removed. For example, "a \n\t b" of 6 chars becomes "a b" of
                // 3.
                for (; j < buf.length; j++)
                {
                    c = buf[j];
                    if (!Character.isWhitespace(c))
                    {
                        break;
                    }
                }
            }
        }
        return current;
    }
    /**
     * retrieve the value of the asset-type id as present in asset's xml
     * if it can't be retrieved or there is an exception, this method throws
     * RuntimeException
     * @param pAssetXml 
     * @return asset-type id
     * @throws Exception RuntimeException
     */
    public static long getAssetTypeId(InputSource pAssetXml) throws Exception
    {
        SAXBuilder lSaxBuilder = null;
        Document lDocument = null;
        XPath lXpath = null;
        String lPath = null;
        String lAssetId = null;

        // retrieve asset type id from the asset xml
        try
        {
            lPath = "//asset/asset-type/@id";
            lSaxBuilder = new SAXBuilder();
            // Every SAXBuilder in this class gets this call, so parsed documents do not pull in
            // external entities or DTDs.
            disableExternalEntities(lSaxBuilder);
            lDocument = lSaxBuilder.build(pAssetXml);

            lXpath = XPath.newInstance(lPath);

            lAssetId = lXpath.valueOf(lDocument);

            // When the path matches nothing, valueOf returns an empty string and parseLong fails.
            // Every failure, parse or number, leaves as the same RuntimeException.
            return Long.parseLong(lAssetId);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to retrieve assettype id from asset's xml");
        }
    }

    /**
     * validate.
     * 
     * @param pSchema schema
     * @param pXmlToValidate the xml to validate.
     * @throws Exception if validation error occurs.
     */

    public static void validate(InputStream pSchema, String pXmlToValidate) throws Exception
    {
        // InputStreamReader without a charset decodes the schema with the platform default
        // encoding. The same holds for createDocument(InputStream).
        InputSource lSchema = new InputSource(new BufferedReader(new InputStreamReader(pSchema)));
        StringReader lReader = new StringReader(pXmlToValidate);
        InputSource lXmlToValidate = new InputSource(lReader);

        validate(lSchema, lXmlToValidate);
    }
    
    /**
     * validate.
     * 
     * @param pSchema schema
     * @param pXmlToValidate the xml to validate.
     * @throws Exception if validation error occurs.
     */

    public static void validate(URL pSchema, String pXmlToValidate) throws Exception
    {
        try (InputStream lSchema = pSchema.openStream())
        {
            validate(lSchema,pXmlToValidate);
        }
    }

    /**
     * validate.
     * 
     * @param pSchema schema
     * @param pXmlToValidate the xml to validate.
     * @throws Exception if validation error occurs.
     */
    public static void validate(InputSource pSchema, InputSource pXmlToValidate)
        throws Exception
     {
        SAXParserFactory lSaxParserFactory = null;
        SAXParser lSaxParser = null;
        DefaultHandler lDefaultHandler = null;

        try
        {
            lDefaultHandler = new DefaultHandler()
            {
                // Warnings are dropped. Errors and fatal errors are rethrown, so the first schema
                // violation ends the parse with that exception.
                public void warning(SAXParseException exception) throws SAXException {

                }

                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            };

            // create the parser factory class
            lSaxParserFactory = SAXParserFactory.newInstance();
            lSaxParserFactory.setNamespaceAware(true);
            // Validation plus the schema language property make the parser validate against the
            // XML Schema in pSchema rather than against a DTD.
            lSaxParserFactory.setValidating(true);
            lSaxParserFactory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
            lSaxParserFactory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);

            // accessor to underlying parser factory
            lSaxParser = lSaxParserFactory.newSAXParser();

            // to set the schema
            lSaxParser.setProperty(SCHEMA_LANGUAGE, XML_SCHEMA);
            lSaxParser.setProperty(SCHEMA_SOURCE, pSchema);

            // do the parsing
            lSaxParser.parse(pXmlToValidate, lDefaultHandler);
        }
        catch (SAXException saxException)
        {
            throw saxException;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * creates and returns an xml String representation of the given doc.
     * 
     * @param pDoc doc
     * @return an xml String representation of the given doc.
     */
    public static String createXmlString(Document pDoc)
    {
        // do strictly strip out any extraneous white space.
        XMLOutputter lEditorOutputer =
                             new XMLOutputter(getDefaultFormatter());

        return lEditorOutputer.outputString(pDoc);

    }

    /**
     * creates and returns an xml String representation of the given element.
     * 
     * @param pElement element
     * @return an xml String representation of the given element.
     */
    public static String createXmlString(Element pElement)
    {
        // do strictly strip out any extraneous white space.
        XMLOutputter lEditorOutputer =
                             new XMLOutputter(getDefaultFormatter());

        return lEditorOutputer.outputString(pElement);

    }

    /**
     * creates and returns an xml document.
     * @param pXml input string
     * @return an xml document.
     */

    public static Document createDocument(String pXml)
    {
        return createDocument(pXml ,false);
    }
    
    /**
     * creates and returns an xml document.
     * @param pXml input string
     * @param pIgnoreAllExternalEntities true if refs to external entities to be ignored.
     * @return an xml document.
     */

    public static Document createDocument(String pXml, boolean pIgnoreAllExternalEntities)
    {
        SAXBuilder lBuilder = new SAXBuilder();
        Document lDoc = null;
        StringReader lReader = null;

        disableExternalEntities(lBuilder);

        if (pIgnoreAllExternalEntities)
        {
            // On top of the disabled features, this resolver answers every external reference with
            // an empty stream. Nothing is fetched and the reference contributes no content.
            EntityResolver lEntityResolver = new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, java.io.IOException
                {
                    InputSource lRet = null;

                    sLog.debug("Ignoring external reference: systemId" + systemId + ", publicId:"
                               + publicId);

                    lRet = new org.xml.sax.InputSource(systemId);
                    lRet.setPublicId(publicId);
                    lRet.setByteStream(new java.io.ByteArrayInputStream(new byte[] {}));

                    return lRet;
                }
            };

            lBuilder.setEntityResolver(lEntityResolver);
        }

        try
        {
            lReader = new StringReader(pXml);
            lBuilder.setValidation(false);
            lBuilder.setIgnoringElementContentWhitespace(true);
            lDoc = lBuilder.build(lReader);
        }
        catch (IOException ioe)
        {
            // Parse failures are logged and turned into null, so callers must check the result
            // rather than catch.
            sLog.info("error parsing xml", ioe);

            return null;
        }
        catch (JDOMException jde)
        {
            sLog.info("error parsing xml", jde);

            return null;
        }

        return lDoc;
    }
    
    /**
     * Returns the position of the element among the elements of the given content list,
     * or the number of elements in the list if it is not found.
     * 
     * @param pContents content list
     * @param pElement element
     * @return the position of the element
     */
    public static int getElementInstance(List pContents, Element pElement)
    {
    	int lCounter = 0;
    	
    	// Only Element entries are counted, and the match is by identity, not equals. For [text,
    	// a, text, b] and b the result is 1. A missing element returns the element count, which
    	// matches the position an appended element would take.
    	for(int i=0;i<pContents.size();i++)
		{
    		if (pContents.get(i) instanceof Element)
    		{
    			Element lFoundElement = (Element)pContents.get(i);
    			if(lFoundElement == pElement)
    			{
    				return lCounter;
    			}
    			lCounter++;
    		}
    	}
    	
    	return lCounter;
    }    

    /**
     * creates and returns an xml document.
     * @param pStream input stream
     * @return an xml document.
     */
    public static Document createDocument(InputStream pStream)
    {
        SAXBuilder lBuilder = new SAXBuilder();
        Document lDoc = null;
        InputStreamReader lReader = null;
        disableExternalEntities(lBuilder);
        try {
            lReader = new InputStreamReader(pStream);
            lBuilder.setValidation(false);
            lBuilder.setIgnoringElementContentWhitespace(true);
            lDoc = lBuilder.build(lReader);
        } catch (IOException ioe) {
            sLog.info("error parsing xml", ioe);
            return null;
        } catch (JDOMException jde) {
            sLog.info("error parsing xml", jde);
            return null;
        }

        return lDoc;
    }

    /**
     * creates and returns an xml document.
     * @param pDoc input w3c dom
     * @return an xml document.
     */
    public static Document createDocument(org.w3c.dom.Document pDoc)
    {
        DOMBuilder lBuilder = new DOMBuilder();

        return lBuilder.build(pDoc);
    }

    /**
     * creates the element tree and returns the element that is the deepest in the
     * element hierachy. if only root element is set, returns the root element.
     *
     * @param pDoc the doc
     * @param pElementPath path of the element tree to be created.
     *
     * @return The created element
     */
    public static Element createElementTree(Document pDoc, String pElementPath)
    {
    	return createElementTree(pDoc, pElementPath, false);
    }
    
    /**
     * creates the element tree and returns the element that is the deepest in the
     * element hierachy. if only root element is set, returns the root element.
     *
     * @param pDoc the doc
     * @param pElementPath path of the element tree to be created.
     * @param pForceCreateLeaf always create children element.
     *
     * @return The created element
     */
    public static Element createElementTree(Document pDoc, String pElementPath, boolean pForceCreateLeaf)
    {
        StringTokenizer lTokenizer = new StringTokenizer(pElementPath, "/");
        Element lNextElem = null;
        Element lCurrElem = null;
        String lNextElemName = null;
        while (lTokenizer.hasMoreTokens())
        {
            lNextElemName = lTokenizer.nextToken();
            // Create element at index support
            int lIndexOfBrace = -1;
            int lIndexOfElement = -1;
            if (lNextElemName != null && ((lIndexOfBrace = lNextElemName.indexOf('['))) >= 0)
            {
                try
                {
                    // The text between '[' and the last character is read as a zero-based position
                    // among same-named children. A value that does not parse, as in "b[x]", is
                    // swallowed and leaves the index at -1, which then means the last existing
                    // child.
                    lIndexOfElement = Integer.parseInt(lNextElemName.substring(lIndexOfBrace + 1, lNextElemName.length() - 1));
                } catch(Throwable t){}
                lNextElemName = lNextElemName.substring(0, lIndexOfBrace);
            }
            if (lCurrElem == null)
            {
                // The first token only selects or creates the root. An existing root is reused
                // whatever its name, and any index on this token is not used.
                if (!pDoc.hasRootElement())
                {
                    lCurrElem = new Element(lNextElemName);
                    pDoc.setRootElement(lCurrElem);
                }
                else
                {
                    lCurrElem = pDoc.getRootElement();
                }
            }
            else
            {
            	boolean lIsLeafElement = !lTokenizer.hasMoreElements();            	
                List lChildElmList = lCurrElem.getChildren(lNextElemName);
                // With no index given, the last same-named child is reused. With no such child
                // this gives -1, and the check below then creates a new element.
                if (lIndexOfElement == -1)
                	lIndexOfElement = lChildElmList.size() - 1;
                // An index at or past the number of existing children does not pad with siblings.
                // It appends a single new element at the end.
                if (lChildElmList != null && lChildElmList.size() > 0 && lIndexOfElement < lChildElmList.size())
                {
                    lNextElem = (Element)lChildElmList.get(lIndexOfElement);
                }
                else
                {
                    lNextElem = null;
                }

                // With pForceCreateLeaf, the final token always appends a fresh element, even when
                // a matching child exists.
                if (lNextElem == null || (lIsLeafElement && pForceCreateLeaf))
                {
                    lNextElem = new Element(lNextElemName);
                    lCurrElem.addContent(lNextElem);
                }
                lCurrElem = lNextElem;
            }
        }
        return lCurrElem;
    }

    /**
     * Evaluates the given XPath expression and returns a list of all the matching objects.
     * @param pDoc The XML document
     * @param pXPathExpression the XPath Expression to be evaluated 
     * @param pNamespaces A list of JDom Namespace objects to be used in the expression.  This param can be null.
     * @return a List of all the matchs.
     */
    public static List findAllXPathExpr(Object pDoc, String pXPathExpression, List pNamespaces)
    {
        XPath lXPath = null ;
        List lElms = null ;

        try
        {
            if (pDoc != null)
            {
                lXPath = XPath.newInstance(pXPathExpression);
                if (pNamespaces != null)
                {
                	Iterator lIter = pNamespaces.iterator();
                	while (lIter.hasNext())
                	{
                		Namespace lNS = (Namespace)lIter.next();
                		lXPath.addNamespace(lNS);
                	}
                }
                // The result stays null when pDoc is null or the expression fails to compile or
                // evaluate. Callers must handle a null list.
                lElms = lXPath.selectNodes(pDoc);
            }
        }
        catch (JDOMException e)
        {
            sLog.error("error evaluating xpath expression", e);
        }

        return lElms;
    }
    
    /**
     * calculates a full xpath to the jdom element specified (without namespace support or unique indexing)
     * @param pMatch
     * @return the xpath to the element or attribute
     */
    public static String calculateXPathToElement(Object pMatch)
    {
    	return calculateXPathToElement(pMatch, false);
    }
    
    /**
     * calculates a full xpath to the jdom element specified (without unique indexing)
     * @param pMatch
     * @param pNamespaceQualified if true the xpath is qualified with prefix/local name.
     * @return the xpath to the element or attribute
     */
    public static String calculateXPathToElement(Object pMatch, boolean pNamespaceQualified)
    {
    	return calculateXPathToElement(pMatch, pNamespaceQualified, false);
    }

    /**
     * calculates a full xpath to the jdom element specified
     * @param pMatch
     * @param pNamespaceQualified if true the xpath is qualified with prefix/local name.
     * @param pIndexNodes include "[n]" terminator to force uniqueness of sibling elements
     * @return the xpath to the element or attribute
     */
    public static String calculateXPathToElement(Object pMatch, boolean pNamespaceQualified, boolean pIndexNodes)
    {
    	String lRet = "";
    	
    	if (pMatch instanceof Element)
    	{
    		Element lElm = (Element)pMatch;
    		// Only a detached element takes this branch. A root attached to a Document falls
    		// through, the recursive call below returns "" for the Document, and indexing yields
    		// "/root[0]".
    		if (lElm.getParent() == null)
    		{
    			if (pNamespaceQualified)
    				lRet = "/" + lElm.getQualifiedName();
    			else
    				lRet = "/" + lElm.getName();
    		}
    		else
    		{
	    		Filter lFilter = null;
	    		if (pNamespaceQualified)
	    			lFilter = new ElementFilter(lElm.getName(), lElm.getNamespace());
	    		else
	    			lFilter = new ElementFilter(lElm.getName());
	    		// The siblings are taken from the parent's filtered content, so text and other
	    		// nodes do not shift the index.
	    		List lSiblings = lElm.getParent().getContent(lFilter);
	    		
	    		if (pNamespaceQualified)
	    			lRet = lRet + calculateXPathToElement(lElm.getParent(), pNamespaceQualified, pIndexNodes) + "/" + lElm.getQualifiedName();
	    		else
	    			lRet = lRet + calculateXPathToElement(lElm.getParent(), pNamespaceQualified, pIndexNodes) + "/" + lElm.getName();
	
	    		if (pIndexNodes)
	    			lRet = lRet + "[" + lSiblings.indexOf(lElm) + "]";
    		}
    	}
    	else if (pMatch instanceof Attribute)
    	{
    		Attribute lAttr = (Attribute)pMatch;

    		if (pNamespaceQualified)
    			lRet = lRet + calculateXPathToElement(lAttr.getParent(), pNamespaceQualified, pIndexNodes) + "/@" + lAttr.getQualifiedName();
    		else
    			lRet = lRet + calculateXPathToElement(lAttr.getParent(), pNamespaceQualified, pIndexNodes) + "/@" + lAttr.getName();
    	}
    	// Anything that is neither an Element nor an Attribute yields an empty string.
    	return lRet;
    }

	/**
	 * filter specified document by xpaths.  The resultant document will contain all explicitly matching xpaths
	 * and their parent nodes/attributes to preserve the original document structure.
	 * @param pDoc
	 * @param pExplicitXPaths
	 * @return the filtered document
	 */
	public static Document filterDocument(Document pDoc, String[] pExplicitXPaths)
	{
		// Only the keys are used; the Boolean values carry no meaning.
		HashMap lProcessedElements = new HashMap();
		HashMap lCopies = new HashMap();
		Document lRet = new Document();
		
		//Establish a document type
		lRet.setDocType(pDoc.getDocType());
		
		//Find matches at evaluated XPaths
		for (int i = 0; i < pExplicitXPaths.length; i++)
		{
			//Find matches at the XPath points.  These matches represent the resultant leaf nodes of our filtered tree.
			List lMatches = findAllXPathExpr(pDoc, pExplicitXPaths[i], null);			
			// A null list means the expression failed, which findAllXPathExpr has logged.
			if (lMatches == null)
				continue;
			Iterator lMatchIter = lMatches.iterator();
			while (lMatchIter.hasNext())
			{
				Element lMatchElm = (Element)lMatchIter.next();
				
				//Determine, using simple (non-namespace relative) xpath, where the matched element lies within
				//the original document.  e.g. /bpel/element1/element2/matchedelement  Include the indexing as well
				//to make sure we retain ordering and keep sibling nodes separate.
				String lXPathToElement = calculateXPathToElement(lMatchElm, false, true);
				// The key is the indexed path, so an element matched by several expressions, or
				// twice by one, is copied only once.
				if (!lProcessedElements.containsKey(lXPathToElement))
				{
					//Setup a node for this xpath in the resulting tree.  Create up-stream attributes as well
					//to preserve the structure of the original document.
					lProcessedElements.put(lXPathToElement, Boolean.TRUE);
					// Each ancestor is copied once and found again by identity, so matches under
					// different same-named ancestors stay apart whatever order they come in.
					Element lNewElm = createFilteredElement(lRet, lCopies, lMatchElm, true);
					synchronizeAttributeTree(lNewElm, lMatchElm);
					
					//Lastly, set the downstream content (element and attributes) within this matched element.
					List lContent = lMatchElm.getContent();
					Iterator lContIter = lContent.iterator();
					while (lContIter.hasNext())
					{
						// Every content item, including text, comments and nested elements, is
						// copied under the new element.
						Content lContentItem = (Content)lContIter.next();
						// The source document is left untouched because a clone is added rather
						// than the original child.
						lContentItem = (Content)lContentItem.clone();
						lContentItem.detach();
						lNewElm.addContent(lContentItem);
					}
				}
			}
		}
		
		return lRet;
	}

	/**
	 * Returns the element of the filtered document that stands for pOrig, creating it under the one
	 * that stands for its parent. A leaf is always created afresh; the root is the document's root.
	 * @param pRet the filtered document
	 * @param pCopies original elements mapped to their copies
	 * @param pOrig the element of the original document
	 * @param pLeaf true for a matched element
	 * @return the element in the filtered document
	 */
	private static Element createFilteredElement(Document pRet, Map pCopies, Element pOrig, boolean pLeaf)
	{
		Element lNewElm = (Element)pCopies.get(pOrig);
		if (!(pOrig.getParent() instanceof Element))
			return createElementTree(pRet, pOrig.getName());
		else if (lNewElm == null || pLeaf)
		{
			lNewElm = new Element(pOrig.getName());
			createFilteredElement(pRet, pCopies, (Element)pOrig.getParent(), false).addContent(lNewElm);
			pCopies.put(pOrig, lNewElm);
		}
		return lNewElm;
	}
	
	/**
	 * Copies the attributes of the matched element and its ancestors onto the new element
	 * and its corresponding ancestors, as long as their names agree.
	 * @param pNewElm
	 * @param pMatchElm
	 */
	private static void synchronizeAttributeTree(Element pNewElm, Element pMatchElm)
	{
		if (pNewElm == null || pMatchElm == null)
			return;
		else if (pNewElm.getName().equals(pMatchElm.getName()))
		{
			List lAtts = pMatchElm.getAttributes();
			Iterator lAttIter = lAtts.iterator();
			while (lAttIter.hasNext())
			{
				Attribute lAttItem = (Attribute)lAttIter.next();
				lAttItem = (Attribute)lAttItem.clone();
				lAttItem.detach();
				// setAttribute replaces any attribute of the same name that is already on the new
				// element.
				pNewElm.setAttribute(lAttItem);
			}
			
			// The walk goes up while the names of both chains agree. It stops at the root, whose
			// parent is a Document, and it stops at the first name mismatch.
			if (pNewElm.getParent() instanceof Element && pMatchElm.getParent() instanceof Element)
				synchronizeAttributeTree((Element)pNewElm.getParent(), (Element)pMatchElm.getParent());
		}
	}

    /**
     * Evaluates the given XPath expression and returns the value of the last matching object.
     * @param pDoc The XML document
     * @param pXPathExpression the XPath Expression to be evaluated 
     * @param pNamespaces A list of JDom Namespace objects to be used in the expression.  This param can be null.
     * @return value of the last xpath evaluated.
     */
    public static String findXPathExprValue(Object pDoc, String pXPathExpression, List pNamespaces)
    {
    	Object lRet = findXPathExpr(pDoc, pXPathExpression, pNamespaces);
        if (lRet == null)
        {
            return null;
        }
        else if (lRet instanceof Element)
        {
            // getText returns only the element's own text, not that of its descendants. A non-node
            // result such as a number or boolean from the expression is returned through toString.
            return ((Element)lRet).getText();
        }
        else if (lRet instanceof Attribute)
        {
            return ((Attribute)lRet).getValue();
        }
        
        return lRet.toString();
    }
    
    /**
     * Evaluates the given XPath expression and returns the last matching object.
     * @param pDoc The XML document
     * @param pXPathExpression the XPath Expression to be evaluated 
     * @return last element matched by the xpath.
     */
    public static Object findXPathExpr(Object pDoc, String pXPathExpression)
    {
    	return findXPathExpr(pDoc, pXPathExpression, null);
    }

    /**
     * Evaluates the given XPath expression and returns the last matching object.
     * @param pDoc The XML document
     * @param pXPathExpression the XPath Expression to be evaluated 
     * @param pNamespaces A list of JDom Namespace objects to be used in the expression.  This param can be null.
     * @return last element matched by the xpath.
     */
    public static Object findXPathExpr(Object pDoc, String pXPathExpression, List pNamespaces)
    {
        Object lElement = null ;
        List   lElms = null;

        if (pDoc != null)
        {
            lElms = findAllXPathExpr(pDoc, pXPathExpression, pNamespaces) ;

            if (lElms != null
                 && lElms.size() > 0)
            {
                // the last match wins
                lElement = lElms.get(lElms.size() - 1) ;
            }
        }

        return lElement ;
    }

    /**
     * Converts the given string to an xml element name.       
     * 
     * @param str the string that represents a type.
     * @return xml element local name. 
     */
    public static String toXMLElementName(String str)
    {
        if (StringUtils.isEmpty(str))
        {
            throw new IllegalArgumentException("Can't create an XML element with null name");
        }

        // normalize the string
        String wkStr = str.trim().replace(' ', '_');
        
        // xml is reserved word, start with an underscore.
        if(wkStr.toLowerCase().startsWith(XML))
        {
            // Any case of the reserved "xml" prefix is replaced by a single underscore. For
            // example, "XmlType" becomes "_Type".
            wkStr = UNDERSCORE+wkStr.substring(3);
        }
        
        char c;
        StringBuffer result = new StringBuffer();
        char first = wkStr.charAt(0);
        // An invalid first character is replaced, not prefixed, by an underscore. For example,
        // "1st item:x" becomes "_st_item_x".
        if(Verifier.isXMLNameStartCharacter( first ) && first != ':')
        {
        	result.append(first);
        }
        else
        {
        	result.append('_');
        }
        int len = wkStr.length();
        for (int i = 1; i < len; i++) 
        {
            c = wkStr.charAt(i);
            if(!Verifier.isXMLNameCharacter(c))
            {
                result.append('_');
            }
            else if (c == ':')
            {
            	result.append('_');
            }
            else
            {
            	result.append(c);
            }
        }
        return result.toString();
    }
}
