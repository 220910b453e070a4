/*
 * Exposes one file, named by an extra in the bind intent, as a remote input stream that wraps the
 * stream from GraphServiceController.download. open must succeed before any other call. mFis uses
 * a notNull delegate, so reaching it before then throws IllegalStateException. Read failures are
 * rethrown as IllegalStateException, available and skip report -1, and reset and close ignore
 * IOException.
 */
package jp.sysara.pandora.graph

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import jp.sysara.pandora.file.IInputAdapter
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.properties.Delegates

class FileInputAdapterService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        // The !! throws when the extra is missing, before the version check runs.
        val path = intent.getStringExtra("jp.sysara.pandora.jota.file.FILE")!!;
        val iVersion = intent.getIntExtra("ifversion", 0)
        if( iVersion > 5 ){
            return null;
        }
        return InputAdapter(path);
    }

    private inner class InputAdapter(private val mPath: String) : IInputAdapter.Stub() {

        /**
         * A notNull delegate throws IllegalStateException if read before open assigns it.
         */
        internal var mFis: InputStream by Delegates.notNull()

        override fun open(): Boolean {
            try {
                // An empty path returns false without a download. FileNotFoundException also gives
                // false, and other exceptions propagate.
                if(!TextUtils.isEmpty(mPath)){
                    mFis = GraphServiceController().download(mPath)
                    return true;
                }
            }catch( e:FileNotFoundException ){
            }
            return false
        }

        override fun available(): Int {
            try {
                return mFis.available();
            }catch(e:IOException){}
            // -1 marks failure, since available is never negative otherwise.
            return -1
        }

        override fun mark(readlimit: Int) {
            // Not wrapped in a try, so any exception reaches the caller.
            mFis.mark(readlimit);
        }

        override fun read0(): Int {
            try {
                return mFis.read();
            }catch(e:IOException){
                // Here and in the other reads: not -1, which would look like the end of the file.
                // The binder carries this exception to the caller.
                throw IllegalStateException(e)
            }
        }

        override fun read1(buffer: ByteArray): Int {
            try {
                return mFis.read(buffer);
            }catch(e:IOException){
                throw IllegalStateException(e)
            }
        }

        override fun read2(buffer: ByteArray, offset: Int, length: Int): Int {
            try {
                return mFis.read(buffer,offset,length);
            }catch(e:IOException){
                throw IllegalStateException(e)
            }
        }

        override fun reset() {
            try {
                mFis.reset();
            }catch(e:IOException){}
        }

        override fun skip(byteCount: Long): Long {
            try {
                return mFis.skip(byteCount);
            }catch(e:IOException){}
            // -1 marks a failed skip.
            return -1
        }

        override fun close() {
            try {
                // Errors while closing are ignored.
                mFis.close();
            }catch(e:IOException){}
        }
    }
}
