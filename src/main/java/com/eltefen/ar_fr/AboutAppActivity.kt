/*
 * Shows an about screen with an up-arrow toolbar, link rows handled by Helper, a speech-rate
 * dialog and a switch for daily notifications. The switch reads and writes the "notifications"
 * boolean in the app's private preferences, which defaults to true, and toggling it schedules or
 * cancels a repeating broadcast to NotificationReceiver. The preferences object is assigned in
 * onCreate, so the other handlers rely on onCreate having run first.
 */
package com.eltefen.ar_fr

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.eltefen.ar_fr.dialogs.DialogSetSpeechRate
import com.eltefen.ar_fr.helpers.Helper
import com.eltefen.ar_fr.helpers.NotificationReceiver
import java.util.Calendar

class AboutAppActivity : AppCompatActivity() {

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance and reassigned on each
         * onCreate.
         */
        private var preferences: SharedPreferences? = null
    }

    private var dialogSetSpeechRate: DialogSetSpeechRate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        val toolbar = findViewById<Toolbar>(R.id.MainToolBar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_24dp)

        AboutAppActivity.preferences = getSharedPreferences("$packageName.data", MODE_PRIVATE)
        val isNotificationsOn = preferences?.getBoolean("notifications", true) ?: true
        // The checked state is set before the listener is attached, so restoring it does not
        // reschedule or cancel the alarm.
        findViewById<SwitchCompat>(R.id.notificationsSwitch).isChecked = isNotificationsOn
        findViewById<SwitchCompat>(R.id.notificationsSwitch).setOnCheckedChangeListener {
            button, isChecked ->
            setUpNotification(isChecked)
        }
    }

    fun onChangeSpeechRate(view: View) {
        // Each call builds a new dialog and replaces the field, so only the latest dialog receives
        // onDestroy.
        dialogSetSpeechRate = DialogSetSpeechRate(this, preferences)
        dialogSetSpeechRate?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialogSetSpeechRate?.onDestroy()
    }

    /**
     * Views whose id is not listed below are ignored.
     */
    fun onClick(view: View) {
        when(view.id) {
            R.id.ourApps -> {
                Helper.gotoStore(this)
            }
            R.id.shareApp -> {
                Helper.share(this)
            }
            R.id.contactUs -> {
                Helper.contact(this)
            }
            R.id.privacyPolicy -> {
                Helper.gotoPrivacyPolicy(this)
            }
            R.id.rateApp -> {
                Helper.rateApp(this, preferences)
            }
        }
    }

    private fun setUpNotification(turnOn: Boolean) {
        val calendar = Calendar.getInstance()
        // The first trigger is the next 19:45 in the device's local time zone, and it repeats
        // every INTERVAL_DAY after that.
        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 45)
        // Seconds and milliseconds keep their current values. For example, at 20:10 today's 19:45
        // is already past, so the first trigger moves to tomorrow at 19:45.
        if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)

        // The same receiver intent and request code 7 are used in both branches, so cancel matches
        // the PendingIntent that setRepeating registered.
        val intent = Intent(applicationContext, NotificationReceiver::class.java)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        val pendingIntent = PendingIntent.getBroadcast(applicationContext,
            7, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        if(turnOn) {
            // Registering the same PendingIntent again replaces the earlier alarm instead of
            // adding a second one.
            alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY, pendingIntent)
            preferences?.edit()?.putBoolean("notifications", true)?.apply()
        }
        else {
            alarmManager?.cancel(pendingIntent)
            preferences?.edit()?.putBoolean("notifications", false)?.apply()
        }
    }
 }
