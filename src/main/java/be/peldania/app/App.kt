/*
 * Sets up the process-wide services when the app starts: crash reporting through Crashlytics and
 * Sentry, Hawk key-value storage, the default Realm database, an Otto event bus, OneSignal push
 * handling and Glide image loading. The instance is assigned when the object is constructed, but
 * mContext and mBus are lateinit and only set in onCreate, so reading them earlier throws.
 * Registered lifecycle callbacks track the foreground activity, which currentActivity reads back.
 * The Pusher manager is built and configured lazily on first access from the companion.
 */
package be.peldania.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import be.peldania.app.manager.PusherManager
import be.peldania.app.notifications.OneSignalNotificationOpenedHandler
import be.peldania.app.notifications.OneSignalNotificationReceivedHandler
import be.peldania.app.util.CurrentActivityLifeCycleCallbacks

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.onesignal.OneSignal
import com.orhanobut.hawk.Hawk
import com.squareup.otto.Bus

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory

import java.util.Locale

class App : Application() {
    init {
        // Assigned in the constructor, before onCreate runs, so the companion can reach this
        // object as soon as the process creates it.
        instance = this
    }

    val currentActivityLifeCycleCallbacks = CurrentActivityLifeCycleCallbacks()

    /**
     * Sets both the default Locale and the locale in the resource configuration. Locale-free
     * formatting and strings loaded from these resources afterwards then follow the code, e.g.
     * "nl" picks values-nl resources where they exist.
     */
    fun setLocale(languageCode: String) {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = resources.configuration
        config.setLocale(locale)

        resources.updateConfiguration(config, resources.displayMetrics)
    }

    override fun onCreate() {
        super.onCreate()

        mContext = this
        val core = CrashlyticsCore.Builder().build()
        Fabric.with(this, Crashlytics.Builder().core(core).build(), Crashlytics())
        val sentry = Sentry.init(
            "https://SENTRY_PUBLIC_KEY@sentry.example/85",
            AndroidSentryClientFactory(this)
        )

        sentry.setEnvironment("productionPeldania")

        // Produces a release label of the form app name, then "-android@", then the version name
        // from the build config.
        sentry.release = resources.getString(R.string.app_name) + "-android@" + BuildConfig.VERSION_NAME
        sentry.addTag("debug", "false")

        // Registered in onCreate, before any activity is created, so the first activity's
        // lifecycle events are already tracked.
        registerActivityLifecycleCallbacks(currentActivityLifeCycleCallbacks)
        Hawk.init(this).build()

        // Realm.init has to run before RealmConfiguration.Builder is used below.
        Realm.init(this)
        mBus = Bus()

        // When the stored schema does not match the model classes, the database file is deleted
        // instead of migrated, so all locally stored Realm data is lost.
        val config: RealmConfiguration = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build()

        Realm.setDefaultConfiguration(config)

        initOnesignal()

        Glide.init(this, GlideBuilder().setLogLevel(android.util.Log.ERROR))
    }

    private fun initOnesignal() {
        // The first level applies to logcat output and the second to on-screen alerts, so logging
        // is verbose and visual alerts are off.
        OneSignal.setLogLevel(
            OneSignal.LOG_LEVEL.VERBOSE,
            OneSignal.LOG_LEVEL.NONE
        )

        // Initialize
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.promptForPushNotifications(true) {
            Log.d("App", "initOnesignal: Asked permission: $it")
        }
        // The received handler runs first. Then complete(null) tells OneSignal not to display the
        // notification itself while the app is in the foreground.
        OneSignal.setNotificationWillShowInForegroundHandler {
            OneSignalNotificationReceivedHandler().notificationReceived(it.notification)
            it.complete(null)
        }
        // A new handler object is created for every opened notification, so it keeps no state
        // between opens.
        OneSignal.setNotificationOpenedHandler {
            OneSignalNotificationOpenedHandler().notificationOpened(it)
        }

    }


    companion object {
        var instance: App? = null

        /**
         * Throws if no App instance exists yet. Returns whatever activity the lifecycle callbacks
         * currently hold, which may be null.
         */
        fun currentActivity(): Activity? {
            return instance!!.currentActivityLifeCycleCallbacks.currentActivity
        }

        lateinit var mContext: Context
        val context get() = mContext

        /**
         * Kotlin's default lazy is synchronized, so configure() runs once, on the first thread
         * that reads this property.
         */
        val mPusherManager by lazy {
            PusherManager().apply { configure() }
        }

        lateinit var mBus: Bus
    }

}
