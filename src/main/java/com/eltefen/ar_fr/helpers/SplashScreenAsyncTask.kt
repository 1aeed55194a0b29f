/*
 * Drives the splash screen: execute starts a worker that ensures the database exists and decides
 * whether consent is needed. The main-thread callback then either opens the consent screen at once
 * or waits 7.5 seconds while an interstitial loads before opening MainActivity. Both routes set
 * taskEnded and finish the splash when the context is a SplashScreenActivity. cancel suppresses
 * the pending result and clears the delayed navigation, after which execute may be called again.
 */
package com.eltefen.ar_fr.helpers

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.eltefen.ar_fr.MainActivity
import com.eltefen.ar_fr.SplashScreenActivity
import com.eltefen.ar_fr.ads.ConsentGDPRActivity
import com.eltefen.ar_fr.ads.ConsentUpdateInfoAdmob
import com.eltefen.ar_fr.ads.InterstitialAdLoader

internal class SplashScreenAsyncTask(val context: Context?) : CallBack {
    /**
     * Becomes true just before the splash finishes, on either route; nothing here resets it.
     */
    var taskEnded = false
    private val consentUpdateInfoAdmob: ConsentUpdateInfoAdmob = ConsentUpdateInfoAdmob(context)
    private var interstitialAd: InterstitialAdLoader? = null
    private var mAsyncTask: AsyncTaskHelper? = null
    private var handler: Handler? = null
    /**
     * Set by cancel and cleared by execute, so a splash that comes back knows to start again.
     */
    var cancelled = false
    /**
     * The worker thread keeps running; only delivery of its result and any pending delayed
     * navigation are dropped. Before afterBackgroundTask runs, handler is still null, so only the
     * first part applies.
     */
    fun cancel() {
        Log.d("taskStuff", "cancelTask")
        cancelled = true
        mAsyncTask?.cancel()
        handler?.removeCallbacksAndMessages(null)
    }

    fun execute() {
        Log.d("taskStuff", "executeTask")
        cancelled = false
        // Resolves to the nested CallBack-based AsyncTaskHelper below, not the package-level one;
        // a fresh instance per run means an earlier cancel does not block this one.
        mAsyncTask = AsyncTaskHelper(this)
        mAsyncTask?.start()
    }

    /**
     * Runs on the worker thread. Returns true outside the consent region; inside it, returns the
     * stored GDPR_consent flag, so a first-time user with nothing stored gets false and is sent to
     * the consent screen.
     */
    override fun backgroundTask(): Boolean? {
        //Creating db in background thread if it does not exist
        Log.d("taskStuff", "backgroundTask")
        val newSQLDB = SQLiteHelper(context).newInstance()
        newSQLDB?.checkDb()

        Log.d("taskStuff", "check eea user")
        //Check if user is from geographical location where consent is required
        return if (consentUpdateInfoAdmob.checkEEA()) {
            val dataPreferences = context?.getSharedPreferences(
                context.packageName + ".data",
                Context.MODE_PRIVATE
            )
            val isGdprConsent = dataPreferences?.getBoolean("GDPR_consent", false)
            // Null only when context is null, which is treated as consent given.
            isGdprConsent ?: true
        } else true
    }

    override fun afterBackgroundTask(isCompleted: Boolean?) {
        Log.d("taskStuff", "afterBackgroundTask")
        // If the context is not a SplashScreenActivity, navigation still happens but the splash is
        // not finished.
        val mSplashScreenActivity = context as? SplashScreenActivity
        if (isCompleted == true) {
            interstitialAd = InterstitialAdLoader(context)
            interstitialAd?.loadAdmobAd()
            handler = Handler(Looper.getMainLooper())
            Log.d("taskStuff", "startCounting")
            // The ad gets this 7500 ms window to load; it is checked once when the delay ends and
            // skipped if it is not ready by then.
            handler?.postDelayed({
                Log.d("taskStuff", "endCounting")
                val mainIntent = Intent(context, MainActivity::class.java)
                context?.startActivity(mainIntent)
                if (interstitialAd != null && interstitialAd!!.isLoadedAd()) {
                    interstitialAd?.show()
                }
                taskEnded = true
                mSplashScreenActivity?.finish()
            }, 7500)
        } else {
            Log.d("taskStuff", "ConsentGdprActivity")
            val consentGdprIntent = Intent(context, ConsentGDPRActivity::class.java)
            context?.startActivity(consentGdprIntent)
            taskEnded = true
            mSplashScreenActivity?.finish()
        }
    }

    override fun beforeBackgroundTask() {
        //Not used
    }

    // Runs the callback's background work on a worker thread and delivers the result on the main thread
    private class AsyncTaskHelper(private val callBack: CallBack?) {
        private var isCanceled: Boolean = false
        fun cancel() {
            isCanceled = true
        }

        fun start() {
            try {
                // Runs synchronously on the caller's thread before the worker starts.
                callBack?.beforeBackgroundTask()
                val thread = Thread(Runnable {
                    val result = callBack?.backgroundTask()
                    val uiHandler = Handler(Looper.getMainLooper())
                    uiHandler.post {
                        // The flag is read on the main thread when the post runs, so a cancel made
                        // before then drops the result.
                        if (isCanceled.not())
                            callBack?.afterBackgroundTask(result) }
                })
                thread.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
