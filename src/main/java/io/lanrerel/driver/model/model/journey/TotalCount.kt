/*
 * Wraps the JSON total; the annotation targets the backing field, where Gson reads it.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TotalCount internal constructor(@field:SerializedName("total")
                                      val total: Int) : Serializable
