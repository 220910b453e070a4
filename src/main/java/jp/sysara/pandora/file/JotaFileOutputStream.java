/*
 * Adapts an OutputStream onto a bound IOutputAdapter service in the same way as the input stream:
 * the constructor binds and opens, and each write and flush forwards one remote call. close()
 * turns the adapter's false result into an IOException. The binding outlives close(), so release()
 * must follow it.
 */
package jp.sysara.pandora.file;

import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file of the drive through this package's output adapter service: the bytes reach the
 * drive on close(), which throws when that upload fails. release() unbinds the service.
 */
public class JotaFileOutputStream extends OutputStream {

	private final AdapterConnection mConnection = new AdapterConnection();
	private final IOutputAdapter mAdapter;

	public JotaFileOutputStream(String path) throws FileNotFoundException {
		mAdapter = IOutputAdapter.Stub.asInterface(mConnection.bind("jp.sysara.pandora.jota.file.output", path));
		try {
			if ( mAdapter.open() ) {
				return;
			}
		} catch (RemoteException e) {
		}
		// Reached on a false open or a RemoteException; unbinding first means a failed constructor
		// leaves no binding behind.
		release();
		throw new FileNotFoundException(path);
	}

	public void release() {
		mConnection.unbind();
	}

	@Override
	public void write(int oneByte) throws IOException {
		try {
			mAdapter.write0(oneByte);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		try {
			mAdapter.write1(buffer);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		try {
			mAdapter.write2(buffer, offset, count);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			mAdapter.flush();
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			// The adapter answers whether the upload succeeded; a false result and a
			// RemoteException both become IOException, and release() is still needed either way.
			if ( !mAdapter.close() ) {
				throw new IOException("The upload failed");
			}
		} catch (RemoteException e) {
			throw new IOException(e);
		}
	}
}
