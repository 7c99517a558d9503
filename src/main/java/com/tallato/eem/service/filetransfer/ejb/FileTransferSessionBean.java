/*
 * Implements the session bean behind the remote file-transfer interface by forwarding each call to
 * the FileTransferService returned by FileTransferService.getCurrent() at call time. No
 * per-instance state is kept; the only field is a static logger shared by all instances. Any
 * Exception raised while locating the service or during the call is rethrown as RemoteException,
 * carrying the exception's class name, the method name and the original cause. The
 * credential-taking getFile and putFile overloads without a DataSource route through the
 * DataSource overload with a null DataSource.
 */
package com.tallato.eem.service.filetransfer.ejb;

import com.tallato.eem.gui.datasource.DataSource;
import com.tallato.eem.service.filetransfer.mbean.FileTransferService;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;

import java.io.File;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class FileTransferSessionBean implements SessionBean {
	/**
	 * Static, so one logger serves every instance; it is created lazily and kept once set.
	 */
	private static EEMLoggerI log = null;

	/*
	 * Externally available methods/interfaces
	 */
	public FileTransferSessionBean() {
		initializeLogging();
	}
	/**
	 * Looks the logger up from the current LogService under the runtime class name; once the
	 * static field is set, later calls skip the lookup.
	 */
	private void initializeLogging() {
		if (log == null) {
			log = LogService.getCurrentService().getEEMLogger(this.getClass().getName());
		}
	}
	/**
	 * Re-runs the lazy logger setup after passivation, which does nothing when the logger is
	 * already set.
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		initializeLogging();
	}
	/**
	 * The remaining lifecycle callbacks have nothing to release or store because the bean holds no
	 * per-instance state.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}
	public void ejbRemove() throws EJBException, RemoteException {
	}
	public void ejbCreate() throws RemoteException, CreateException {
	}
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
	}
	public boolean getFile(String address, String srcPath, String dest, boolean isDirectory) throws RemoteException{
		// The service is looked up on every call rather than cached, so the bean uses whichever
		// instance getCurrent() returns at that moment.
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.getFile(address, srcPath, dest, isDirectory);
		}
		catch (Exception e) {
			// The catch also covers a failure of getCurrent() itself; for example, if the service
			// threw java.io.IOException, the caller would see a RemoteException whose message
			// starts "java.io.IOException caught in FileTransferSessionBean.getFile()", with the
			// original exception as its cause.
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getFile()", e);
		}
	}
	public boolean getFile(String address, String srcPath, String dest, String user, String pwd, boolean isDirectory) throws RemoteException{
		// Funnels into the DataSource overload with ds set to null, unlike the four-argument
		// getFile, which calls the service's own no-credential overload directly.
		return getFile(null, address, srcPath, dest, user, pwd, isDirectory);
	}
	public boolean getMultipleFile(DataSource ds, String address, String[] srcPaths, String dest, String user, String pwd) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			// srcPaths is passed through as is; a null or empty array is left to the service to
			// handle.
			return service.getMultipleFile(ds, address, srcPaths, dest, user, pwd);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getMultipleFile()", e);
		}
	}
	public boolean getFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd, boolean isDirectory) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.getFile(ds, address, srcPath, dest, user, pwd, isDirectory);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getFile()", e);
		}
	}
	public boolean putFile(DataSource ds, String address, String srcPath, String dest, String user, String pwd) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.putFile(ds, address, srcPath, dest, user, pwd);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.putFile()", e);
		}
	}
	public boolean putMultipleFile(DataSource ds, String address, String[] srcPaths, File[] dest, String user, String pwd) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.putMultipleFile(ds, address, srcPaths, dest, user, pwd);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.putMultipleFile()", e);
		}
	}
	public boolean putFile(String address, String srcPath, String dest) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.putFile(address, srcPath, dest);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.putFile()", e);
		}
	}
	public boolean putFile(String address, String srcPath, String dest, String user, String pwd) throws RemoteException{
		// Uses the same null-DataSource funnel as the credential getFile overload, whereas the
		// three-argument putFile reaches the service's own three-argument method.
		return putFile(null, address, srcPath, dest, user, pwd);
	}
	
	public File[] getFileList(String srcPath) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.getFileList(srcPath);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getFileList()", e);
		}
	}
	public File createNewFolder(File containingDir) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.createNewFolder(containingDir);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.createNewFolder()", e);
		}
	}

	public File getParent(File f) throws RemoteException {
		try {
			FileTransferService service = FileTransferService.getCurrent();
			// Converts the File to its path string before delegating; a null f throws
			// NullPointerException here, which the catch wraps in a RemoteException like any
			// service failure.
			return service.getParent(f.getPath());
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getParent()", e);
		}
	}
	public File createFile(File parentDir, String fileName) throws RemoteException {
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.createFile(parentDir, fileName);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.createFile()", e);
		}
	}
	
	public File getDefaultDirectory() throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.getDefaultDirectory();
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getDefaultDirectory()", e);
		}
	}

	public File getRoot() throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			// The remote name getRoot maps onto the service's getRootDirectory.
			return service.getRootDirectory();
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getRootDirectory()", e);
		}
	}

	public String translatePath(String path) throws RemoteException{
		try {
			FileTransferService service = FileTransferService.getCurrent();
			return service.translatePath(path);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.translatePath()", e);
		}
	}

	public File getFileFromServer(File serverFile) throws RemoteException {
		try {
			FileTransferService service = FileTransferService.getCurrent();
			// Returns whatever File the service yields for the given server File, serialized back
			// to the remote caller.
			return service.getFileFromServer(serverFile);
		}
		catch (Exception e) {
			throw new RemoteException(e.getClass().getName() + " caught in FileTransferSessionBean.getFileFromServer()", e);
		}
	}
}
