/* Stand-in for the Graph SDK's IAuthenticationProvider (stubs/, see extensions/Graph.kt). */
package com.microsoft.graph.authentication

import com.microsoft.graph.http.IHttpRequest

interface IAuthenticationProvider {
    fun authenticateRequest(request: IHttpRequest)
}
