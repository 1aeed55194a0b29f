/*
 * Tests AboutAppActivity's settings screen: the notification switch with its daily alarm, and the
 * rows that open the speech rate dialog and outside pages.
 */
package com.eltefen.ar_fr

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.eltefen.ar_fr.dialogs.DialogSetSpeechRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class SettingsTest : AppTest() {
    @Test
    fun notificationSwitchSetsOrCancelsTheDailyAlarmAndStoresTheChoice() {
        val about = start(AboutAppActivity::class.java)
        val switch = about.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The switch starts checked, yet merely opening the screen schedules no alarm.
        assertTrue(switch.isChecked)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // The first click stores false. The second stores true and schedules exactly one alarm at
        // 19:45. The third click cancels it.
        switch.performClick()
        assertFalse(prefs.getBoolean("notifications", true))
        switch.performClick()
        assertTrue(prefs.getBoolean("notifications", false))
        val time = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(listOf(19, 45), listOf(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))
        switch.performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun rowsOpenTheSpeechRateDialogAndTheAppsPages() {
        val about = start(AboutAppActivity::class.java)
        (about.findViewById<View>(R.id.ourApps).parent as ViewGroup).getChildAt(4).performClick()
        val rate = ShadowDialog.getLatestDialog() as DialogSetSpeechRate
        // With no stored rate the slider sits at 65, shown as 0.65.
        assertEquals(65, rate.findViewById<SeekBar>(R.id.speechRateSeekBar).progress)
        assertEquals("0.65", rate.findViewById<TextView>(R.id.progressDisplay).text)
        mapOf(R.id.ourApps to "market://dev?id=DEVELOPER_ID", R.id.contactUs to "mailto:apps@developer.example",
            R.id.privacyPolicy to "https://dictionary.example/privacy-policy",
            R.id.rateApp to "market://details?id=com.eltefen.ar_fr").forEach { (row, page) ->
            about.findViewById<View>(row).performClick()
            assertEquals(page, nextStarted()?.dataString)
        }
        // Opening the store row also stores isRated.
        assertTrue(prefs.getBoolean("isRated", false))
        about.findViewById<View>(R.id.shareApp).performClick()
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()?.action)
    }
}
