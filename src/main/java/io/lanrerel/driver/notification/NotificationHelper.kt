/*
 * Posts and cancels a single notification that asks the user to allow drawing over other apps.
 * Both the body tap and the action button open SplashActivity, but through separate pending
 * intents with distinct request codes. Those codes keep the two intents apart even if their
 * Intents compare equal, and FLAG_UPDATE_CURRENT lets a repeat call refresh their extras rather
 * than keep stale ones. The show and cancel paths share the same notification id, so a repeat show
 * replaces the existing notification and cancel removes it.
 */
package io.lanrerel.driver.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.oga.driver.R
import io.lanrerel.driver.ui.activity.SplashActivity

object NotificationHelper {

    fun showNotification(context: Context) {
        val settingsIntent = SplashActivity.createIntent(context)
        val permissionsPendingIntent =
                PendingIntent.getActivity(
                                context,
                                76,
                                settingsIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        )

        val permissionsAction =
                NotificationCompat.Action.Builder(
                                android.R.drawable.ic_menu_preferences,
                                context.getString(
                                        R.string.permissions_draw_over_apps_notification_action
                                ),
                                permissionsPendingIntent
                        )
                        .build()

        val intent = Intent(context, SplashActivity::class.java)
        val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = context.getString(R.string.notification_title)
        val message =
                context.getString(R.string.permissions_draw_over_apps_notification_message)

        val builder = NotificationCompat.Builder(context)
        // BigTextStyle shows the full message when expanded; setContentText holds the collapsed
        // one-line form.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.icon_emblem_white)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(permissionsAction)
                .setContentIntent(pIntent)

        // The id 153 must match cancelNotification for cancel to find this notification.
        NotificationManagerCompat.from(context).notify(153, builder.build())
    }

    fun cancelNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(153)
    }
}
