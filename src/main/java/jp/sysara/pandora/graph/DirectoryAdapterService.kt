/*
 * Serves an IDirectoryAdapter binder whose methods map remote file operations onto
 * GraphServiceController calls, with each call building a fresh controller. Binding returns null
 * when the "ifversion" extra is above 5. Most methods turn failures into return values: false from
 * copy and delete, and 1 from readFile and writeFile. ListFiles turns a UI-required cause into a
 * sentinel entry after removing cached users. lastModified lets exceptions reach the caller.
 */
package jp.sysara.pandora.graph

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.microsoft.identity.client.MsalUiRequiredException
import jp.sysara.pandora.file.IDirectoryAdapter

class DirectoryAdapterService : Service(){

    override fun onBind(intent: Intent): IBinder? {
        val iVersion = intent.getIntExtra("ifversion", 0)
        if( iVersion > 5 ){
            return null;
        }
        return DirectoryAdapter()
    }

    private inner class DirectoryAdapter : IDirectoryAdapter.Stub(){
        override fun copy(fromPath: String, toPath: String): Boolean {
            try {
                val controller = GraphServiceController()
                // use closes the downloaded stream once upload returns, and upload's Boolean
                // becomes the result.
                return controller.download(fromPath).use { controller.upload(toPath, it) }
            }catch (e:Exception){
                e.printStackTrace()
                return false
            }
        }

        override fun delete(path: String): Boolean {
            try {
                // The result is true unless delete throws.
                GraphServiceController().delete(path);
            }catch (e:Exception){
                e.printStackTrace()
                return false
            }
            return true
        }

        override fun isLoggedin(): Boolean {
            val auth = AuthenticationManager.getInstance()
            // A missing public client or user list counts as zero accounts, so the result is
            // false.
            val users = auth.getPublicClient()?.getUsers()
            val accounts = users?.size ?: 0
            return accounts > 0
        }

        override fun readFile(path: String, fileProvider: Uri): Int {
            try {
                GraphServiceController().download(path).use { inputstream ->
                    contentResolver.openOutputStream(fileProvider)?.use { output ->
                        inputstream.copyTo(output)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                // readFile and writeFile both return 1 for failure and 0 for success.
                return 1
            }
            return 0
        }

        override fun ListFiles(path: String): Array<String?> {

            try {
                return  GraphServiceController().listFiles(this@DirectoryAdapterService,path)

            } catch (e: Exception) {
                // Only a MsalUiRequiredException wrapped as the cause takes this path. Removing
                // every user makes isLoggedin false, and the next AuthActivity sign-in goes
                // interactive.
                if( e.cause is MsalUiRequiredException){
                    // clean account
                    AuthenticationManager.getInstance().getPublicClient()?.let { publicClient ->
                        publicClient.getUsers()?.let { users->
                            for( user in users ){
                                publicClient.remove(user)
                            }
                        }
                    }
                    // The caller gets this single entry instead of file names and must check for
                    // it.
                    return arrayOf("/////ERROR:AUTHREQUIRED");
                }
                // Any other exception goes back to the binder caller.
                throw e
            }
        }

        override fun writeFile(path: String, fileProvider: Uri, size: Long): Int {
            try {
                // use closes the provider's input stream after the upload.
                contentResolver.openInputStream(fileProvider)?.let { fis ->
                    fis.use { inputstream ->
                        GraphServiceController().upload(path, inputstream)
                    }
                }
            }catch(e:Exception){
                e.printStackTrace()
                return 1
            }
            return 0
        }

        override fun lastModified(path: String): Long {
            // Nothing is caught here, so controller errors reach the caller.
            return GraphServiceController().lastModified(path)
        }

    }

}
