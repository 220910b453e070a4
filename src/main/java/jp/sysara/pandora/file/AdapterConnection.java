package jp.sysara.pandora.file;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.FileNotFoundException;

import jp.sysara.pandora.jota.plus.JotaTextEditor;

/**
 * The bind-and-wait that JotaFileInputStream and JotaFileOutputStream share: binds this package's
 * adapter service for one file, as JotaDirectory binds its own, and waits up to 60 s for the
 * binder. Android delivers onServiceConnected on the main thread, so this must not run there.
 */
class AdapterConnection implements ServiceConnection {

	private IBinder mBinder;

	synchronized IBinder bind(String action, String path) throws FileNotFoundException {
		Intent i = new Intent(action);
		i.setPackage("jp.sysara.pandora.jota.plus.skydrive");
		i.putExtra("jp.sysara.pandora.jota.file.FILE", path);
		if ( JotaTextEditor.sContext.bindService(i, this, Context.BIND_AUTO_CREATE) ) {
			try {
				wait(1000*60);
			} catch (InterruptedException e) {
			}
			if ( mBinder == null ) {
				unbind();
			}
		}
		if ( mBinder == null ) {
			throw new FileNotFoundException(path);
		}
		return mBinder;
	}

	void unbind() {
		JotaTextEditor.sContext.unbindService(this);
	}

	public synchronized void onServiceConnected(ComponentName className, IBinder boundService) {
		mBinder = boundService;
		notify();
	}

	public synchronized void onServiceDisconnected(ComponentName className) {
		mBinder = null;
	}
}
