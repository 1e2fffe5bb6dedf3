/*
 * Converts dp to pixels by the display density: at density 2.0, 8 dp become 16 px.
 */
package de.dalvorio.mQuestSurvey.utils.bitmap

import android.content.Context

object Screen {
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density

    fun dpToPixel(dp: Float, context: Context): Float = dp * getDensity(context)
}
