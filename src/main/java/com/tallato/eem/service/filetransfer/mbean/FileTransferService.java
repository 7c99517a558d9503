/*
 * Copies files between local paths and a remote FTP host, and exposes the local file system
 * through Swing's FileSystemView for a remote file chooser. Each public transfer method turns its
 * arguments into index-paired arrays of source and destination paths and calls transfer. transfer
 * opens one FTPClient connection, logs in, and switches to passive binary mode. It then runs get
 * or put for each pair and disconnects whether or not they succeed. Refusals the server reports
 * come back as false, with the reply logged, while connection and local I/O errors escape as
 * IOException.
 */
package com.tallato.eem.service.filetransfer.mbean;

import com.tallato.eem.gui.datasource.DataSource;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.Util;

public class FileTransferService {
	private static final String ANONYMOUS = "anonymous";
	/**
	 * Lazily built shared instance; getCurrent creates it on first use.
	 */
	private static FileTransferService current = null;
	private static EEMLoggerI log = LogService.getCurrentService().getEEMLogger(FileTransferService.class.getName());
	private FileSystemView view = FileSystemView.getFileSystemView();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized FileTransferService getCurrent() {
		if (current == null) {
			current = new FileTransferService();
		}
		return current;
	}

	/*
	 * Transfers with a remote FTP host; address is "host" or "host:port"
	 */
	public boolean getFile(String address, String srcPath, String dest, boolean isDirectory) throws IOException {
		// Logs in with "anonymous" as both the user name and the password.
		return getFile(null, address, srcPath, dest, ANONYMOUS, ANONYMOUS, isDirectory);
	}
	public boolean getFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd, boolean isDirectory) throws IOException {
		return transfer(address, user, pwd, new String[] {srcPath}, new String[] {dest}, false, isDirectory);
	}
	public boolean getMultipleFile(DataSource ds, String address, String[] srcPaths, String dest, String user, String pwd) throws IOException {
		String[] destPaths = new String[srcPaths.length];
		for (int i = 0; i < srcPaths.length; i++) {
			// Keeps only the last name of each source under dest, e.g. "/m/a.txt" with dest
			// "/tmp/x" gives "/tmp/x/a.txt", so two sources with the same name overwrite each
			// other.
			destPaths[i] = new File(dest, new File(srcPaths[i]).getName()).getPath();
		}
		return transfer(address, user, pwd, srcPaths, destPaths, false, false);
	}
	public boolean putFile(String address, String srcPath, String dest) throws IOException {
		return putFile(null, address, srcPath, dest, ANONYMOUS, ANONYMOUS);
	}
	public boolean putFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd) throws IOException {
		return transfer(address, user, pwd, new String[] {srcPath}, new String[] {dest}, true, false);
	}
	public boolean putMultipleFile(DataSource ds, String address, String[] srcPaths, File[] dest, String user, String pwd) throws IOException {
		// The destinations are paired with srcPaths by index, and transfer walks srcPaths, so both
		// arrays need the same length.
		String[] destPaths = new String[dest.length];
		for (int i = 0; i < dest.length; i++) {
			// FTP paths use '/', so local separators are swapped, e.g. "\x.txt" built on Windows
			// becomes "/x.txt".
			destPaths[i] = dest[i].getPath().replace(File.separatorChar, '/');
		}
		return transfer(address, user, pwd, srcPaths, destPaths, true, false);
	}

	private boolean transfer(String address, String user, String pwd, String[] srcPaths, String[] destPaths, boolean put, boolean isDirectory) throws IOException {
		FTPClient ftp = new FTPClient();
		// The address is split at the first colon, so "host:2121" connects to port 2121 and a bare
		// "host" uses FTP's default port 21; a non-numeric port throws NumberFormatException
		// before any connection is made.
		int colon = address.indexOf(':');
		if (colon < 0) {
			ftp.connect(address, FTP.DEFAULT_PORT);
		}
		else {
			ftp.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		}
		// The try starts after connect, so a failed connect propagates without a disconnect call.
		try {
			if (!ftp.login(user, pwd)) {
				log.warn("Login as " + user + " refused by " + address + ": " + ftp.getReplyString());
				return false;
			}
			// In passive mode the client opens the data connections, and binary type copies bytes
			// without line-ending conversion.
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			for (int i = 0; i < srcPaths.length; i++) {
				// Pairs are handled in order and the loop stops at the first failure; files
				// already moved stay where they are.
				boolean done = put ? put(ftp, srcPaths[i], destPaths[i]) : get(ftp, srcPaths[i], new File(destPaths[i]), isDirectory);
				if (!done) {
					log.warn(srcPaths[i] + " refused by " + address + ": " + ftp.getReplyString());
					return false;
				}
			}
			return true;
		}
		finally {
			ftp.disconnect();
		}
	}
	private boolean get(FTPClient ftp, String srcPath, File dest, boolean isDirectory) throws IOException {
		if (!isDirectory) {
			// A null stream means the server refused the retrieve before the local file was
			// opened, so an existing dest file is left unchanged.
			InputStream in = ftp.retrieveFileStream(srcPath);
			if (in == null) {
				return false;
			}
			OutputStream out = new FileOutputStream(dest);
			try {
				Util.copyStream(in, out);
			}
			finally {
				// Both streams must be closed before completePendingCommand, which reads the
				// server's final reply for the transfer; skipping it would desynchronize the next
				// command on this connection.
				in.close();
				out.close();
			}
			return ftp.completePendingCommand();
		}
		// listFiles can return an empty array on failure, so the reply code decides whether the
		// listing succeeded.
		FTPFile[] files = ftp.listFiles(srcPath);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			return false;
		}
		dest.mkdirs();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			// The listing's "." and ".." entries are skipped to avoid endless recursion; children
			// are fetched with a '/'-joined remote path and the local tree mirrors the remote one.
			if (!name.equals(".") && !name.equals("..") && !get(ftp, srcPath + "/" + name, new File(dest, name), files[i].isDirectory())) {
				return false;
			}
		}
		return true;
	}
	private boolean put(FTPClient ftp, String srcPath, String dest) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		try {
			// storeFile reads the whole local stream and returns whether the server accepted the
			// upload.
			return ftp.storeFile(dest, in);
		}
		finally {
			in.close();
		}
	}

	/*
	 * The server's own file system, for a remote file chooser
	 */
	public File[] getFileList(String srcPath) {
		// Passing true hides hidden files from the listing.
		return view.getFiles(new File(srcPath), true);
	}
	public File createNewFolder(File containingDir) throws IOException {
		return view.createNewFolder(containingDir);
	}
	public File getParent(String path) {
		return view.getParentDirectory(new File(path));
	}
	public File createFile(File parentDir, String fileName) {
		return view.createFileObject(parentDir, fileName);
	}
	public File getDefaultDirectory() {
		return view.getDefaultDirectory();
	}
	public File getRootDirectory() {
		// Returns the first entry of the roots array.
		return view.getRoots()[0];
	}
	public String translatePath(String path) {
		// Replaces the separator of the other platform with the local one, e.g. "a\b" becomes
		// "a/b" on Unix and "a/b" becomes "a\b" on Windows.
		return path.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
	}
	public File getFileFromServer(File serverFile) {
		return new File(translatePath(serverFile.getPath()));
	}
}
