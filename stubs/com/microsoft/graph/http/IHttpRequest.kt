/* Stand-in for the Graph SDK's IHttpRequest and GraphServiceException (stubs/, see extensions/Graph.kt). */
package com.microsoft.graph.http

interface IHttpRequest {
    fun addHeader(header: String, value: String)
}

class GraphServiceException(responseCode: Int, message: String) : RuntimeException("$responseCode $message")
