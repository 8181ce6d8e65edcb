package io.lanrerel.driver.ui.dialog

import android.os.Parcel
import android.os.Parcelable
import com.oga.driver.R
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.model.PassengerGroupChangedEvent
import io.lanrerel.driver.model.PassengerGroupHolder
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import org.greenrobot.eventbus.EventBus

/**
 * Actions for a group whose driver has arrived: pickup posts PassengerGroupChangedEvent, no-show
 * posts PassengerGroupHolder (ArrivedActionsController subscribes to both).
 */
class ArrivedActionsBottomSheet : GroupActionsSheet() {

    override val actionTitles = intArrayOf(R.string.journey_action_pickup, R.string.ride_history_state_no_show)

    override val passengerGroup: JourneyPassengerGroup?
        get() = ParcelExtras.getParcelOrDefault(arguments) { Data() }.group

    override fun onActionSelected(index: Int, group: JourneyPassengerGroup) {
        EventBus.getDefault().post(if (index == 0) PassengerGroupChangedEvent(group) else PassengerGroupHolder(group))
    }

    class Data() : Parcelable {
        var group: JourneyPassengerGroup? = null

        constructor(parcel: Parcel) : this() {
            group = parcel.readParcelable(JourneyPassengerGroup::class.java.classLoader)
        }

        fun setPassengerGroup(group: JourneyPassengerGroup?) {
            this.group = group
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(group, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
