package de.dalvorio.mQuestSurvey.zxing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/**
 * Code reading with ZXing: the built-in [ScanActivity] or an installed ZXing scanner app. Both
 * answer with the code's text in the extra SCAN_RESULT.
 */
class Zxing {
    fun startExternScanner(activity: Activity, requestCode: Int, onNoScannerApp: () -> Unit) {
        try {
            activity.startActivityForResult(Intent("com.google.zxing.client.android.SCAN"), requestCode)
        } catch (e: ActivityNotFoundException) {
            onNoScannerApp()
        }
    }

    fun getStartScannerIntent(activity: Activity, formats: Collection<String>): Intent =
        Intent(activity, ScanActivity::class.java).putExtra(ScanActivity.SCAN_FORMATS, formats.joinToString(","))

    companion object {
        private val instance = Zxing()

        @JvmStatic
        fun getInstance() = instance
    }
}
