/*
 * Opens local folders as sources and targets. The URL becomes a File through Main.getFileFromURL
 * and goes to DirectorySource or DirectoryTarget, and any password passed in is ignored.
 */
package local.tomas.docsite.store;

import local.tomas.docsite.DocsiteSource;
import local.tomas.docsite.DocsiteSourceFactory;
import local.tomas.docsite.DocsiteTarget;
import local.tomas.docsite.DocsiteTargetFactory;
import local.tomas.docsite.source.DirectorySource;
import local.tomas.docsite.target.DirectoryTarget;
import local.tomas.docsite.ui.Main;

/**
 * Local folders, given as Main.FILE_URL_PREFIX + path or as a plain path. No password is asked.
 */
public class DirectoryStoreFactory implements DocsiteSourceFactory, DocsiteTargetFactory {

	public boolean handlesUrl(String url) {
		return url.startsWith(Main.FILE_URL_PREFIX) || !url.contains("://");
	}

	public DocsiteSource openSource(String url, char[] password) {
		return new DirectorySource(Main.getFileFromURL(url));
	}

	public DocsiteTarget openTarget(String url, char[] password) {
		return new DirectoryTarget(Main.getFileFromURL(url));
	}

	public boolean isPasswordRequired(String url) {
		return false;
	}
}
