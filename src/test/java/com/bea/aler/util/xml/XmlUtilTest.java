/*
 * Checks XmlUtil on inline XML: lenient parsing, formatted output, normalizing XML text, reading
 * an asset type id, schema validation, XPath queries with prefix mappings, paths to nodes,
 * building element trees from paths, filtering documents to XPath matches and making element
 * names. Only the schema string is shared.
 */
package com.bea.aler.util.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlUtilTest {
	/**
	 * Declares only an int-typed element n, so <n>5</n> is valid, while <n>five</n> and a root m
	 * are not.
	 */
	private static final String SCHEMA =
		"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
		+ "<xs:element name='n' type='xs:int'/></xs:schema>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesLeniently() throws Exception {
		assertEquals("a", XmlUtil.createDocument("<r>a</r>").getRootElement().getText());
		// Malformed input gives null instead of an exception.
		assertNull(XmlUtil.createDocument("<r>"));
		assertNull(XmlUtil.createDocument(new ByteArrayInputStream("<r".getBytes())));
		assertEquals("b", XmlUtil.createDocument(new ByteArrayInputStream("<r>b</r>".getBytes())).getRootElement().getText());
		String external = "<!DOCTYPE r [<!ENTITY e SYSTEM 'file:///no/such/entity'>]><r>x&e;</r>";
		// With the flag set to true, an external entity that points at a missing file resolves to
		// nothing, and parsing still succeeds.
		assertEquals("x", XmlUtil.createDocument(external, true).getRootElement().getText());
		Document doc = XmlUtil.createDocument("<r><c/></r>");
		assertEquals("c", XmlUtil.createDocument(JDOMUtil.toW3CDom(doc)).getRootElement().getChild("c").getName());
	}

	@Test
	public void writesWithTheDefaultFormatter() throws Exception {
		Document doc = XmlUtil.createDocument("<r>  a \n b  </r>");
		// Runs of whitespace in text collapse to one space and are trimmed; the trimmed document
		// output equals the element output, so it carries no declaration.
		assertEquals("<r>a b</r>", XmlUtil.createXmlString(doc).trim());
		assertEquals("<r>a b</r>", XmlUtil.createXmlString(doc.getRootElement()));
	}

	@Test
	public void normalizesXml() {
		// Whitespace runs become one space and double quotes become single quotes; passing false
		// keeps the double quotes here.
		assertEquals("<a x='1'> <b/> </a>", XmlUtil.normalizeXml("<a  x=\"1\">\n\t<b/>  </a>"));
		assertEquals("<a x=\"1\"/>", XmlUtil.normalizeXml("<a x=\"1\"/>", false));
	}

	@Test
	public void readsAssetTypeId() throws Exception {
		assertEquals(42L, XmlUtil.getAssetTypeId(new InputSource(new StringReader("<asset><asset-type id='42'/></asset>"))));
		// A missing asset-type element and a malformed document both end in a RuntimeException.
		for (String xml : new String[] {"<asset/>", "<asset>"}) {
			try {
				XmlUtil.getAssetTypeId(new InputSource(new StringReader(xml)));
				fail(xml);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void validatesAgainstSchema() throws Exception {
		XmlUtil.validate(new ByteArrayInputStream(SCHEMA.getBytes()), "<n>5</n>");
		File schema = tmp.newFile("n.xsd");
		Files.write(schema.toPath(), SCHEMA.getBytes());
		try {
			XmlUtil.validate(schema.toURI().toURL(), "<n>five</n>");
			fail();
		} catch (SAXParseException expected) {
		}
		try {
			XmlUtil.validate(new InputSource(new StringReader(SCHEMA)), new InputSource(new StringReader("<m/>")));
			fail();
		} catch (SAXParseException expected) {
		}
	}

	@Test
	public void queriesWithXPath() throws Exception {
		Document doc = XmlUtil.createDocument("<r xmlns:p='urn:p'><p:i k='a'>1</p:i><p:i k='b'>2</p:i></r>");
		// Prefix q differs from the document's p but maps to the same URI, so matching goes by
		// URI.
		List ns = Arrays.asList(Namespace.getNamespace("q", "urn:p"));
		assertEquals(2, XmlUtil.findAllXPathExpr(doc, "//q:i", ns).size());
		// With two matches, the single-node lookup gives the second one, the element holding 2.
		assertEquals("2", ((Element) XmlUtil.findXPathExpr(doc, "//q:i", ns)).getText());
		assertNull(XmlUtil.findXPathExpr(doc, "//i"));
		assertEquals("1", XmlUtil.findXPathExprValue(doc, "//q:i[1]", ns));
		// Two attributes match and the second, b, is returned; count comes back formatted as a
		// double.
		assertEquals("b", XmlUtil.findXPathExprValue(doc, "//q:i/@k", ns));
		assertEquals("2.0", XmlUtil.findXPathExprValue(doc, "count(//q:i)", ns));
		assertNull(XmlUtil.findAllXPathExpr(doc, "//[", null));
		assertNull(XmlUtil.findXPathExprValue(null, "/r", null));
	}

	@Test
	public void calculatesXPathToElementOrAttribute() throws Exception {
		Document doc = XmlUtil.createDocument("<r><x/>t<x><y a='1'/></x></r>");
		Element y = (Element) XmlUtil.findXPathExpr(doc, "//y");
		assertEquals("/r/x/y", XmlUtil.calculateXPathToElement(y));
		// Indexes count only same-name siblings, from 0, so the second x is [1] and the text node
		// between them is skipped; an attribute adds /@a.
		assertEquals("/r[0]/x[1]/y[0]/@a", XmlUtil.calculateXPathToElement(y.getAttribute("a"), false, true));
		assertEquals("", XmlUtil.calculateXPathToElement("y"));

		Document prefixed = XmlUtil.createDocument("<p:r xmlns:p='urn:p'><p:x/><p:x><p:y a='1'/></p:x></p:r>");
		Element py = (Element) ((Element) prefixed.getRootElement().getChildren().get(1)).getChildren().get(0);
		assertEquals("/p:r/p:x/p:y", XmlUtil.calculateXPathToElement(py, true));
		assertEquals("/p:r[0]/p:x[1]/p:y[0]", XmlUtil.calculateXPathToElement(py, true, true));
		assertEquals("/p:r[0]/p:x[1]/p:y[0]/@a", XmlUtil.calculateXPathToElement(py.getAttribute("a"), true, true));
	}

	@Test
	public void createsElementTrees() throws Exception {
		Document doc = new Document();
		Element b = XmlUtil.createElementTree(doc, "/r/a/b");
		assertEquals("<r><a><b /></a></r>", XmlUtil.createXmlString(doc).replaceAll("\\s*\n\\s*", ""));
		assertSame(b, XmlUtil.createElementTree(doc, "/r/a/b"));
		Element root = doc.getRootElement();
		// Passing true adds a new last element even though b already exists.
		assertNotSame(b, XmlUtil.createElementTree(doc, "/r/a/b", true));
		assertSame(b, XmlUtil.createElementTree(doc, "/r/a[0]/b[0]"));
		// Index 5 with one a present appends just one new a; after that, a step without an index,
		// or with a non-numeric one, resolves to that last a.
		Element a2 = XmlUtil.createElementTree(doc, "/r/a[5]");
		assertEquals(2, root.getChildren("a").size());
		assertSame(a2, XmlUtil.createElementTree(doc, "/r/a"));
		assertSame(a2, XmlUtil.createElementTree(doc, "/r/a[x]"));
		// A first step that names a different root returns the existing root.
		assertSame(root, XmlUtil.createElementTree(doc, "/other"));

		assertEquals(1, XmlUtil.getElementInstance(root.getContent(), a2));
		// An element not in the list gets the count of its namesakes there, 2.
		assertEquals(2, XmlUtil.getElementInstance(root.getContent(), new Element("a")));
	}

	@Test
	public void filtersDocumentByXPaths() throws Exception {
		Document doc = XmlUtil.createDocument("<r v='1'><s n='a'><i>1</i><i>2</i></s><s n='b'><i>3</i></s></r>");
		Document filtered = XmlUtil.filterDocument(doc, new String[] {"//s[@n='a']/i[2]", "//i[.='2']"});
		// Matches keep their ancestors and those ancestors' attributes, an element hit by both
		// expressions appears once, and the source document stays whole.
		assertEquals("<r v=\"1\"><s n=\"a\"><i>2</i></s></r>", JDOMUtil.getXMLFragment(filtered));
		assertEquals(2, doc.getRootElement().getChild("s").getChildren().size());

		filtered = XmlUtil.filterDocument(doc, new String[] {"//s[@n='b']/i", "//s[@n='a']/i[1]"});
		// Output order follows the expressions, so s n='b' comes before s n='a'.
		assertEquals("<r v=\"1\"><s n=\"b\"><i>3</i></s><s n=\"a\"><i>1</i></s></r>", JDOMUtil.getXMLFragment(filtered));
	}

	@Test
	public void makesXmlElementNames() {
		// Characters not allowed in a name become underscores, the leading " 1" gives a single
		// one, and a leading Xml is replaced by one underscore; empty input throws
		// IllegalArgumentException.
		assertEquals("_st_item_x", XmlUtil.toXMLElementName(" 1st item:x"));
		assertEquals("_Type", XmlUtil.toXMLElementName("XmlType"));
		assertEquals("a_b", XmlUtil.toXMLElementName("a&b"));
		try {
			XmlUtil.toXMLElementName("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
