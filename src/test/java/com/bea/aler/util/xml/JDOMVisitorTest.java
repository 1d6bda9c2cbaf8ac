/*
 * Records every hook call of an anonymous JDOMVisitor on one small tree, to pin down the order of
 * the walk.
 */
package com.bea.aler.util.xml;

import static org.junit.Assert.assertEquals;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Text;
import org.junit.Test;

public class JDOMVisitorTest {
	@Test
	public void walksTheTreeThroughItsHooks() throws Exception {
		final StringBuilder seen = new StringBuilder();
		JDOMVisitor visitor = new JDOMVisitor() {
			protected void preRoot(Element root) {
				seen.append("pre ");
			}

			protected boolean visitElement(Element elm) {
				seen.append(getName(elm, true)).append(getDepth()).append(' ');
				return !elm.getName().equals("skip");
			}

			protected void visitText(Text text) {
				seen.append("text:").append(text.getText()).append(' ');
			}

			protected void visitCDATA(CDATA data) {
				seen.append("cdata:").append(data.getText()).append(' ');
			}

			protected void postRoot(Element root) {
				seen.append("post");
			}
		};
		visitor.visit(JDOMUtil.createDocument("<r><a name='n'>t<![CDATA[c]]><b/></a><skip><c/></skip><!--x--></r>").getRootElement());
		// The walk is depth-first with the root at depth 0, and a shows as n because getName(elm,
		// true) prefers the name attribute; visitElement returning false leaves c unvisited, and
		// the comment adds nothing.
		assertEquals("pre r0 n1 text:t cdata:c b2 skip1 post", seen.toString());
	}
}
