/*
 * Checks JDOMUtil against small inline documents: parsing from files, streams, strings and W3C DOM
 * trees, DTD lookup, building and reading child elements with and without a namespace, and writing
 * XML as fragments, strings and bytes. Each test builds its own input and shares only the
 * temporary folder rule.
 */
package com.bea.aler.util.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDOMUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesEveryInputForm() throws Exception {
		// Encoded as Latin-1 with a matching declaration, so each parse path must honour the
		// declared charset to give back the accented character.
		byte[] latin = "<?xml version='1.0' encoding='ISO-8859-1'?><r>caf\u00e9</r>".getBytes("ISO-8859-1");
		File file = tmp.newFile("r.xml");
		Files.write(file.toPath(), latin);

		assertEquals("caf\u00e9", JDOMUtil.createDocument(file).getRootElement().getText());
		assertEquals("caf\u00e9", JDOMUtil.createDocument(new ByteArrayInputStream(latin)).getRootElement().getText());
		assertEquals("caf\u00e9", JDOMUtil.createDocument(new String(latin, "ISO-8859-1"), JDOMUtil.CHARSET_ISO_8859_1).getRootElement().getText());
		Document doc = JDOMUtil.createDocument("<r><a>1</a></r>");
		assertEquals("1", JDOMUtil.createDocument(JDOMUtil.toW3CDom(doc)).getRootElement().getChildText("a"));
		// Null input gives null rather than an exception.
		assertNull(JDOMUtil.createDocument((File) null));
		assertNull(JDOMUtil.createDocument((org.w3c.dom.Document) null));
	}

	@Test
	public void resolvesDtdsOnTheClassPathAndUnfoundOnesAsEmpty() throws Exception {
		// Relies on a greeting.dtd on the test class path that defines the entity as "hello"; a
		// DTD that cannot be found still lets the document parse.
		assertEquals("hello", JDOMUtil.createDocument("<!DOCTYPE r SYSTEM 'greeting.dtd'><r>&greeting;</r>").getRootElement().getText());
		assertEquals("a", JDOMUtil.createDocument("<!DOCTYPE r SYSTEM 'missing.dtd'><r>a</r>").getRootElement().getText());
	}

	@Test
	public void buildsAndReadsElements() {
		Namespace ns = Namespace.getNamespace("p", "urn:p");
		Document doc = JDOMUtil.createNewDocument("r");
		Element root = doc.getRootElement();
		Element a = JDOMUtil.addChildElement(root, "a");
		JDOMUtil.addChildElement(root, "b", " x ");
		JDOMUtil.addChildElement(root, "b", "  ");
		JDOMUtil.addChildElement(root, "b", "y");
		JDOMUtil.addChildElement(root, "c", ns);
		JDOMUtil.addChildElement(root, "d", ns, "z");

		assertNull(JDOMUtil.addChildElement(null, "a"));
		assertSame(a, JDOMUtil.findOrCreateChild(root, "a"));
		// Six add calls leave five children, so one of them added nothing, and the expected b
		// texts below leave out the blank one; findOrCreateChild just returned the existing a.
		assertEquals(5, root.getChildren().size());
		assertEquals("e", JDOMUtil.findOrCreateChild(root, "e", ns).getName());
		assertEquals(6, root.getChildren().size());

		assertNull(JDOMUtil.getElementText(a));
		assertEquals(" x ", JDOMUtil.getChildElementText(root, "b"));
		// d sits in a namespace, so the lookup without one misses it.
		assertNull(JDOMUtil.getChildElementText(root, "d"));
		assertEquals("z", JDOMUtil.getChildElementText(root, "d", ns));
		assertArrayEquals(new String[] {" x ", "y"}, JDOMUtil.getChildrenElementText(root, "b"));
		assertArrayEquals(new String[] {"z"}, JDOMUtil.getChildrenElementText(root, "d", ns));
	}

	@Test
	public void writesXml() throws Exception {
		Document doc = JDOMUtil.createDocument("<r a='1'><b>caf\u00e9</b></r>");
		// Fragments carry no declaration and use double quotes; a null element gives an empty
		// string.
		assertEquals("<r a=\"1\"><b>caf\u00e9</b></r>", JDOMUtil.getXMLFragment(doc));
		assertEquals("<b>caf\u00e9</b>", JDOMUtil.getXMLFragment(doc.getRootElement().getChild("b")));
		assertEquals("", JDOMUtil.getXMLFragment((Element) null));
		assertTrue(JDOMUtil.toString(doc).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		String latin = JDOMUtil.toString(doc, JDOMUtil.CHARSET_ISO_8859_1);
		assertTrue(latin.contains("encoding=\"ISO-8859-1\""));
		// The charset form declares ISO-8859-1, and its bytes equal that string encoded in
		// Latin-1.
		assertArrayEquals(latin.getBytes("ISO-8859-1"), JDOMUtil.toBytes(doc, JDOMUtil.CHARSET_ISO_8859_1));
		assertEquals("caf\u00e9", JDOMUtil.createDocument(new ByteArrayInputStream(JDOMUtil.toBytes(doc))).getRootElement().getChildText("b"));
		assertEquals("1", JDOMUtil.toW3CDom(doc).getDocumentElement().getAttribute("a"));
	}
}
