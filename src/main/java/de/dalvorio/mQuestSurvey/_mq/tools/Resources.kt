/*
 * Looks up a drawable by its resource id; the result may be null.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

interface Resources {
    fun drawable(@DrawableRes id: Int): Drawable?
}
