/*
 * Uses the app's configured Gson builder to parse user and location models. It then checks date
 * parsing and the Java serialization of a driver that holds a current ride and a location.
 */
package io.lanrerel.driver.model.model.user

import com.zalretro.network.serialization.GsonBuilderFactory
import io.lanrerel.driver.model.model.location.LocationPoint
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class DriverTest {

    private val gson = GsonBuilderFactory().createGsonBuilder().create()

    @Test
    fun aLocationPointReadsItsUpdateTime() {
        val point = gson.fromJson("""{"location":{"latitude":51.5,"longitude":-0.12},"updated":"2024-01-02T03:04:05.000Z"}""", LocationPoint::class.java)

        // The ISO-8601 UTC timestamp must become epoch milliseconds, and 1704164645000 is that
        // instant, so any time-zone shift fails here.
        assertEquals(1704164645000L, point.updatedTime)
    }

    @Test
    fun aDriverWithItsCurrentRideAndLocationIsSerializable() {
        val driver = gson.fromJson("""{"_id":"d1","first_name":"Dana","current":{"journey_id":"j1"},
            "geo":{"location":{"latitude":51.5074,"longitude":-0.1278}}}""", Driver::class.java)
        // The getter runs on the original before writing, so the round trip covers the object as
        // it stands after that call.
        driver.getCurrent()

        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(driver) }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as Driver

        assertEquals("j1", copy.getCurrent().journeyId)
        // A delta of 0.0 requires the exact double back from the stream.
        assertEquals(51.5074, copy.getLatLng()!!.latitude, 0.0)
    }
}
