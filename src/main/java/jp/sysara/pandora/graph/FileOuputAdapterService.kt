/*
 * Lets a bound client stream bytes into a randomly named file in the app cache directory, then
 * uploads that file to the path from the bind intent when close() is called. A client must call
 * open() and get true before any write, flush or close, because the stream and file delegates
 * throw until open() assigns them. The write methods share mFailed, so a single failed write stops
 * the later upload. close() deletes the cache file whatever the outcome.
 */
package jp.sysara.pandora.graph

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom
import jp.sysara.pandora.file.IOutputAdapter
import jp.sysara.pandora.jota.plus.fileadapter.Directory
import kotlin.properties.Delegates

class FileOuputAdapterService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        // The "!!" makes a bind without this extra throw; the value is the destination passed to
        // upload() in close().
        val path = intent.getStringExtra("jp.sysara.pandora.jota.file.FILE")!!
        val ver = intent.getIntExtra("ifversion", 0)
        // A missing version extra reads as 0 and gets an adapter; only versions above 5 get no
        // binder.
        return if (ver > 5) {
            null // not supported
        } else OutputAdapter(path)
    }

    private inner class OutputAdapter(private val mPath: String) : IOutputAdapter.Stub() {

        /**
         * Reading either of these before open() assigns them throws IllegalStateException.
         */
        internal var mFos by Delegates.notNull<FileOutputStream>()
        internal var mFile by Delegates.notNull<File>()
        internal var mCount = 0L
        internal var mFailed = false

        override fun open(): Boolean {
            try {
                // With an empty path nothing is assigned and open() returns false, so a later
                // write or close would hit the unassigned delegates.
                if (!TextUtils.isEmpty(mPath)) {
                    // The name is a random long and may be negative, so a name such as "-42" under
                    // the cache directory is possible.
                    mFile = File(cacheDir.toString() + Directory.separator + SecureRandom().nextLong())
                    mFos = FileOutputStream(mFile)
                    return true
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            return false
        }

        override fun close(): Boolean {
            try {
                // The stream is closed before the file is reopened, so the upload reads every byte
                // that was written. After a failed write the file is short, and nothing is uploaded.
                mFos.close()
                if (mFailed) {
                    return false
                }

                FileInputStream(mFile).use { fis -> GraphServiceController().upload(mPath, fis) }
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // The finally block also runs on the mFailed return and on IOException, so the
                // cache file is removed whether or not the upload happened.
                mFile.delete()
            }

        }

        override fun flush() {
            try {
                // Flush errors are swallowed and do not set mFailed.
                mFos.flush()
            } catch (e: IOException) {
            }

        }

        /**
         * A write error here or in the other writes sets mFailed, and close() then fails. mCount
         * only counts bytes whose write returned normally.
         */
        override fun write0(oneByte: Int) {
            try {
                mFos.write(oneByte)
                mCount++
            } catch (e: IOException) {
                mFailed = true
            }

        }

        override fun write1(buffer: ByteArray) {
            try {
                mFos.write(buffer)
                mCount += buffer.size.toLong()
            } catch (e: IOException) {
                mFailed = true
            }

        }

        override fun write2(buffer: ByteArray, offset: Int, count: Int) {
            try {
                mFos.write(buffer, offset, count)
                mCount += count.toLong()
            } catch (e: IOException) {
                mFailed = true
            }

        }

    }


}
