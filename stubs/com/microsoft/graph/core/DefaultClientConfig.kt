/* Stand-in for the Graph SDK's DefaultClientConfig (stubs/, see extensions/Graph.kt). */
package com.microsoft.graph.core

import com.microsoft.graph.authentication.IAuthenticationProvider

class DefaultClientConfig private constructor(val authenticationProvider: IAuthenticationProvider) {
    companion object {
        @JvmStatic
        fun createWithAuthenticationProvider(provider: IAuthenticationProvider) = DefaultClientConfig(provider)
    }
}
