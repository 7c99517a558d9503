/*
 * Declares the remote EJB view through which clients fetch files from an address, push files to
 * it, and browse or create files and folders on the server side. Every method can throw
 * RemoteException, so callers must handle transport failures as well as server failures that
 * arrive wrapped.
 */
package com.tallato.eem.service.filetransfer.ejb;

import com.tallato.eem.gui.datasource.DataSource;

import java.io.File;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface FileTransferSession extends EJBObject {
	public boolean getFile(String address, String srcPath, String dest, boolean isDirectory) throws RemoteException;
	public boolean getFile(String address, String srcPath, String dest, String user, String pwd, boolean isDirectory) throws RemoteException;
	public boolean getFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd, boolean isDirectory) throws RemoteException;
	/**
	 * The multi-file variants take an array of source paths; the get form uses one destination
	 * string, while the put form pairs the sources with a File array.
	 */
	public boolean getMultipleFile(DataSource ds, String address, String[] srcPaths, String dest, String user, String pwd) throws RemoteException;
	public boolean putFile(String address, String srcPath, String dest) throws RemoteException;
	public boolean putFile(String address, String srcPath, String dest, String user, String pwd) throws RemoteException;
	public boolean putFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd) throws RemoteException;
	public boolean putMultipleFile(DataSource ds, String address, String[] srcPaths, File[] dest, String user, String pwd) throws RemoteException;
	public File[] getFileList(String srcPath) throws RemoteException;
	public File createNewFolder(File containingDir) throws RemoteException;
	public File getParent(File f) throws RemoteException;
	public File createFile(File parentDir, String fileName) throws RemoteException;

	/**
	 * These File results cross the remote boundary by serialization, since java.io.File is
	 * Serializable.
	 */
	public File getDefaultDirectory() throws RemoteException;
	public File getRoot() throws RemoteException;
	public String translatePath(String path) throws RemoteException;
	public File getFileFromServer(File serverFile) throws RemoteException;
}
