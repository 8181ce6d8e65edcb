/*
 * Application subclass that stores itself in a static field at construction, so the companion can
 * hand out the application and its Gson anywhere. onCreate sets the common library context, then
 * creates the ActivityTracker with a ForegroundListener. It then registers app initialisers,
 * starts Crashlytics through Fabric and connects NetworkService. The class also exposes logout,
 * the update check and a debug server URL switch built from these same steps.
 */
package io.lanrerel.driver.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.gson.Gson
import com.zalretro.common.CommonContext
import com.zalretro.common.view.base.BaseActivity
import io.fabric.sdk.android.Fabric
import io.lanrerel.driver.Logger
import io.lanrerel.driver.app.lookup.AppInitializer
import io.lanrerel.driver.controller.network.NetworkService
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.ApplicationEnteredBackgroundEvent
import io.lanrerel.driver.model.ApplicationEnteredForegroundEvent
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.config.AppConfig
import io.lanrerel.driver.model.serialization.JourneyPassengerGsonBuilder
import io.lanrerel.driver.ui.activity.SplashActivity
import io.lanrerel.driver.ui.activity.notifier.NotifierState
import io.lanrerel.driver.ui.activity.notifier.NotifierUserActivity
import org.greenrobot.eventbus.EventBus

class SplytApplication : Application() {

    /**
     * This runs in the constructor, before attachBaseContext and onCreate, so the companion
     * accessors already work while onCreate runs. Reading them before construction throws, because
     * instance is lateinit.
     */
    init {
        setInstance(this)
    }

    private val gson = JourneyPassengerGsonBuilder().createGsonBuilder().create()

    /**
     * The helper is built on the first read of databaseHelper, not at construction, with no
     * locking around that first read.
     */
    private val databaseHelperLazy = lazy(LazyThreadSafetyMode.NONE) { SplytDatabaseHelper(this) }

    private var activityTracker: ActivityTracker? = null

    override fun onCreate() {
        super.onCreate()
        initSdk()

        // The tracker only sees activities started after this line, because it registers its
        // lifecycle callbacks in its constructor.
        activityTracker = ActivityTracker()
        activityTracker?.addListener(ForegroundListener())

        BaseActivity.progressDelay = 0

        AppInitializer.register()

        // disabled(false) keeps the Crashlytics core on in every build. Logger.reportError reports
        // through it.
        val crashlyticsKit = Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build()
        Fabric.with(this, crashlyticsKit)

        startNetworkController()
    }

    private fun initSdk() {
        CommonContext.instance = this
        CommonContext.appName = "com.oga.driver"
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded from onCreate onward.
        MultiDex.install(this)
    }

    private fun startNetworkController() {
        NetworkService.connect()
    }


    val databaseHelper: SplytDatabaseHelper
        get() = databaseHelperLazy.value

    /**
     * This is null both when no activity is tracked and when the current activity is not a
     * BaseActivity.
     */
    val currentActivity: BaseActivity?
        get() {
            val activity = activityTracker?.currentActivity
            return if (activity is BaseActivity) activity else null
        }

    val isAppVisible: Boolean
        get() = activityTracker?.visible ?: false


    fun logout() {
        // Stored state is cleared and the helpers are reset before the splash screen starts, so it
        // opens with no saved session.
        ApplicationStateDAO.clearApplicationState()
        ApplicationHelper.reset()
        openSplashScreen()
    }

    fun openSplashScreen() {
        val intent = Intent(this, SplashActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK finishes every activity in the task and makes the
        // splash screen the root. NEW_TASK is required because this starts from the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    fun showNoInternetNotification() {
        if(isAppVisible) {
            NotifierUserActivity.start(this, NotifierState.NO_INTERNET)
        }
    }

    /**
     * Example: an installed versionCode of 40 with minimumAndroidVersion 42 gives true, while
     * equal values give false. A null config, a null package info or a failed lookup all give
     * false.
     */
    fun isUpdateRequired(config: AppConfig?) : Boolean {
        try {
            val packageInfo : PackageInfo? = packageManager.getPackageInfo(packageName, 0)
            if(config != null && packageInfo != null) {

                val currentAppVersion = packageInfo.versionCode

                val minimumAppVersion = config.minimumAndroidVersion

                return minimumAppVersion > currentAppVersion
            }
        }catch (nfe: PackageManager.NameNotFoundException) {
            Logger.reportError("Failed to obtain build number while checking if app needs update.",nfe)
        }

        return false
    }

    /**
     * The URL is stored first, so the app-name request and the reconnect after logout both use it.
     */
    fun handleUrl(url: String) {
        ApplicationHelper.debugWsapiUrl = url
        NetworkService.getAppName()
        logout()
        startNetworkController()
    }

    class ForegroundListener : ActivityTracker.VisibilityListener {

        override fun onVisibilityChanged(visible: Boolean) {
            if(visible){
                // The safe call skips the reconnect when no NetworkService instance exists.
                NetworkService.getInstance()?.connect()
                EventBus.getDefault().post(ApplicationEnteredForegroundEvent())
            }else {
                EventBus.getDefault().post(ApplicationEnteredBackgroundEvent())
            }
        }
    }

    companion object {

        private lateinit var instance: SplytApplication

        private fun setInstance(application: SplytApplication) {
            instance = application
        }

        val application: SplytApplication
            get() = getInstance()

        val gson: Gson
            get() = getInstance().gson


        private fun getInstance(): SplytApplication{
            return instance
        }


    }
}
