/*
 * Builds sites from the example/source folder into temporary folders and checks the files the
 * build leaves. build, read and assertExampleSite are public and static so that FTPStoreTest can
 * run the same build and checks over FTP. The private build wraps a description string as UTF-8
 * and passes file URLs with no password. The tests cover a full build, a rebuild over edited and
 * stray files, a source without dates, and three ways a build is refused or stopped.
 */
package local.tomas.docsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import local.tomas.docsite.source.DirectorySource;
import local.tomas.docsite.store.EntityInfo;
import local.tomas.docsite.target.DirectoryTarget;
import local.tomas.docsite.ui.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds sites from local folders through DocsiteFactoryManager and DocsiteCreator, as SiteCreator
 * joins them.
 */
public class DocsiteCreatorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A relative path is resolved against the working directory, so the tests expect to run where
	 * the example folder lies.
	 */
	static final File EXAMPLE_SOURCE = new File("example/source");

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Opens source and target, parses the description and runs, as SiteCreator does.
	 */
	public static void build(InputStream description, String sourceUrl, String targetUrl, char[] password)
			throws Exception {
		// Source and target receive the same password, so a build between an FTP store and a local
		// folder, as FTPStoreTest runs, passes one password for both.
		DocsiteSource source = DocsiteFactoryManager.openSource(sourceUrl, password);
		DocsiteTarget target = DocsiteFactoryManager.openTarget(targetUrl, password);
		try {
			DocsiteCreator creator = new DocsiteCreator();
			creator.parseDescription(description);
			creator.run(source, target);
		} finally {
			// Closing in finally releases both stores even when parsing or the run throws; for an
			// FTP root store, close logs out and disconnects.
			source.close();
			target.close();
		}
	}

	private void build(String description, File target) throws Exception {
		build(new ByteArrayInputStream(description.getBytes(StandardCharsets.UTF_8)),
				Main.FILE_URL_PREFIX + EXAMPLE_SOURCE.getAbsolutePath(), Main.FILE_URL_PREFIX + target.getAbsolutePath(),
				null);
	}

	/**
	 * The pages, resources and stylesheet of the example site, as a local build writes them.
	 */
	public static void assertExampleSite(File site) throws Exception {
		String index = read(new File(site, "index.html"));
		assertTrue(index, index.contains("<img src=\"logo.png\""));
		assertTrue(index, index.contains("href=\"notes.txt\">Release notes</a>"));
		assertTrue(index, index.contains("href=\"about.html\">About</a>"));
		assertTrue(index, index.contains("href=\"guide/index.html\">User guide</a>"));
		assertTrue(index, index.contains("href=\"docsite.css\""));
		assertFalse("a subfolder's content stays on its own page", index.contains("Unpack the archive"));
		String install = read(new File(site, "guide/install.html"));
		// A page in guide/ reaches the site index through ../ while its own folder's index is a
		// sibling, so the breadcrumb mixes both forms.
		assertTrue(install, install.contains("<a href=\"../index.html\">Example site</a> / <a href=\"index.html\">User guide</a> / Installing"));
		assertTrue(install, install.contains("Unpack the archive"));
		assertTrue(install, install.contains("href=\"../docsite.css\""));
		assertTrue(read(new File(site, "about.html")).contains("<a href=\"index.html\">Example site</a> / About"));
		assertTrue(new File(site, "guide/index.html").isFile());
		assertTrue(new File(site, "guide/steps.png").isFile());
		// A linked resource is copied unchanged, so its text equals the source's.
		assertEquals(read(new File(EXAMPLE_SOURCE, "notes.txt")), read(new File(site, "notes.txt")));
		assertTrue(new File(site, "logo.png").isFile());
		assertTrue(new File(site, "docsite.css").isFile());
	}

	@Test
	public void buildsTheExampleSite() throws Exception {
		File target = temp.newFolder();
		build(new FileInputStream("example/site.xml"), Main.FILE_URL_PREFIX + EXAMPLE_SOURCE.getAbsolutePath(),
				Main.FILE_URL_PREFIX + target.getAbsolutePath(), null);
		// The build writes the site under target/site, the folder checked here.
		assertExampleSite(new File(target, "site"));
	}

	@Test
	public void rebuildDeletesLeftoversAndKeepsNewerResources() throws Exception {
		File target = temp.newFolder();
		String description = "<folder name='site'><link src='notes.txt'>n</link><img src='logo.png'/>"
				+ "<doc name='about'>a</doc><folder name='guide'><doc name='install'>i</doc></folder></folder>";
		build(description, target);
		File site = new File(target, "site");
		File edited = new File(site, "notes.txt");
		Files.write(edited.toPath(), "edited in the target".getBytes(StandardCharsets.UTF_8));
		// A minute past now makes the target copy newer than the source, so the rebuild must leave
		// it alone.
		edited.setLastModified(System.currentTimeMillis() + 60000);
		File older = new File(site, "logo.png");
		Files.write(older.toPath(), "older than the source".getBytes(StandardCharsets.UTF_8));
		// Time zero makes this copy older than the source, so the rebuild must replace it.
		older.setLastModified(0);
		// The description does not list this folder or its nested content, so the rebuild must
		// remove it whole.
		new File(site, "stray/deep").mkdirs();
		Files.write(new File(site, "stray/deep/file.txt").toPath(), new byte[] { 1 });

		// Dropping both docs turns about.html and guide/install.html into leftovers.
		build(description.replace("<doc name='about'>a</doc>", "").replace("<doc name='install'>i</doc>", ""), target);

		assertFalse(new File(site, "about.html").exists());
		assertFalse(new File(site, "guide/install.html").exists());
		assertFalse(new File(site, "stray").exists());
		assertEquals("edited in the target", read(edited));
		// The replaced logo has the source's size.
		assertEquals(EXAMPLE_SOURCE.toPath().resolve("logo.png").toFile().length(), older.length());
		assertTrue(new File(site, "docsite.css").isFile());
	}

	@Test
	public void sourceWithoutDatesOverwritesExistingResources() throws Exception {
		File target = temp.newFolder();
		File existing = new File(target, "site/notes.txt");
		existing.getParentFile().mkdirs();
		Files.write(existing.toPath(), "old copy".getBytes(StandardCharsets.UTF_8));
		// Every entry of this source carries a null date, so the build cannot tell which copy is
		// newer.
		DocsiteSource undated = new DirectorySource(EXAMPLE_SOURCE) {
			@Override
			public DocsiteEntity getEntityInfo(String name) {
				return new EntityInfo(name, false, null);
			}
		};
		DocsiteCreator creator = new DocsiteCreator();
		creator.parseDescription(new ByteArrayInputStream(
				"<folder name='site'><link src='notes.txt'>n</link></folder>".getBytes(StandardCharsets.UTF_8)));
		// Runs DocsiteCreator directly, since the overridden source cannot come from a URL.
		creator.run(undated, new DirectoryTarget(target));
		// The older target text is gone, because with no source date the copy is made anyway.
		assertEquals(read(new File(EXAMPLE_SOURCE, "notes.txt")), read(existing));
	}

	@Test
	public void descriptionThatBreaksTheSchemaFailsWithLineAndColumn() throws Exception {
		try {
			build("<folder name='site'>\n<doc title='no name'/></folder>", temp.newFolder());
			fail("the description was accepted");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("line 2 column"));
		}
	}

	@Test
	public void docNamedIndexIsRefused() throws Exception {
		try {
			build("<folder name='site'><doc name='index'/></folder>", temp.newFolder());
			fail("a doc named index was built");
		} catch (RuntimeException ex) {
			assertEquals("document cannot be named 'index'", ex.getMessage());
		}
	}

	@Test
	public void interruptedBuildStopsBeforeItsNextPage() throws Exception {
		File target = temp.newFolder();
		// The flag is set before the build starts, so the run must throw before any page is
		// written, as the check on index.html expects.
		Thread.currentThread().interrupt();
		try {
			build("<folder name='site'><doc name='about'/></folder>", target);
			fail("the interrupted build went on");
		} catch (InterruptedException ex) {
			assertFalse(new File(target, "site/index.html").exists());
		} finally {
			// Clears the flag so it does not leak into later tests on the same thread.
			Thread.interrupted();
		}
	}
}
