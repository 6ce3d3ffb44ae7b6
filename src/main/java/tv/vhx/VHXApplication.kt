package tv.vhx

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import tv.vhx.api.analytics.AnalyticsClient

class VHXApplication : Application() {

    companion object {
        lateinit var context: Context
            private set

        val res: Resources
            get() = context.resources

        lateinit var preferences: Preferences
            private set

        val uiHandler = Handler(Looper.getMainLooper())

        val isUsingQaServer: Boolean
            get() = res.getBoolean(R.bool.use_qa_server)

        val wasInstalledFromAmazon: Boolean
            @Suppress("DEPRECATION")
            get() = context.packageManager.getInstallerPackageName(context.packageName) == "com.amazon.venezia"

        fun getString(@StringRes id: Int): String = context.getString(id)

        fun setEnableLoggingOption(enabled: Boolean) {
            preferences.isLoggingOptionEnabled = enabled
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        preferences = Preferences(this)
        AnalyticsClient.start()
        RxJavaPlugins.setErrorHandler { AnalyticsClient.sentry.logUndeliveredException(it) }
    }
}
