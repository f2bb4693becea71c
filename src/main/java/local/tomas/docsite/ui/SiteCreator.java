/*
 * Builds a documentation site in the background from a description file, a source and a target,
 * then reports the outcome in a dialog. Callers pass the three names, may set passwords, and then
 * start the worker. doInBackground opens the source and target through DocsiteFactoryManager,
 * parses the description with a DocsiteCreator, runs it, and then closes the source and the
 * target. Dialogs are queued to the event dispatch thread, and done() notifies Main.
 */
package local.tomas.docsite.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import local.tomas.docsite.DocsiteCreator;
import local.tomas.docsite.DocsiteFactoryManager;
import local.tomas.docsite.DocsiteSource;
import local.tomas.docsite.DocsiteTarget;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteCreator extends SwingWorker<Object, Void> {

	private static final Log log = LogFactory.getLog(SiteCreator.class);

	private final Main main;
	private final String descName;
	private final String sourceName;
	private final String targetName;
	/**
	 * Null unless set, and handed as is to the factory; set them before starting the worker, since
	 * doInBackground reads them on its own thread.
	 */
	private char[] sourcePassword = null;
	private char[] targetPassword = null;

	public SiteCreator(Main main, String descName, String sourceName, String targetName) {
		this.main = main;
		this.descName = descName;
		this.sourceName = sourceName;
		this.targetName = targetName;
	}

	public void setSourcePassword(char[] sourcePassword) {
		this.sourcePassword = sourcePassword;
	}

	public void setTargetPassword(char[] targetPassword) {
		this.targetPassword = targetPassword;
	}

	@Override
	public Object doInBackground() {
		try {
			log.info("description file = " + descName);
			log.info("source directory = " + sourceName);
			log.info("target directory = " + targetName);

			DocsiteSource source = DocsiteFactoryManager.openSource(sourceName, sourcePassword);
			DocsiteTarget target = DocsiteFactoryManager.openTarget(targetName, targetPassword);
			DocsiteCreator creator = new DocsiteCreator();
			URL descURL;
			// A name that parses as a URL is opened directly; otherwise a relative path like
			// "site.xml" becomes a file URL resolved against the working directory.
			try {
				descURL = new URL(descName);
			} catch (MalformedURLException ex) {
				// not a URL, treat it as a local file path
				descURL = new File(descName).toURI().toURL();
			}
			try {
				creator.parseDescription(descURL.openStream());
				creator.run(source, target);
			} finally {
				// The closes run even when parsing or the run throws, and that exception then
				// reaches the outer catch.
				source.close();
				target.close();
			}

			showMessageDialog((new MessageFormat(Messages.getString("SiteCreator.SuccessfullyCreated")))
						.format(new Object[] { targetName }), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			// Every exception is logged and shown here and never rethrown.
			log.error(ex.getMessage(), ex);
			showMessageDialog(Messages.getString("SiteCreator.FailedToCreate") + ":\n" + ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}

		// The result is always null; completion is reported only through done().
		return null;
	}

	private void showMessageDialog(final String message, final int messageType) {
		// doInBackground runs off the event dispatch thread, so the dialog is queued rather than
		// shown directly.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(main, message, AppVersion.get("name"), messageType);
			}
		});
	}

	/**
	 * Swing calls this on the event dispatch thread once doInBackground returns, which it always
	 * does normally because every exception is caught there, or at once on cancel, while the
	 * build goes on to its next page or resource and stops there.
	 */
	@Override
	protected void done() {
		main.siteCreatorDone();
	}

}
