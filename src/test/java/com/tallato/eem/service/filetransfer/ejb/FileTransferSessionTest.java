/*
 * Integration test that starts an embedded Apache FtpServer on a loopback port, serving a
 * temporary "remote" folder to an anonymous user and a password user. It obtains the
 * FileTransferSession bean through an embedded OpenEJB context and drives the transfer and
 * file-system calls through it. Each test seeds files in the remote folder or a fresh local
 * folder, calls the bean, and checks the results by reading the disk directly. The server, address
 * and bean are static and shared by all tests: they are built once before the class runs and the
 * server is stopped after it.
 */
package com.tallato.eem.service.filetransfer.ejb;

import static org.junit.Assert.*;

import com.tallato.eem.gui.datasource.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class FileTransferSessionTest {
	/**
	 * As a class rule the folder exists before start runs and is removed only after stop, so every
	 * test can use it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;
	private static String address;
	private static File remote;
	private static FileTransferSession session;

	@BeforeClass
	public static void start() throws Exception {
		remote = tmp.newFolder("remote");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real port is read back from the listener
		// once the server has started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		// The anonymous account has no password, and both users share the remote folder as their
		// home.
		users.save(user("anonymous", null));
		users.save(user("joe", "secret"));
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		address = "127.0.0.1:" + factory.getListener("default").getPort();
		Properties p = new Properties();
		// This factory runs an embedded OpenEJB container inside the test JVM, so the bean is
		// deployed and looked up locally.
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		session = ((FileTransferSessionHome) new InitialContext(p).lookup("FileTransferSessionRemoteHome")).create();
	}
	private static BaseUser user(String name, String pwd) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(pwd);
		user.setHomeDirectory(remote.getPath());
		// Write permission is needed for the upload tests to store files.
		user.setAuthorities(Arrays.asList(new WritePermission()));
		return user;
	}
	@AfterClass
	public static void stop() {
		server.stop();
	}
	private static File write(File f, String text) throws Exception {
		// Parent directories are created first so nested paths such as "dir/sub/two.txt" can be
		// written directly.
		f.getParentFile().mkdirs();
		return Files.write(f.toPath(), text.getBytes()).toFile();
	}
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void getFile() throws Exception {
		write(new File(remote, "one.txt"), "one");
		write(new File(remote, "dir/sub/two.txt"), "two");
		File local = tmp.newFolder();
		// Uses the short form, which logs in anonymously.
		assertTrue(session.getFile(address, "/one.txt", new File(local, "one.txt").getPath(), false));
		assertEquals("one", read(new File(local, "one.txt")));
		// Directory mode copies "/dir" recursively, creating the local "dir/sub" tree.
		assertTrue(session.getFile(new DataSource(), address, "/dir", new File(local, "dir").getPath(), "joe", "secret", true));
		assertEquals("two", read(new File(local, "dir/sub/two.txt")));
	}
	@Test
	public void getMultipleFile() throws Exception {
		write(new File(remote, "m/a.txt"), "a");
		write(new File(remote, "m/b.txt"), "b");
		File local = tmp.newFolder();
		// Both files land directly in the local folder under their own names.
		assertTrue(session.getMultipleFile(null, address, new String[] {"/m/a.txt", "/m/b.txt"}, local.getPath(), "joe", "secret"));
		assertEquals("a", read(new File(local, "a.txt")));
		assertEquals("b", read(new File(local, "b.txt")));
	}
	@Test
	public void putFile() throws Exception {
		File src = write(tmp.newFile(), "put");
		assertTrue(session.putFile(address, src.getPath(), "/put1.txt"));
		assertTrue(session.putFile(address, src.getPath(), "/put2.txt", "joe", "secret"));
		assertEquals("put", read(new File(remote, "put1.txt")));
		assertEquals("put", read(new File(remote, "put2.txt")));
	}
	@Test
	public void putMultipleFile() throws Exception {
		String[] src = {write(tmp.newFile(), "x").getPath(), write(tmp.newFile(), "y").getPath()};
		// Destinations are given as File objects and end up at the root of the remote home.
		assertTrue(session.putMultipleFile(null, address, src, new File[] {new File("/x.txt"), new File("/y.txt")}, "joe", "secret"));
		assertEquals("x", read(new File(remote, "x.txt")));
		assertEquals("y", read(new File(remote, "y.txt")));
	}
	@Test
	public void refusals() throws Exception {
		File local = tmp.newFolder();
		// A wrong password makes login fail, which returns false instead of throwing.
		assertFalse(session.getFile(address, "/one.txt", new File(local, "w").getPath(), "joe", "wrong", false));
		// A missing remote file returns false, and the existing local file keeps its contents.
		assertFalse(session.getFile(address, "/missing.txt", write(new File(local, "m"), "kept").getPath(), false));
		assertEquals("kept", read(new File(local, "m")));
		try {
			// Nothing listens on port 1, so the connection failure reaches the caller as a
			// RemoteException through the bean.
			session.putFile(null, "127.0.0.1:1", local.getPath(), "/z", "joe", "secret");
			fail();
		}
		catch (RemoteException e) {
		}
	}
	@Test
	public void fileSystem() throws Exception {
		File dir = tmp.newFolder();
		File shown = write(new File(dir, "shown"), "");
		write(new File(dir, ".hidden"), "");
		// The dot-prefixed file is left out of the listing.
		assertArrayEquals(new File[] {shown}, session.getFileList(dir.getPath()));
		File folder = session.createNewFolder(dir);
		assertTrue(folder.isDirectory() && folder.getParentFile().equals(dir));
		assertEquals(dir, session.getParent(folder));
		// createFile only builds a File object; no file appears on disk.
		assertEquals(new File(dir, "n"), session.createFile(dir, "n"));
		assertFalse(new File(dir, "n").exists());
		assertTrue(session.getDefaultDirectory().isDirectory());
		assertEquals(File.listRoots()[0], session.getRoot());
		// The expected value uses the local separator, so the same check holds on Unix and
		// Windows.
		assertEquals("a" + File.separator + "b", session.translatePath("a\\b"));
		assertEquals(new File("a/b"), session.getFileFromServer(new File("a\\b")));
	}
}
