/*
 * Static registry that picks a store factory for a URL, asking the FTP factory before the
 * directory factory and falling back to the directory factory when neither claims the URL.
 * openSource and openTarget pass the URL and optional password straight to the chosen factory.
 */
package local.tomas.docsite;

import local.tomas.docsite.store.DirectoryStoreFactory;
import local.tomas.docsite.store.FTPStoreFactory;

public class DocsiteFactoryManager {
	private static final FTPStoreFactory ftpStoreFactory = new FTPStoreFactory();
	private static final DirectoryStoreFactory directoryStoreFactory = new DirectoryStoreFactory();

	/**
	 * Order decides which factory wins when both accept a URL.
	 */
	private static final DocsiteSourceFactory[] sourceFactories = new DocsiteSourceFactory[] {
		ftpStoreFactory,
		directoryStoreFactory,
	};
	private static final DocsiteTargetFactory[] targetFactories = new DocsiteTargetFactory[] {
		ftpStoreFactory,
		directoryStoreFactory,
	};

	private DocsiteFactoryManager() {
		// no public constructor
	}

	public static DocsiteSourceFactory findSourceFactory(String url) {
		for (DocsiteSourceFactory factory: sourceFactories) {
			if (factory.handlesUrl(url)) return factory;
		}
		// Any URL no factory accepts goes to the directory store.
		return directoryStoreFactory; // default fallback
	}

	public static DocsiteSource openSource(String url, char[] password) throws Exception {
		return findSourceFactory(url).openSource(url, password);
	}

	public static DocsiteTargetFactory findTargetFactory(String url) {
		for (DocsiteTargetFactory factory: targetFactories) {
			if (factory.handlesUrl(url)) return factory;
		}
		return directoryStoreFactory; // default fallback
	}

	public static DocsiteTarget openTarget(String url, char[] password) throws Exception {
		return findTargetFactory(url).openTarget(url, password);
	}

}
