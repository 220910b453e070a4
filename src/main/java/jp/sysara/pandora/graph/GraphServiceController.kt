/*
 * Runs list, download, upload, delete and last-modified calls against the signed-in user's drive
 * through a Graph client, using paths that begin with "/". Construction blocks until a silent
 * token request for the first signed-in user finishes. Every operation synchronizes on one
 * companion lock, so calls from all instances run one at a time. Before each lookup, encode()
 * percent-encodes the path minus its first character. Download, upload and delete turn any failure
 * into FileNotFoundException, while lastModified returns 0.
 */
package jp.sysara.pandora.graph

import android.content.Context
import com.microsoft.graph.extensions.IDriveItemCollectionPage
import com.microsoft.graph.extensions.IGraphServiceClient
import com.microsoft.identity.client.AuthenticationResult
import com.microsoft.identity.client.MsalException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import rx.Observable

class GraphServiceController {

    private val mGraphServiceClient: IGraphServiceClient

    init {
        mGraphServiceClient = GraphServiceClientManager.getInstance().graphServiceClient
        // The Boolean is discarded: a cancel yields false and the constructor still returns, but
        // an error makes the blocking call throw out of the constructor.
        callAcquireTokenSilentSync()
    }

    private fun callAcquireTokenSilentSync(): Boolean {
        // toSingle needs exactly one value before completion; each callback below emits one value
        // then completes, or signals an error.
        return rxCallAcquireTokenSilent().toSingle().toBlocking().value()
    }

    private fun rxCallAcquireTokenSilent(): Observable<Boolean> {
        return Observable.create { subscriber ->
            val authManager = AuthenticationManager.getInstance()
            // Only the first user of the public client is used; with none, the call fails.
            val user = authManager.publicClient?.users?.firstOrNull()
            if (user == null) {
                subscriber.onError(IllegalStateException("No user is signed in"))
            }
            user?.let {
                authManager.callAcquireTokenSilent(it, false,
                        object : MSALAuthenticationCallback {
                            override fun onSuccess(authenticationResult: AuthenticationResult) {
                                subscriber.onNext(true)
                                subscriber.onCompleted()
                            }

                            override fun onError(exception: MsalException) {
                                subscriber.onError(exception)
                            }

                            override fun onError(exception: Exception) {
                                subscriber.onError(exception)
                            }

                            override fun onCancel() {
                                subscriber.onNext(false)
                                subscriber.onCompleted()
                            }
                        })
            }
        }
    }

    /**
     * Folders are returned as "<path>/<name>/". Files are returned as "<path>/<name>|<size> <date>
     * <time>|<millis>|<bytes>". <path> is the listed folder's path with no trailing slash, so for
     * "/" it is empty and entries begin with "/".
     */
    fun listFiles(context: Context, _path: String): Array<String?> {
        synchronized(lock) {
            val dateFormat = android.text.format.DateFormat.getDateFormat(context)
            val timeFormat = android.text.format.DateFormat.getTimeFormat(context)

            val dst = ArrayList<String?>()
            // For example, "//docs/" becomes "/docs", while "/" becomes "" and selects the root
            // request below.
            val path = regulatePath(_path).removeSuffix("/")
            var children: IDriveItemCollectionPage?
            if (path.isEmpty()) {
                children = mGraphServiceClient.me.drive.root.children.buildRequest().get()
            } else {
                children = mGraphServiceClient.me.drive.root.getItemWithPath(encode(path)).children
                        .buildRequest().get()
            }
            // Pages are followed until nextPage is null, and each page costs one more request made
            // while holding the lock.
            do {
                val items = children!!.currentPage
                if (items != null) {
                    for (item in items) {
                        if (item.folder != null) {
                            dst.add("$path/${item.name}/")
                        } else {
                            val size = item.size
                            val time = item.lastModifiedDateTime.time
                            // For a 20480-byte file this gives "/docs/a.txt|20 KB <date>
                            // <time>|<millis>|20480".
                            dst.add("$path/${item.name}|${byteCountToDisplaySize(size)} ${dateFormat.format(time)} ${timeFormat.format(time)}|${time.time}|$size")
                        }
                    }
                }
                children = children.nextPage?.buildRequest()?.get()
            } while (children != null)

            return dst.toTypedArray()
        }
    }

    @Throws(FileNotFoundException::class)
    fun download(path: String): InputStream {
        synchronized(lock) {
            try {
                // Any failure, including sign-in or network errors, becomes a
                // FileNotFoundException with no message.
                return mGraphServiceClient.me.drive.root.getItemWithPath(encode(path)).content
                        .buildRequest().get()
            } catch (e: Exception) {
                e.printStackTrace()
                throw FileNotFoundException()
            }

        }
    }

    @Throws(IOException::class)
    fun upload(path: String, inputStream: InputStream): Boolean {
        synchronized(lock) {
            try {
                // The whole stream is read into memory and sent in a single PUT.
                mGraphServiceClient.me.drive.root.getItemWithPath(encode(path)).content
                        .buildRequest().put(inputStream.readBytes())
            } catch (e: Exception) {
                e.printStackTrace()
                throw FileNotFoundException()
            }

            // Success returns true; a failure throws instead of returning false.
            return true
        }
    }

    @Throws(IOException::class)
    fun delete(path: String) {
        synchronized(lock) {
            try {
                mGraphServiceClient.me.drive.root.getItemWithPath(encode(path)).buildRequest()
                        .delete()
            } catch (e: Exception) {
                e.printStackTrace()
                throw FileNotFoundException()
            }

        }
    }

    @Throws(IOException::class)
    fun lastModified(path: String): Long {
        synchronized(lock) {
            return try {
                mGraphServiceClient.me.drive.root.getItemWithPath(encode(path)).buildRequest().get()
                        .lastModifiedDateTime.timeInMillis
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure returns 0, which callers cannot tell apart from a timestamp of 0.
                0
            }
        }
    }

    companion object {
        /**
         * Unit is a single shared object, so every instance locks on the same monitor.
         */
        private val lock = Unit
        private fun encode(s: String): String {
            val buf = StringBuilder()
            // Every byte is escaped, letters and inner slashes included, so "/a/b" becomes
            // "%61%2f%62". The format prints negative bytes as two unsigned hex digits, and an
            // empty path makes substring(1) throw.
            for (b in s.substring(1).toByteArray(Charsets.UTF_8)) {
                buf.append(String.format("%%%02x", b))
            }
            return buf.toString()
        }

        private val ONE_KB: Long = 1024
        private val ONE_MB = ONE_KB * ONE_KB
        private val ONE_GB = ONE_KB * ONE_MB
        private fun byteCountToDisplaySize(size: Long): String {
            // Integer division truncates, and a unit is used only from 10 of it upward: 5000 gives
            // "5000 bytes", 20480 gives "20 KB".
            if (size < 10 * ONE_KB) {
                return "$size bytes"
            } else if (size < 10 * ONE_MB) {
                return "${size / ONE_KB} KB"
            } else if (size < 10 * ONE_GB) {
                return "${size / ONE_MB} MB"
            } else {
                return "${size / ONE_GB} GB"
            }
        }

        fun regulatePath(_path: String): String {
            // For example, "//docs///x/" collapses to "/docs/x/", and the trailing-slash step
            // below makes it "/docs/x".
            var s = _path.replace("////", "/").replace("///", "/").replace("//", "/")
            // A lone "/" is kept so that root stays distinguishable.
            if (s.length > 1 && s.endsWith("/")) {
                s = s.substring(0, s.length - 1)
            }
            return s
        }
    }
}
