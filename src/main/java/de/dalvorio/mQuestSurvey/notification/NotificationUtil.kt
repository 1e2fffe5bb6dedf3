package de.dalvorio.mQuestSurvey.notification

import android.app.PendingIntent
import android.os.Build

object NotificationUtil {
    /** FLAG_MUTABLE where Android needs mutability declared (API 31 on). */
    fun mutablePendingIntentFlag() = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
}
