/*
 * Posts a fixed-text notification each time the broadcast arrives, ignoring the incoming intent.
 * Tapping it opens MainActivity with the showRandomWord extra set, through a PendingIntent built
 * with a fixed request code. On Android O and later the channel is created before posting, since
 * notifications without a channel are not shown there. A null context posts nothing.
 */
package com.eltefen.ar_fr.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.eltefen.ar_fr.MainActivity
import com.eltefen.ar_fr.R

class NotificationReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.putExtra("showRandomWord", true)
        val pendingIntent =
            PendingIntent.getActivity(context, requestCode, notificationIntent, 0)
        context?.let { mContext ->
            val builder = NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic__notification_small)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        mContext.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setContentTitle("كلمة اليوم")
                .setContentText("كل يوم كلمة, اكتشف كلمة اليوم")
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            }
            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every broadcast is harmless.
                val notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager?.createNotificationChannel(notificationChannel)
                builder.setChannelId(channelId)
            }
            // Fixed id 1: each new broadcast replaces the earlier notification instead of adding
            // another.
            notificationManager?.notify(1, builder.build())
        }
    }
    /**
     * channelId links the builder to the channel created in onReceive; changing it leaves the old
     * channel registered on the device.
     */
    companion object {
        private const val channelName = "EveryDayWordNotification"
        private const val channelId = "EveryDayWordChannel"
        private const val requestCode = 7
    }
}
