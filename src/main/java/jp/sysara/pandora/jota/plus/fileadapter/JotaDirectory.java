/*
 * Binds to a directory service in another package and forwards listing, deleting, copying and
 * login checks to its AIDL interface. The constructor holds mLock while calling bindService and
 * then waits up to 60 s. onServiceConnected takes the same lock, sets the adapter and notifies, so
 * construction returns once the binder arrives or the wait ends. isBound reports whether an
 * adapter is set, and it turns false again on disconnect. listFiles, delete and copy print any
 * exception and return null or false instead of throwing.
 */
package jp.sysara.pandora.jota.plus.fileadapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.sysara.pandora.file.IDirectoryAdapter;
import jp.sysara.pandora.jota.plus.JotaTextEditor;

public class JotaDirectory {

	Object mLock;
	FileServiceConnection mServiceConnection;
	private IDirectoryAdapter mDirectoryAdapter;

	public JotaDirectory() throws CantBindException {
		mLock = new Object();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setAction("jp.sysara.pandora.jota.file.directory");
		i.setPackage("jp.sysara.pandora.jota.plus.skydrive");

		// Holding the lock across bindService means onServiceConnected cannot notify before wait
		// starts, because it needs the same lock; wait releases the lock while it waits.
		synchronized ( mLock ) {
			mServiceConnection = new FileServiceConnection();
			if ( JotaTextEditor.sContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE) ) {
				try {
					// Ends on notify, after 60000 ms, or on interrupt; after a timeout the adapter
					// is still null and isBound returns false.
					mLock.wait(1000*60);
				} catch (InterruptedException e) {
				}
			} else {
				// Thrown only when bindService returns false.
				throw new CantBindException();
			}
		}
	}

	public boolean isBound(){
		return (mDirectoryAdapter!=null);
	}

	public String[] listFiles(String path) {
		try {
			return mDirectoryAdapter.ListFiles(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean delete(String path) {
		try {
			return mDirectoryAdapter.delete(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean copy(String src, String dst) {
		try {
			return mDirectoryAdapter.copy(src,dst);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only RemoteException is caught here, so a call made before an adapter is set throws to the
	 * caller.
	 */
	public boolean isLoggedin(){
		try {
			return mDirectoryAdapter.isLoggedin();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void unbind(){
		JotaTextEditor.sContext.unbindService(mServiceConnection);
		mServiceConnection = null;
	}

    private class FileServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService ) {
        	synchronized( mLock ) {
        		mDirectoryAdapter = IDirectoryAdapter.Stub.asInterface(boundService);
        		mLock.notify();
        	}
        }

        /**
         * Clearing the adapter makes isBound false, which makes Directory.getInstance bind a new
         * instance on its next call.
         */
        public synchronized void onServiceDisconnected(ComponentName className) {
        	mDirectoryAdapter = null;
        }
    };

    class CantBindException extends Exception {
    	private static final long serialVersionUID = 12311564L;
    }
}
