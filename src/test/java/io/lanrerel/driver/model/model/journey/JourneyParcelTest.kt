/*
 * Round-trips journey models through an Android Parcel under Robolectric and checks that the
 * rebuilt copy keeps the fields set from JSON. Each test parses with Gson, writes with
 * writeToParcel, rewinds, then rebuilds with the class's CREATOR.
 */
package io.lanrerel.driver.model.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class JourneyParcelTest {

    private fun <T : Parcelable> roundTrip(item: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            item.writeToParcel(parcel, 0)
            // Rewinding is required because writing leaves the position at the end, and reading
            // from there would give back defaults.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // The finally block returns the parcel to the pool whether reading succeeds or throws.
            parcel.recycle()
        }
    }

    @Test
    fun aPastRideKeepsItsStateTypeAndSummary() {
        val history = Gson().fromJson("""{"_id":"j1","state":"ended","type":"classic","polyline":"abc",
            "summary":{"final_amount":1250}}""", JourneyHistory::class.java)

        val copy = roundTrip(history, JourneyHistory.CREATOR)

        assertEquals("ended", copy.state)
        // The JSON string "classic" must come back as the enum constant, so the type survives both
        // Gson and the parcel.
        assertEquals(JourneyType.CLASSIC, copy.type)
        assertEquals("abc", copy.polyline)
        assertEquals(1250, copy.summary?.finalAmount)
    }

    @Test
    fun aGroupKeepsItsConfiguration() {
        val group = Gson().fromJson("""{"_id":"g1","configuration":{"payment_type":"online","pricing_type":"e-taximeter"}}""",
            JourneyPassengerGroup::class.java)

        val copy = roundTrip(group, JourneyPassengerGroup.CREATOR)

        assertEquals(group.getPaymentTypeString(), copy.getPaymentTypeString())
        assertTrue(copy.hasETaximeterPricingType())
    }
}
