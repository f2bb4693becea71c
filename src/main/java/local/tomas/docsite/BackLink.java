/*
 * Immutable chain of breadcrumb links, each pointing from a page to its parent page; printChain
 * writes them root-first as HTML anchors separated by slashes.
 */
package local.tomas.docsite;

import java.io.PrintWriter;

class BackLink {
	private final String prefix;
	private final String link;
	private final String title;
	private final BackLink chain;
	
	public BackLink getChain() {
		return chain;
	}
	public String getLink() {
		return link;
	}
	public String getTitle() {
		return title;
	}
	public String getPrefix() {
		return prefix;
	}
	public BackLink(String prefix, String link, String title, BackLink chain) {
		this.prefix = prefix;
		this.link = link;
		this.title = title;
		this.chain = chain;
	}
	public void printChain(PrintWriter doc) {
		printChain(doc, prefix);
	}
	/**
	 * Each step puts the parent's own prefix in front, so prefixes "../" then "../" give the
	 * grandparent "../../"; recursing before printing puts the root first.
	 */
	private void printChain(PrintWriter doc, String prefix) {
		if (chain != null) {
			chain.printChain(doc, chain.getPrefix() + prefix);
		}
		doc.print("<a href='");
		doc.print(prefix);
		doc.print(link);
		doc.print("'>");
		doc.print(title);
		doc.println("</a>&nbsp;/&nbsp;");
	}
}
