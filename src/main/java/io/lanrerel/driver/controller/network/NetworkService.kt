/*
 * Owns the app's WebSocket network client and the process-wide instance that wraps it.
 * Construction initializes NetworkClient with the config and registers this object as the header
 * provider. It also observes the client, so each change the client reports is posted on EventBus
 * as a NetworkEvents.Marker. The companion manages the instance: initialize builds it from
 * ConnectionConfig.splytConnectionURL and connects, shutdown disables and clears it, and connect
 * rebuilds it when the configured URL has changed.
 */
package io.lanrerel.driver.controller.network

import com.zalretro.common.environment.ServerEnvironment
import com.zalretro.common.util.AppVersionUtil
import com.zalretro.common.util.installation.InstallationId
import com.zalretro.network.NetworkClient
import com.zalretro.network.NetworkClientFactory
import com.zalretro.network.NetworkConfig
import com.zalretro.network.RequestListener
import com.zalretro.network.WebSocketManager
import com.zalretro.network.callback.ResponseHandler
import com.zalretro.network.message.Request
import com.zalretro.network.polling.Poller
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.model.config.ConnectionConfig
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.events.NetworkEvents
import io.lanrerel.driver.model.serialization.JourneyPassengerGsonBuilder
import java.util.Observable
import java.util.Observer
import java.util.concurrent.Future
import org.greenrobot.eventbus.EventBus

class NetworkService constructor(
        networkConfig: NetworkConfig
) : NetworkConfig.HeaderProvider, Observer {

    private val client: WebSocketManager

    private val url: String = networkConfig.url

    init {
        NetworkClient.initialize(networkConfig)
        // The header provider is registered on the same config the client is built from, so
        // getHeaders supplies that client's headers.
        networkConfig.setHeaderProvider(this)

        client = NetworkClientFactory.createNetworkClient(networkConfig)
        client.observable.addObserver(this)
    }

    /**
     * Connect to the server.
     */
    fun connect() {
        client.enable()
    }

    /**
     * Close the connection.
     */
    private fun setConnectionEnabled(downgrade: Boolean) {
        client.disable(downgrade)
    }

    fun send(request: Request) {
        client.sendRequest(request)
    }

    fun addListeners(vararg listeners: ResponseHandler<*>) {
        listeners.forEach {
            // Each handler is cast to RequestListener, and a handler that is not one throws
            // ClassCastException here.
            client.addListener(it as RequestListener)
        }
    }

    fun removeListeners(vararg listeners: ResponseHandler<*>) {
        listeners.forEach {
            client.removeListener(it as RequestListener)
        }
    }

    override fun getHeaders(): Map<String, String> {
        // A fresh map is built on each call, so a changed access token is picked up by the next
        // call. A missing token is sent as an empty string, and the fingerprint header is left out
        // when the ID is null or reading it throws.
        val headers = HashMap<String, String>()

        // Auth token
        headers["x-access-token"] = ApplicationStateDAO.serverSession.accessToken ?: ""

        // Application name.
        headers[ConnectionConfig.HEADER_NAME_APPLICATION] = appName

        // Environment.
        headers[ConnectionConfig.HEADER_NAME_ENVIRONMENT] = environment

        // Device fingerprint
        try {
            val fingerprint = InstallationId.getId(SplytApplication.application)
            if (fingerprint != null) {
                headers["x-device-fingerprint"] = fingerprint
            }
        } catch (e: Exception) {
            Logger.reportError("Failed to read installation ID for WSAPI connection headers", e)
        }

        // App build info.
        val info = AppVersionUtil.getVersionInfo()
        headers["x-app-build-version"] = info.buildVersion
        headers["x-app-build-number"] = info.versionCode.toString()

        return headers
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o == client.observable) {
            EventBus.getDefault().post(NetworkEvents.Marker())
        }
    }

    fun scheduleReachability(ms: Int, listener: Poller.PollCallback): Future<*> =
            Poller.getInstance().schedule(ms, client, listener)

    private val appName: String
        get() = getAppName()

    private val environment: String
        get() = "live"

    companion object {
        private var instance: NetworkService? = null

        /**
         * Connects, first replacing a service that was set up for another server URL.
         */
        fun connect() {
            // With no instance the left side is null, which never equals the configured URL, so
            // the first call runs shutdown (a no-op) and then initialize. Later calls rebuild only
            // when ConnectionConfig points at another URL, and otherwise they re-enable the
            // existing client.
            if (getInstance()?.url != ConnectionConfig.splytConnectionURL.url) {
                shutdown()
                initialize()
            } else {
                getInstance()?.connect()
            }
        }

        fun getAppName(): String = "ogataxi"

        fun isConnected(): Boolean = getInstance()?.client?.isConnected ?: false

        fun initialize() {
            if (getInstance() != null) {
                // Callers that may already have an instance should use connect, which shuts the
                // old one down first.
                throw RuntimeException("Networking already initialized.")
            }

            val splytUrl = ConnectionConfig.splytConnectionURL
            val config = createConfig(splytUrl)
            setInstance(NetworkService(config))

            getInstance()?.connect()
        }

        /**
         * Precondition: initialize must have run, because the !! throws NullPointerException when
         * there is no instance. Unlike isConnected, this does not fall back to false.
         */
        fun isInitialized(): Boolean = getInstance()!!.client.isConnected

        fun shutdown() {
            // Disables the current client with true as the downgrade flag, then drops the
            // reference. With no instance, this only sets null.
            getInstance()?.setConnectionEnabled(true)
            setInstance(null)
        }

        fun createConfig(splytURL: ServerEnvironment): NetworkConfig {
            return createConfigFromUrl(splytURL.url, splytURL.protocol)
        }

        fun createConfigFromUrl(url: String, protocol: String): NetworkConfig {
            val networkConfig = NetworkConfig(url)
            networkConfig.setProtocol(protocol)
            networkConfig.setMaxRetries(5000)
            networkConfig.gsonProvider = JourneyPassengerGsonBuilder()
            return networkConfig
        }

        fun getInstance(): NetworkService? {
            return instance
        }

        fun setInstance(instance: NetworkService?) {
            NetworkService.instance = instance
        }
    }
}
