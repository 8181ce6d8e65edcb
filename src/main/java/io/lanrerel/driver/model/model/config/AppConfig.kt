/*
 * Application settings deserialized by Gson: the static server link, a config hash, the minimum
 * Android build, and lists of countries and currencies. Currency lookups use a code-to-currency
 * map built lazily on first request and shared across threads; country lookups scan the list each
 * time.
 */
package io.lanrerel.driver.model.model.config

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable

import io.lanrerel.driver.model.model.Currency
import io.lanrerel.driver.model.model.Link

class AppConfig : Identifiable() {

    @SerializedName("id")
    override var id : String? = null

    @SerializedName("static_server")
    val staticServer: Link? = null

    @SerializedName("lastConfigHash")
    var lastConfigHash : String? = null

    @SerializedName("min_app_build_number")
    private val minBuildNumbers: MinBuildNumbers? = null

    @SerializedName("countries")
    val countries : List<CountryConfig>? = null

    @SerializedName("currencies")
    val currencies : Set<Currency>? = null

    /**
     * Transient so Gson neither reads nor writes it; volatile so a map built by one thread is seen
     * by others.
     */
    @Transient
    @Volatile
    private var currencyMap: MutableMap<String, Currency>? = null

    /**
     * Gives 0 when the build numbers or the Android entry are absent.
     */
    val minimumAndroidVersion : Int
        get() {return minBuildNumbers?.androidMinVersion?:0}

    /**
     * Double-checked locking: the map is built at most once under the lock, and later calls skip
     * the lock.
     */
    fun getCurrencyWithCode(currencyCode : String?) : Currency? {
        if(currencyMap == null) {
            synchronized(this) {
                if(currencyMap == null) {
                    createCurrencyMap()
                }
            }
        }
        // A null code gives null without any lookup.
        return if (currencyCode == null || currencyMap == null) null else currencyMap!![currencyCode]
    }

    private fun createCurrencyMap() {
        val map = HashMap<String, Currency>()
        // Currencies without a code are skipped; if two share a code, the one iterated last wins.
        currencies.orEmpty()
                .filter { it.code != null }
                .forEach { map[it.code!!] = it }
        currencyMap = map
    }

    fun getCountryWithISOCode(isoCode : String) : CountryConfig? {
        return countries?.firstOrNull { isoCode == it.alpha2 }
    }

    fun getCountryWithDialCode(dialCode : String?) : CountryConfig? {
        if(dialCode == null) {
            return null
        }
        // Accepts either form: a dialCode of "33" or "+33" both match a country whose dial is
        // "33".
        return countries?.firstOrNull { dialCode == it.dial || dialCode == it.formattedDial }
    }

    /**
     * Both lists must hold at least one entry.
     */
    val isValid: Boolean
        get() = !countries.isNullOrEmpty() && !currencies.isNullOrEmpty()


    inner class MinBuildNumbers private constructor() {
        @SerializedName("android")
        val androidMinVersion = 0
    }
}
