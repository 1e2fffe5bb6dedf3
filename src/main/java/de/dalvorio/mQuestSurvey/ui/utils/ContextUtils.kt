/*
 * Finds the Activity behind a context by unwrapping ContextWrapper layers recursively, or gives
 * null.
 */
package de.dalvorio.mQuestSurvey.ui.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
