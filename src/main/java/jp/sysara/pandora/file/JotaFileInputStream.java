/*
 * Adapts an InputStream onto a bound adapter service. The constructor binds through
 * AdapterConnection, wraps the binder as an IInputAdapter and asks it to open the file. Each
 * InputStream method then forwards to one adapter call, and remote failures surface as
 * IOException, except in mark. close() ends the remote read but keeps the binding, so callers
 * still call release() afterwards, as the tests do in a finally block.
 */
package jp.sysara.pandora.file;

import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file of the drive through this package's input adapter service, whose read errors come
 * as IllegalStateException. release() unbinds it.
 */
public class JotaFileInputStream extends InputStream {

	private final AdapterConnection mConnection = new AdapterConnection();
	private final IInputAdapter mAdapter;

	public JotaFileInputStream(String path) throws FileNotFoundException {
		// Throws FileNotFoundException before open is ever tried when no binder arrives, and
		// blocks while waiting, so callers run it on a worker thread, as Host.call does in the
		// tests.
		mAdapter = IInputAdapter.Stub.asInterface(mConnection.bind("jp.sysara.pandora.jota.file.input", path));
		try {
			if ( mAdapter.open() ) {
				return;
			}
		} catch (RemoteException e) {
		}
		// A false open and a RemoteException both end here, and the binding is dropped first
		// because a failed constructor hands the caller no object to release.
		release();
		throw new FileNotFoundException(path);
	}

	public void release() {
		mConnection.unbind();
	}

	@Override
	public int read() throws IOException {
		try {
			return mAdapter.read0();
		} catch (RemoteException | IllegalStateException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		try {
			return mAdapter.read1(buffer);
		} catch (RemoteException | IllegalStateException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		try {
			return mAdapter.read2(buffer, offset, length);
		} catch (RemoteException | IllegalStateException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int available() throws IOException {
		try {
			return mAdapter.available();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public synchronized void mark(int readlimit) {
		// InputStream.mark cannot throw, so a remote failure here is dropped silently.
		try {
			mAdapter.mark(readlimit);
		} catch (RemoteException e) {
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		try {
			mAdapter.reset();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {
		try {
			return mAdapter.skip(byteCount);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			mAdapter.close();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}
}
