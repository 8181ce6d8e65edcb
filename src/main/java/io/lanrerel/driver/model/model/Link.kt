/*
 * Gson-mapped holder for one url, exposed to Java as a plain field.
 */
package io.lanrerel.driver.model.model

import com.google.gson.annotations.SerializedName

class Link {

    @JvmField
    @SerializedName("url")
    var url: String? = null

}
