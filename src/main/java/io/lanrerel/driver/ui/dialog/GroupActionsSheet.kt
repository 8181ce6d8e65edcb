package io.lanrerel.driver.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import com.zalretro.common.util.ContextCache
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

/**
 * Base of the action sheets of a passenger group row: a list of actions at the bottom of the
 * screen. Choosing one hands it to the subclass with the group, which posts it on the EventBus.
 */
abstract class GroupActionsSheet : AppCompatDialogFragment() {

    /**
     * String resources in display order; the chosen position is passed to onActionSelected as the
     * index.
     */
    protected abstract val actionTitles: IntArray

    /**
     * Read from the arguments on each access; null when the arguments carry no group.
     */
    private val passengerGroup: JourneyPassengerGroup?
        get() = ParcelExtras.getParcelOrDefault(arguments) { Data() }.group

    protected abstract fun onActionSelected(index: Int, group: JourneyPassengerGroup)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val titles = actionTitles.map { getString(it) }.toTypedArray()
        // A tap does nothing when the arguments carry no group.
        return AlertDialog.Builder(context!!)
                .setItems(titles) { _, which -> passengerGroup?.let { onActionSelected(which, it) } }
                .create()
    }

    /** Pairs with the row controller's ContextCache.register, so the next sheet can open. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        ContextCache.unregister(activity)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists, so the list sits at the bottom of the
        // screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    /** The sheet's arguments: the passenger group whose actions it offers. */
    class Data() : Parcelable {
        var group: JourneyPassengerGroup? = null

        constructor(parcel: Parcel) : this() {
            // The read must mirror writeToParcel, which writes only the group.
            group = parcel.readParcelable(JourneyPassengerGroup::class.java.classLoader)
        }

        fun setPassengerGroup(group: JourneyPassengerGroup?) {
            this.group = group
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A null group is written as null and reads back as null.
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
