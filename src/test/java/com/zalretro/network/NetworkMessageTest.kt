/*
 * Checks the network client's Gson, in both directions, on messages that declare an encoding but
 * carry no data. Also checks that an observer added to WebSocketManager's observable is reached.
 */
package com.zalretro.network

import com.zalretro.network.coder.Base64Coder
import com.zalretro.network.encoding.EncodingSpec
import com.zalretro.network.message.Response
import com.zalretro.network.message.SerializableMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkMessageTest {

    private val config = NetworkConfig("ws://127.0.0.1:1/")
    private val gson = NetworkClient.initialize(config).gson

    @Test
    fun aMessageWithEncodingButNoDataIsReadAndWritten() {
        val frame = """{"type":"response","id":"r1","success":true,"encoding":[{"coder":"base64"}]}"""
        // Read as a SerializableMessage, the frame must come back as a Response that keeps its id
        // and has no data.
        val received = gson.fromJson(frame, SerializableMessage::class.java) as Response
        assertEquals("r1", received.id)
        assertNull(received.data)

        val outgoing = Response()
        outgoing.setEncoding(listOf(EncodingSpec(Base64Coder.CODER_BASE64, null)))
        // An outgoing Response with an encoding but no data must still write the encoding field.
        assertTrue(gson.toJson(outgoing, SerializableMessage::class.java).contains("\"encoding\""))
    }

    @Test
    fun aNotificationReachesTheObserversWaitingForAConnection() {
        val manager = WebSocketManager(config)
        var woken = false
        manager.observable.addObserver { _, _ -> woken = true }
        manager.observable.notifyObservers()
        assertTrue(woken)
    }
}
