/*
 * Renders one page by adding breadcrumb and root-prefix data to a description element and running
 * it through the docsite.xsl stylesheet into a target document. The element is changed in place,
 * so later readers of the tree see the inserted path child and root-prefix attribute.
 */
package local.tomas.docsite;

import java.io.PrintWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentCreator {
	/**
	 * Compiled once and reused for every page; a Transformer must not be used by two threads at
	 * once.
	 */
	private Transformer transformer;

	public DocumentCreator() throws Exception {
		TransformerFactory factory = TransformerFactory.newInstance();
		Source source = new StreamSource(getClass().getClassLoader().getResourceAsStream("docsite.xsl"));
		transformer = factory.newTransformer(source);
	}
	
	
	public void translateDocument(Element desc, String title, String docName, DocsiteSource source, DocsiteTarget target, 
			String rootPrefix, BackLink backLink) throws Exception {
		// add navigation info - path
		Element path = desc.getOwnerDocument().createElement("path");
		path.setAttribute("title", title);
		if (backLink != null) {
			Element link = desc.getOwnerDocument().createElement("link");
			link.setAttribute("title", backLink.getTitle());
			link.setAttribute("src", backLink.getPrefix() + backLink.getLink());
			path.appendChild(link);
			String prefix = backLink.getPrefix();
			// Walking up the chain adds each ancestor's prefix in front and inserts its link
			// before the previous one, which reverses the order.
			while ((backLink = backLink.getChain()) != null) {
				prefix = backLink.getPrefix() + prefix;
				Element e = desc.getOwnerDocument().createElement("link");
				e.setAttribute("title", backLink.getTitle());
				e.setAttribute("src", prefix + backLink.getLink());
				path.insertBefore(e, link);
				link = e;
			}
		}
		Node firstChild = desc.getFirstChild();
		if (firstChild == null) {
			desc.appendChild(path);
		} else {
			desc.insertBefore(path, firstChild);
		}
		// add the root prefix
		desc.setAttribute("root-prefix", rootPrefix);
		
		// transform using the transformer
		PrintWriter doc = target.createDocument(docName);
		Result result = new StreamResult(doc);
		Source domSource = new DOMSource(desc);
		try {
			transformer.transform(domSource, result);
		} finally {
			doc.close();
		}
	}

}
