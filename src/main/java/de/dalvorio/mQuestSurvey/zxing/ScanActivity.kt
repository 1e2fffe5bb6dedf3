/*
 * A full-screen camera scanner. onCreate turns the requested format names into decode hints and
 * lays a hint text over a preview surface. The camera is opened in onResume and released in
 * onPause. The preview starts only once both the camera and a valid surface exist, whichever comes
 * second. Each preview frame is decoded; the first success returns its text and closes the
 * activity, and a failed frame just waits for the next one.
 */
package de.dalvorio.mQuestSurvey.zxing

import android.content.Intent
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import de.dalvorio.mQuest.base.I18NTexts

/**
 * The built-in code reader: decodes the camera preview with ZXing, in the formats of the extra
 * SCAN_FORMATS, and answers with the text in SCAN_RESULT.
 */
@Suppress("DEPRECATION")
class ScanActivity : ComponentActivity(), Camera.PreviewCallback, SurfaceHolder.Callback {
    var camera: Camera? = null
    private val reader = MultiFormatReader()
    private lateinit var preview: SurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empty pieces are dropped, so "QR_CODE," yields one format and an absent extra yields
        // none; a name that is not a BarcodeFormat constant makes valueOf throw here.
        val formats = intent.getStringExtra(SCAN_FORMATS).orEmpty().split(",").filter { it.isNotEmpty() }
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.map { BarcodeFormat.valueOf(it) }))
        preview = SurfaceView(this)
        preview.holder.addCallback(this)
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(preview)
            addView(TextView(context).apply {
                text = I18NTexts.getI18NText("SCAN_CODE_HINT")
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
        })
    }

    override fun onResume() {
        super.onResume()
        camera = Camera.open()?.apply { setPreviewCallback(this@ScanActivity) }
        // On a resume whose surface still exists, no new surfaceCreated callback arrives, so the
        // preview is started directly.
        if (preview.holder.surface?.isValid == true) surfaceCreated(preview.holder)
    }

    override fun onPause() {
        super.onPause()
        camera?.run {
            // The callback is cleared before release so that no further frame is delivered for a
            // released camera.
            setPreviewCallback(null)
            release()
        }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.run {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // Uses the first width*height bytes of the frame as luminance over the full frame, not
        // mirrored.
        val image = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(image)))
        } catch (e: ReaderException) {
            return
        } finally {
            // Runs after both success and failure, so the reader's per-frame state never carries
            // into the next frame.
            reader.reset()
        }
        setResult(RESULT_OK, Intent().putExtra(SCAN_RESULT, result.text))
        finish()
    }

    companion object {
        const val SCAN_FORMATS = "SCAN_FORMATS"
        const val SCAN_RESULT = "SCAN_RESULT"
    }
}
