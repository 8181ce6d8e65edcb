/*
 * Describes an incoming payment with an id, a status, an integer amount and a currency code. The
 * fields are filled from JSON by Gson or from a Parcel, and their setters are private. The status
 * enum is written to the Parcel by its constant name and rebuilt with valueOf, so renaming a
 * constant breaks Parcels that were already written.
 */
package io.lanrerel.driver.model.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentIn : Parcelable {
    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("status")
    var status: PaymentStatus? = null
        private set

    @SerializedName("amount")
    var amount: Int = 0
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A null status is written as a null string, and the read side turns it back into null.
        dest.writeString(status?.name)
        dest.writeInt(amount)
        dest.writeString(currencyCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor()
    /**
     * The reads must follow the same order as writeToParcel: id, status, amount, currency.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        // valueOf throws IllegalArgumentException for a name that is not a constant.
        status = parcel.readString()?.let { PaymentStatus.valueOf(it) }
        amount = parcel.readInt()
        currencyCode = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentIn> = object : Parcelable.Creator<PaymentIn> {
            override fun createFromParcel(parcel: Parcel): PaymentIn? {
                return PaymentIn(parcel)
            }

            override fun newArray(size: Int): Array<PaymentIn?> {
                return arrayOfNulls(size)
            }
        }
    }

    enum class PaymentStatus {
        /**
         * The SerializedName values are the JSON strings that Gson maps to each constant.
         */
        @SerializedName("failed")
        FAILED,

        @SerializedName("success")
        SUCCESS,

        @SerializedName("transition_to_cash")
        TRANSITION_TO_CASH
    }
}
