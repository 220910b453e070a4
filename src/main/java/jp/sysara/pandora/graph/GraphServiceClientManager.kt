/*
 * Keeps one Graph client for the process, built on first use. Its configuration names this manager
 * as the authentication provider, so the client calls authenticateRequest on each request.
 */
package jp.sysara.pandora.graph

import com.microsoft.graph.authentication.IAuthenticationProvider
import com.microsoft.graph.core.DefaultClientConfig
import com.microsoft.graph.extensions.GraphServiceClient
import com.microsoft.graph.extensions.IGraphServiceClient
import com.microsoft.graph.http.IHttpRequest

/**
 * Holds the one Graph client. Each of its requests carries the access token of the last sign-in.
 */
class GraphServiceClientManager private constructor() : IAuthenticationProvider {

    val graphServiceClient: IGraphServiceClient by lazy {
        GraphServiceClient.Builder()
                .fromConfig(DefaultClientConfig.createWithAuthenticationProvider(this))
                .buildClient()
    }

    override fun authenticateRequest(request: IHttpRequest) {
        // The token is read on each request, so a later sign-in takes effect without rebuilding
        // the client; before any sign-in the header reads "Bearer null".
        request.addHeader("Authorization", "Bearer " + AuthenticationManager.getInstance().accessToken)
    }

    companion object {
        private val INSTANCE = GraphServiceClientManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
