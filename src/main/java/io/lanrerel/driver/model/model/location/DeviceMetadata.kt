/*
 * Snapshots the device's Wi-Fi, Bluetooth, location and mobile-data state at construction time,
 * for Gson to serialize next to a location fix. The init block runs the four collectors in turn
 * and then copies LocationTracker.debugInfo. Each collector writes only its own fields, so a field
 * stays null, or false for Bluetooth, when its collector fails or skips it. The three constructor
 * values come from the caller.
 */
package io.lanrerel.driver.model.model.location

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.NetworkService
import io.lanrerel.driver.location.LocationTracker

class DeviceMetadata(@SerializedName("metadata") val provider: String,
                     @SerializedName("valid") val isValid: Boolean,
                     @SerializedName("location_extras") val locationExtras: String) {
    @SerializedName("data_connection_type")
    var dataConnectionType: String? = null

    @SerializedName("bluetooth_enabled")
    var isBluetoothEnabled = false

    @SerializedName("data_connection_active")
    var isDataConnectionActive: Boolean? = null

    @SerializedName("location_gps_available")
    var isLocationGPSAvailable: Boolean? = null

    @SerializedName("location_gps_enabled")
    var isLocationGPSEnabled: Boolean? = null

    @SerializedName("location_network_available")
    var isLocationNetworkAvailable: Boolean? = null

    @SerializedName("location_network_enabled")
    var isLocationNetworkEnabled: Boolean? = null

    @SerializedName("wifi_connected")
    var isWifiConnected: Boolean? = null

    @SerializedName("wifi_enabled")
    var isWifiEnabled: Boolean? = null

    @SerializedName("wsapi_connected")
    var isWsapiConnected: Boolean? = null

    @SerializedName("location_enabled")
    var locationEnabled: Boolean? = null

    @SerializedName("location_mode")
    var locationMode: Int? = null

    @SerializedName("wifi_bssid")
    var wifiBssid: String? = null

    @SerializedName("wifi_sssid")
    var wifiSsid: String? = null

    @SerializedName("location_manager_metadata")
    var locationManagerMetadata: Map<String, Any?>? = null

    /**
     * Runs after every property initializer above it, so the values set here are not overwritten
     * by their null defaults; moving this block above those declarations would reset them. Each
     * collector has its own try, so one failing source still leaves the others collected. The
     * outer catch covers anything thrown outside them, such as the service lookup or the debugInfo
     * read.
     */
    init {
        try {
            // One ConnectivityManager is shared by the Wi-Fi and mobile-data collectors.
            val connManager = SplytApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                collectWifiMetadata(connManager)
            } catch (e: Exception) {
                Logger.logError(false, "Failed to determine WiFi metadata", e)
            }

            try {
                collectBluetoothMetadata()
            } catch (e: Exception) {
                Logger.logError(false, "Failed to determine Bluetooth metadata", e)
            }

            try {
                collectLocationMetadata()
            } catch (e: Exception) {
                Logger.logError(false, "Failed to determine Location metadata", e)
            }

            try {
                collectDataMetadata(connManager)
            } catch (e: Exception) {
                Logger.logError(false, "Failed to determine Network metadata", e)
            }

            // Still runs when a collector fails, because each collector's exception is caught on
            // its own.
            locationManagerMetadata = LocationTracker.debugInfo
        } catch (t: Throwable) {
            Logger.logError(true, "Failed to determine metadata", t)
        }
    }

    /**
     * Wi-Fi counts as connected only when Wi-Fi is enabled and its network info reports a
     * connection. BSSID and SSID are read only in that connected case and stay null otherwise.
     */
    fun collectWifiMetadata(connManager: ConnectivityManager) {
        val wifi = SplytApplication.application.getSystemService(Context.WIFI_SERVICE) as WifiManager
        isWifiEnabled = wifi.isWifiEnabled
        isWifiConnected = false

        if (wifi.isWifiEnabled) {
            val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            isWifiConnected = mWifi.isConnected

            if (mWifi.isConnected) {
                val connectionInfo = wifi.connectionInfo
                wifiBssid = connectionInfo.bssid
                wifiSsid = connectionInfo.ssid
            }
        }
    }

    /** Bluetooth metadata **/
    fun collectBluetoothMetadata() {
        // On a device without a Bluetooth adapter, isBluetoothEnabled keeps its false default.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            isBluetoothEnabled = bluetoothAdapter.isEnabled
        }
    }

    /** Location metadata **/
    fun collectLocationMetadata() {
        val locationManager = SplytApplication.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both providers count as available until asking for their state throws. In that case
        // availability turns false and the matching enabled field stays null.
        isLocationGPSAvailable = true
        isLocationNetworkAvailable = true
        try {
            isLocationGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            isLocationGPSAvailable = false
        }

        try {
            isLocationNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            isLocationNetworkAvailable = false
        }

        // From KitKat on, LOCATION_MODE decides. A missing setting is treated as off, and any
        // other mode counts as enabled; e.g. a stored high-accuracy mode gives locationEnabled
        // true and that mode in locationMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            try {
                locationMode = Settings.Secure.getInt(SplytApplication.application.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
            }
            locationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF
            this.locationMode = locationMode
        } else {
            // noinspection deprecation
            val locationProviders: String? = Settings.Secure.getString(SplytApplication.application.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // On older releases locationMode stays null, and location counts as enabled only when
            // the allowed-providers string is non-empty; null or empty means off.
            locationEnabled = !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Records whether NetworkService reports a connection, then the mobile-data state. The subtype
     * name, such as LTE, is stored only while mobile data is connected; otherwise
     * dataConnectionType stays null.
     */
    fun collectDataMetadata(connManager: ConnectivityManager) {
        isWsapiConnected = NetworkService.isConnected()

        val mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        isDataConnectionActive = mobile.isConnected

        if (mobile.isConnected) {
            dataConnectionType = mobile.subtypeName
        }
    }
}
