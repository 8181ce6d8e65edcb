/*
 * Describes one named WebSocket server endpoint together with the protocol string used when
 * connecting to it, and keeps a set of preset endpoints in the companion object. The two-argument
 * constructor fills in the protocol from getDefaultProtocol(), so every preset shares the
 * companion's default protocol.
 */
package com.zalretro.common.environment

/**
 * Server endpoint configuration: WebSocket URL and protocol.
 * Known environments: [QA], [PRODUCTION].
 */
class ServerEnvironment(
    private val name: String,
    val url: String,
    val protocol: String
) {
    companion object {
        /**
         * This must stay above the presets because companion properties are initialized top to
         * bottom, and each preset reads this value through the secondary constructor while it is
         * being built.
         */
        private var DEFAULT_PROTOCOL = "splyt-protocol"

        fun getDefaultProtocol(): String = DEFAULT_PROTOCOL

        private val DEV = ServerEnvironment("DEV", "wss://socket.orbit.example")
        private val TEAM_DEV = ServerEnvironment("TEAM_DEV", "ws://10.0.1.12:2001/")
        private val LOCAL_DEV = ServerEnvironment("LOCAL_DEV", "ws://devbox.example:2001/")
        private val SANDBOX_ALT = ServerEnvironment("SANDBOX", "wss://sandbox-socket.ride.example/")
        private val QA_ALT = ServerEnvironment("QA", "wss://socket.qa.ride.example")
        private val PRODUCTION_ALT = ServerEnvironment("PRODUCTION", "wss://socket.ride.example/")

        val sandbox = ServerEnvironment("SANDBOX", "wss://sandbox-socket.ride.example/")

        /**
         * QA and PRODUCTION are the public presets; sandbox is exposed under a lower-case name.
         */
        val QA = ServerEnvironment("QA", "wss://socket.orbit.example")

        val PRODUCTION = ServerEnvironment("PRODUCTION", "wss://socket.orbit.example/")
    }

    /**
     * Creates a server environment with the specified name, url with the default protocol.
     */
    constructor(name: String, url: String) : this(name, url, getDefaultProtocol())
}
