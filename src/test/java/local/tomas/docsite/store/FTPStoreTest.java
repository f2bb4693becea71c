package local.tomas.docsite.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import local.tomas.docsite.DocsiteCreatorTest;
import local.tomas.docsite.DocsiteFactoryManager;
import local.tomas.docsite.ui.Main;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sites built onto and from an embedded FTP server on 127.0.0.1.
 */
public class FTPStoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private FtpServer server;
	private File home;
	private int port;

	@Before
	public void startServer() throws Exception {
		home = temp.newFolder();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// Write permission lets builds create, overwrite and delete files in the home folder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, and the real one is read back after start.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		server = serverFactory.createServer();
		server.start();
		port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String url(String directory) {
		FTPStore.Options options = new FTPStore.Options();
		options.host = "127.0.0.1";
		options.port = port;
		options.user = "tester";
		options.directory = directory;
		return FTPStoreFactory.formatURL(options);
	}

	@Test
	public void buildsOntoAnFtpTargetAndRebuildsWithLeftoversDeleted() throws Exception {
		String source = Main.FILE_URL_PREFIX + new File("example/source").getAbsolutePath();
		DocsiteCreatorTest.build(new FileInputStream("example/site.xml"), source, url("/"), "secret".toCharArray());
		// The FTP root is the home folder, so the site is checked as local files.
		DocsiteCreatorTest.assertExampleSite(new File(home, "site"));

		File edited = new File(home, "site/notes.txt");
		Files.write(edited.toPath(), "edited on the server".getBytes());
		// listings give the minute: ahead of a source file made this minute
		edited.setLastModified(System.currentTimeMillis() + 10 * 60000);
		new File(home, "site/stray/deep").mkdirs();
		Files.write(new File(home, "site/stray/deep/file.txt").toPath(), new byte[] { 1 });
		// The rebuild must delete the stray tree over FTP and keep the edited copy, which is newer
		// than the source.
		DocsiteCreatorTest.build(new FileInputStream("example/site.xml"), source, url("/"), "secret".toCharArray());
		assertFalse(new File(home, "site/stray").exists());
		assertEquals("edited on the server", DocsiteCreatorTest.read(edited));
	}

	@Test
	public void buildsFromAnFtpSource() throws Exception {
		File served = new File(home, "pub");
		// Serves a copy of the example source under /pub in the user's home.
		copyFolder(new File("example/source"), served);
		File target = temp.newFolder();
		DocsiteCreatorTest.build(new FileInputStream("example/site.xml"), url("/pub"),
				Main.FILE_URL_PREFIX + target.getAbsolutePath(), "secret".toCharArray());
		DocsiteCreatorTest.assertExampleSite(new File(target, "site"));
	}

	private static void copyFolder(File from, File to) throws IOException {
		to.mkdirs();
		// Copies recursively; the target is a fresh folder, so no file exists there yet.
		for (File file: from.listFiles()) {
			if (file.isDirectory()) copyFolder(file, new File(to, file.getName()));
			else Files.copy(file.toPath(), new File(to, file.getName()).toPath());
		}
	}

	@Test
	public void urlCarriesEveryFieldButThePassword() {
		FTPStore.Options options = new FTPStore.Options();
		options.host = "ftp.example.org";
		options.port = 2121;
		// A user with a space and an @ is encoded as web%20master%40home, so the @ cannot be taken
		// as the user separator.
		options.user = "web master@home";
		// The directory becomes %2Fwww/my%20site: slashes stay literal except the leading one,
		// which marks the path absolute.
		options.directory = "/www/my site";
		options.locale = Locale.GERMANY;
		options.passive = false;
		String url = FTPStoreFactory.formatURL(options);
		FTPStore.Options parsed = FTPStoreFactory.parse(url, "pw".toCharArray());
		// Formatting the parsed options again gives the same URL.
		assertEquals(url, FTPStoreFactory.formatURL(parsed));
		assertEquals("ftp.example.org", parsed.host);
		assertEquals(2121, parsed.port);
		assertEquals("web master@home", parsed.user);
		assertEquals("/www/my site", parsed.directory);
		assertEquals(Locale.GERMANY, parsed.locale);
		assertFalse(parsed.passive);
		assertEquals("pw", new String(parsed.password));
		assertFalse(url.contains("pw"));
		assertTrue(new FTPStoreFactory().isPasswordRequired(url));

		options.user = "";
		// A relative directory gets no %2F and parses back unchanged. With no user the login is
		// anonymous, so no password is needed.
		options.directory = "www";
		url = FTPStoreFactory.formatURL(options);
		assertEquals("www", FTPStoreFactory.parse(url, null).directory);
		assertFalse(new FTPStoreFactory().isPasswordRequired(url));

		// Without port and query, the URL does not match the pattern.
		assertNull(FTPStoreFactory.parse("ftp://host/", null));
		assertNull(FTPStoreFactory.parse(null, null));
		assertNull(FTPStoreFactory.formatURL(null));
	}

	@Test
	public void refusedLoginFailsWithTheServersReply() throws Exception {
		try {
			DocsiteFactoryManager.openTarget(url("/"), "wrong".toCharArray());
			fail("a wrong password was accepted");
		} catch (IOException ex) {
			// 530 is the FTP reply for a refused login, and FTPStore puts the server's reply into
			// the message.
			assertTrue(ex.getMessage(), ex.getMessage().contains("530"));
		}
	}
}
