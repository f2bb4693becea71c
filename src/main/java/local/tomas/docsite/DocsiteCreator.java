/*
 * Builds a documentation site from an XML description: parseDescription validates it against
 * docsite.xsd and keeps its root element, then run walks that tree, rendering one HTML page per
 * folder or doc element through DocumentCreator and copying relative img and link resources from
 * source to target. Each folder element maps to a target folder with index.html as its page, and
 * the names produced in a folder are collected so leftovers can be deleted. parseDescription must
 * run before run.
 */
package local.tomas.docsite;

import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DocsiteCreator {
	private static final Log log = LogFactory.getLog(DocsiteCreator.class);
	/**
	 * Null until parseDescription succeeds.
	 */
	private Element description;
	private final DocumentCreator documentCreator;	

	private class ParseErrorHandler implements ErrorHandler {

		/**
		 * Formats "systemId line L column C: message" for every log entry and exception.
		 */
		private String getMessage(SAXParseException ex) {
			StringBuffer sb = new StringBuffer();
			sb.append(ex.getSystemId())
			.append(" line ").append(ex.getLineNumber())
			.append(" column ").append(ex.getColumnNumber())
			.append(": ").append(ex.getMessage());
			return sb.toString();
		}

		public void warning(SAXParseException exception) throws SAXException {
			log.warn(getMessage(exception));
		}

		public void error(SAXParseException exception) throws SAXException {
			log.error(getMessage(exception), exception);
			// Throwing makes validation errors abort the parse instead of only being logged. The
			// message keeps the line and column, which the failure dialog shows.
			throw new SAXException(getMessage(exception), exception);
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			log.fatal(getMessage(exception), exception);
			throw new SAXException(getMessage(exception), exception);
		}

	}

	public DocsiteCreator() throws Exception {
		this.documentCreator = new DocumentCreator();
	}

	/**
	 * Validating mode is needed for the schema check and for dropping whitespace between elements;
	 * with comments ignored and CDATA coalesced, the tree holds no comment or CDATA nodes.
	 */
	public void parseDescription(InputStream in) throws Exception {
	    log.info("creating parser");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setCoalescing(true);
		factory.setValidating(true);
		// do not resolve external entities in the description
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", getClass().getClassLoader().getResource("docsite.xsd").toExternalForm());
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		documentBuilder.setErrorHandler(new ParseErrorHandler());
		log.info("loading description");
		description = loadDescription(documentBuilder, in);
		log.info("description loaded");
	}

	/**
	 * The stream is closed even when parsing fails; normalize merges adjacent text nodes.
	 */
	private Element loadDescription(DocumentBuilder documentBuilder, InputStream in)
	throws Exception {
		Document doc;
		try {
			doc = documentBuilder.parse(in);
		} finally {
			in.close();
		}
		Element root = doc.getDocumentElement();
		root.normalize();
		return root;
	}
	
	public void run(DocsiteSource source, DocsiteTarget target) throws Exception{
		processFolder(description, source, target, "", null);
		
		// Copied only after processFolder, because its cleanup deletes every name the description
		// does not list, docsite.css included.
		checkCancelled();
		InputStream css = getClass().getClassLoader().getResourceAsStream("docsite.css");
		DocsiteTarget subfolder = target.getTargetFolder(description.getAttribute("name"));
		try {
			subfolder.createDocumentFromStream("docsite.css", css);
		} finally {
			subfolder.close();
			css.close();
		}
		
		log.info("docsite creation complete.");
	}

	/**
	 * rootPrefix leads from this folder back to the site root: "" at the top, one more "../" per
	 * level.
	 */
	private void processFolder(Element desc, DocsiteSource source, DocsiteTarget target, String rootPrefix, BackLink backLink) 
	throws Exception {
		String folderName = desc.getAttribute("name");
		log.info("processing folder " + folderName);
		
		// An existing folder is reused; a missing name, or one held by a non-folder entry, goes to
		// createTargetFolder.
		DocsiteEntity entity = target.getEntityInfo(folderName);
		DocsiteTarget subfolder;
		if (entity != null && entity.isFolder()) {
			subfolder = target.getTargetFolder(folderName);
		} else {
			subfolder = target.createTargetFolder(folderName);
		}
		
		try {
			Set<String> childNames = new HashSet<String>();
			createDocument(desc, "index.html", source, subfolder, rootPrefix, backLink, childNames);

			// delete any leftover docs that are no longer used
			for (DocsiteEntity e: subfolder.listEntities()) {
				if (!childNames.contains(e.getName())) {
					log.info("deleting " + subfolder + "/" + e.getName());
					subfolder.deleteEntity(e.getName());
				}
			}
		} finally {
			subfolder.close();
		}
	}

	/**
	 * The path element that translateDocument inserts as the first child matches no tag below, so
	 * the walk skips it; nested doc elements become pages in the same folder and share its
	 * childNames.
	 */
	private void createDocument(Element desc, String docName, DocsiteSource source, DocsiteTarget target, 
			String rootPrefix, BackLink backLink, Set<String> childNames) throws Exception {
		checkCancelled();
		String title = desc.getAttribute("title");
		// getAttribute gives "" for a missing attribute, so the name is used when title is absent
		// or empty.
		if (title == null || title.length() == 0) title = desc.getAttribute("name");
		documentCreator.translateDocument(desc, title, docName, source, target, rootPrefix, backLink);
		
		childNames.add(docName);
		
		NodeList children = desc.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Element.ELEMENT_NODE) {
				Element elem = (Element) child;
				String tag = elem.getTagName();
				if ("folder".equals(tag)) {
					// process subfolder
					String name = elem.getAttribute("name");
					DocsiteSource subfolder = source.getSourceFolder(name);
					try {
						// The child page is one folder deeper, so its back link is "../" plus this
						// page and its root prefix gains "../"; from the root, guide/index.html
						// links to "../index.html".
						processFolder(elem, subfolder, target, "../" + rootPrefix, new BackLink("../", docName, title, backLink));
					} finally {
						subfolder.close();
					}
					childNames.add(name);
				} else if ("doc".equals(tag)) {
					// create other linked document
					String name = elem.getAttribute("name");
					// The page would be index.html and overwrite the folder's own page.
					if ("index".equals(name)) {
						throw new RuntimeException("document cannot be named 'index'");
					}
					createDocument(elem, name + ".html", source, target, rootPrefix, new BackLink("", docName, title, backLink), childNames);
				} else if ("img".equals(tag) || "link".equals(tag)) {
					// copy external resource
					String src = elem.getAttribute("src");
					if (isRelative(src)) {
						copy(src, source, target);
					}
					// Listed whether or not a copy happened, so a skipped newer file survives
					// cleanup.
					childNames.add(src);
				}
			}
		}	
	}

	/**
	 * Stops the build before its next page or resource once its thread is interrupted, as
	 * SiteCreator's cancel does.
	 */
	private void checkCancelled() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("docsite creation cancelled");
		}
	}

	private void copy(String fileName, DocsiteSource source, DocsiteTarget target) throws Exception{
		checkCancelled();
		// Stores whose toString values match are taken as the same location.
		if (source.toString().equals(target.toString())) return;  // if source == target, don't do anything
		
		DocsiteEntity entity = target.getEntityInfo(fileName);
		// A non-document entry is never replaced; an existing document is replaced unless strictly
		// newer than the source, and a missing time on either side means copy.
		if (entity != null) {
			if (!entity.isDocument()) {
				log.warn("existing entry will NOT be overwritten: " + target + "/" + fileName);
				return;
			}
			
			DocsiteEntity sourceEntity = source.getEntityInfo(fileName);
			if (sourceEntity != null) {
				// check modification time of source and existing file
				// if the existing file is newer, warn and skip copying
				Date mod = entity.lastModified();
				Date sourceMod = sourceEntity.lastModified();
				if (mod != null && sourceMod != null && mod.after(sourceMod)) {
					log.warn("newer document will NOT be overwritten: " + target + "/" + fileName);
					return;	
				}
			}
		}
		
		InputStream sourceStream = source.openDocument(fileName);
		try {
			target.createDocumentFromStream(fileName, sourceStream);
		} finally {
			sourceStream.close();
		}
	}

	private boolean isRelative(String src) {
		return !src.matches("^[a-zA-Z0-9]+://.*$") && !src.startsWith("/");
	}

}
