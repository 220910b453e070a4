/*
 * Stand-in for the Graph SDK for Android 1.x (stubs/): the signed-in user's drive is the folder of
 * this machine that the system property drive.root names. Each request is first handed to the
 * client's authentication provider; one that it leaves without an Authorization header is refused
 * as the service's 401 would be, and a missing item is answered as its 404.
 */
package com.microsoft.graph.extensions

import com.microsoft.graph.core.DefaultClientConfig
import com.microsoft.graph.http.GraphServiceException
import com.microsoft.graph.http.IHttpRequest
import java.io.File
import java.io.InputStream
import java.net.URLDecoder
import java.util.Calendar

interface IGraphServiceClient {
    val me: UserRequestBuilder
}

class GraphServiceClient private constructor(internal val config: DefaultClientConfig) : IGraphServiceClient {
    override val me get() = UserRequestBuilder(this)

    class Builder {
        private lateinit var config: DefaultClientConfig

        fun fromConfig(config: DefaultClientConfig) = apply { this.config = config }

        fun buildClient(): IGraphServiceClient = GraphServiceClient(config)
    }
}

class UserRequestBuilder internal constructor(private val client: GraphServiceClient) {
    val drive get() = DriveRequestBuilder(client)
}

class DriveRequestBuilder internal constructor(private val client: GraphServiceClient) {
    val root get() = DriveItemRequestBuilder(client, File(System.getProperty("drive.root")
            ?: throw IllegalStateException("Set the system property drive.root to the drive's folder")))
}

class DriveItemRequestBuilder internal constructor(private val client: GraphServiceClient, private val file: File) {
    /** The path comes percent-encoded, and is decoded as the service does. */
    fun getItemWithPath(path: String) =
            DriveItemRequestBuilder(client, File(file, URLDecoder.decode(path, "UTF-8")))

    val children get() = DriveItemCollectionRequestBuilder(client, file)

    val content get() = DriveItemStreamRequestBuilder(client, file)

    fun buildRequest() = DriveItemRequest(client, file)
}

class DriveItemCollectionRequestBuilder internal constructor(private val client: GraphServiceClient, private val file: File) {
    fun buildRequest() = DriveItemCollectionRequest(client, file)
}

class DriveItemStreamRequestBuilder internal constructor(private val client: GraphServiceClient, private val file: File) {
    fun buildRequest() = DriveItemStreamRequest(client, file)
}

open class BaseRequest internal constructor(private val client: GraphServiceClient, protected val file: File) : IHttpRequest {
    private val headers = HashMap<String, String>()

    override fun addHeader(header: String, value: String) {
        headers[header] = value
    }

    protected fun send(itemMustExist: Boolean = true) {
        client.config.authenticationProvider.authenticateRequest(this)
        if (headers["Authorization"] == null) throw GraphServiceException(401, "Unauthorized")
        if (itemMustExist && !file.exists()) throw GraphServiceException(404, "itemNotFound")
    }
}

class DriveItemRequest internal constructor(client: GraphServiceClient, file: File) : BaseRequest(client, file) {
    fun get(): DriveItem {
        send()
        return DriveItem(file)
    }

    fun delete() {
        send()
        file.deleteRecursively()
    }
}

class DriveItemCollectionRequest internal constructor(client: GraphServiceClient, file: File) : BaseRequest(client, file) {
    /** The whole folder comes in one page. */
    fun get(): IDriveItemCollectionPage {
        send()
        return DriveItemCollectionPage(file.listFiles().orEmpty().sortedBy { it.name }.map { DriveItem(it) })
    }
}

class DriveItemStreamRequest internal constructor(client: GraphServiceClient, file: File) : BaseRequest(client, file) {
    fun get(): InputStream {
        send()
        return file.inputStream()
    }

    /** Missing parent folders are made, as the service makes them. */
    fun put(content: ByteArray): DriveItem {
        send(false)
        file.parentFile?.mkdirs()
        file.writeBytes(content)
        return DriveItem(file)
    }
}

interface IDriveItemCollectionPage {
    val currentPage: List<DriveItem>
    val nextPage: DriveItemCollectionRequestBuilder?
}

private class DriveItemCollectionPage(override val currentPage: List<DriveItem>) : IDriveItemCollectionPage {
    override val nextPage: DriveItemCollectionRequestBuilder? = null
}

class DriveItem internal constructor(file: File) {
    val name: String = file.name
    val size: Long = file.length()
    val lastModifiedDateTime: Calendar = Calendar.getInstance().apply { timeInMillis = file.lastModified() }
    val folder = if (file.isDirectory) Folder() else null
}

class Folder
