import java.io.File;

import org.jdom.Document;

import com.bea.aler.util.xml.JDOMUtil;
import com.bea.aler.util.xml.XmlUtil;

/**
 * Example: prints the value of each XPath expression in an XML file, then the file filtered down
 * to what they match.
 * Usage: XPathExample file.xml xpath...
 */
public class XPathExample {
	public static void main(String[] args) throws Exception {
		Document doc = JDOMUtil.createDocument(new File(args[0]));
		String[] expressions = new String[args.length - 1];
		System.arraycopy(args, 1, expressions, 0, expressions.length);
		for (String expression : expressions) {
			System.out.println(expression + " = " + XmlUtil.findXPathExprValue(doc, expression, null));
		}
		System.out.println(XmlUtil.createXmlString(XmlUtil.filterDocument(doc, expressions)));
	}
}
