/*
 * Drives the app under Robolectric from a list of steps and reports the screen it ends on.
 * Activities live on a stack of controllers. launch pushes one and pauses the one beneath. settle
 * runs after the first launch and after every step: it advances the main looper until no thread is
 * inside SyncTask, pushes activities the top one started, and pops a finishing top, handing its
 * result back. Steps look for their target first among Compose semantics nodes of the top
 * activity's windows, newest window first, then among plain views; report prints those texts and
 * renders the windows to a PNG.
 */
package de.dalvorio.mQuestSurvey.launcher

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController
import de.dalvorio.mQuestSurvey.zxing.ScanActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start command's driver (not a test): starts an activity of the app under Robolectric, the
 * manifest's launcher or the one the first step names, then runs the steps of the system property
 * "app" (separated by ';'): tap:Text (also a content description or an options menu item; in a
 * list row its button), type:Label=value, scan:Text (a QR code shown to the code reader; \n for a
 * line break), start:File (a questionnaire file's questioning) and back. It prints the texts on
 * screen and the menu's items and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
class Launcher {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each entry pairs an activity controller with the request code it was started with, -1 for
     * the first launch; the last entry is the top, and a popped entry with a code of 0 or more has
     * its result passed to the entry below.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    /**
     * Evaluated on each read, so it follows pushes and pops; it throws while the stack is empty,
     * which holds only before the first launch.
     */
    private val top get() = stack.last().first.get()
    /**
     * The last toast text printed, so the same latest toast is not printed again on every settle
     * round.
     */
    private var toast: String? = null

    @Test
    fun run() {
        // Granted before any activity starts, so the app's camera permission checks succeed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the device's share sheet
        val chooser = ComponentName("android", "ChooserActivity")
        // An activity in the "android" package accepting ACTION_CHOOSER lets a chooser intent
        // resolve; settle then prints it as started outside the app instead of launching it, since
        // its package differs.
        shadowOf(app.packageManager).addActivityIfNotPresent(chooser)
        val filter = IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        shadowOf(app.packageManager).addIntentFilterForActivity(chooser, filter)
        // Empty and blank entries are dropped: "tap:OK; ;back" gives tap:OK and back.
        val steps = System.getProperty("app", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        // A first step with no ':' that is not back names the activity to start, matched by full
        // class name or by a trailing part after a '.', so "ScanActivity" matches a class ending
        // in .ScanActivity; first throws when nothing matches.
        val start = if (steps.isNotEmpty() && ':' !in steps[0] && steps[0] != "back") steps.removeAt(0) else null
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // Request code -1 marks an activity that hands no result back.
        launch(
            if (start == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, activities.first { it.name == start || it.name.endsWith(".$start") }.name),
            -1,
        )
        settle()
        for (step in steps) {
            println("> $step")
            // Splits at the first ':' only, so "type:Time=10:30" gives verb type and argument
            // Time=10:30, which type then splits at its first '='.
            val (verb, arg) = if (step == "back") step to "" else step.substringBefore(':') to step.substringAfter(':')
            when (verb) {
                "tap" -> check(tap(arg)) { "nothing to tap: $arg" }
                "type" -> check(type(arg.substringBefore('='), arg.substringAfter('='))) { "no field: $arg" }
                "scan" -> scan(arg.replace("\\n", "\n"))
                "start" -> startQuestioning(File(arg))
                "back" -> for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
                }
                else -> error("unknown step $step")
            }
            // Each step's started or finished activities are processed before the next step looks
            // for its target.
            settle()
        }
        report()
    }

    private fun launch(intent: Intent, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The old top stays on the stack, paused and stopped, until settle pops the new one and
        // restarts it.
        stack.lastOrNull()?.first?.pause()?.stop()
        stack += Robolectric.buildActivity(type, intent).setup() to requestCode
    }

    /**
     * Lets the app run (main looper, its threads; on while a request to the server is under way),
     * then starts what it started and returns results.
     */
    private fun settle() {
        // quiet counts consecutive rounds with no thread inside SyncTask; the loop stops after 9
        // such rounds or after 300 rounds. Each round advances the looper clock by 10 × 50 ms =
        // 500 ms, so an idle app settles after 4.5 s of looper time.
        var quiet = 0
        for (round in 0 until 300) {
            // Any frame whose class name starts with SyncTask's name counts, which includes its
            // nested classes.
            val requesting = Thread.getAllStackTraces().values.any { t -> t.any { it.className.startsWith(SyncTask::class.java.name) } }
            quiet = if (requesting) 0 else quiet + 1
            if (quiet > 8) break
            repeat(10) {
                // idleFor moves the looper clock forward and runs what falls due; the real sleep
                // gives background threads time to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("(toast) $it") }
            // One started activity is taken per round; the application's record of the same start
            // is taken as well, so the two queues stay in step.
            val started = shadowOf(top).nextStartedActivityForResult
            if (started != null) {
                shadowOf(app).nextStartedActivity
                val component = started.intent.component
                // Only intents naming a component in the app's own package are launched; chooser
                // and implicit intents are printed.
                if (component != null && component.packageName == app.packageName) launch(started.intent, started.requestCode)
                else println("(started outside the app) ${started.intent}")
            } else if (top.isFinishing && stack.size > 1) {
                val (controller, requestCode) = stack.removeAt(stack.size - 1)
                // Kept after its controller destroys it, so its result code and intent can still
                // be read.
                val finished = controller.get()
                controller.pause().stop().destroy()
                // Code -1 skips delivery; otherwise the activity below gets the code it started
                // with plus the finished one's result, then restarts and resumes.
                if (requestCode >= 0) shadowOf(top).callOnActivityResult(requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                stack.last().first.restart().resume()
            }
        }
    }

    /** The top activity's windows: its own and the dialogs over it. */
    private fun windows(): List<View> {
        val views = WindowManagerGlobal.getInstance().windowViews
        // If the decor view is not among the windows, indexOf gives -1, which is coerced to 0, so
        // all windows are returned.
        return views.drop(views.indexOf(top.window.decorView).coerceAtLeast(0))
    }

    /**
     * Depth-first, each view before its children.
     */
    private fun all(view: View): Sequence<View> =
        sequenceOf(view) + if (view is ViewGroup) (0 until view.childCount).asSequence().flatMap { all(view.getChildAt(it)) } else emptySequence()

    /**
     * Reversed so the newest window, such as a dialog, is searched first; merged nodes give a
     * clickable container the texts of its children.
     */
    private fun nodes(merged: Boolean) = windows().asReversed().asSequence().flatMap(::all).filterIsInstance<RootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(merged) }

    /**
     * Text parts are joined with spaces; a text field adds its current value as a second entry.
     */
    private fun texts(node: SemanticsNode) = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        node.config.getOrNull(SemanticsProperties.EditableText)?.text,
    )

    private fun tap(text: String): Boolean {
        // A node matches on its whole text or on a prefix followed by a space, so "Save" matches
        // "Save 2" but not "Saved". The node or its nearest ancestor with OnClick is clicked, and
        // that action's Boolean is returned.
        nodes(true).filter { n -> texts(n).any { it == text || it.startsWith("$text ") } }
            .mapNotNull { n -> generateSequence(n) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } }
            .firstOrNull()?.let { return it.config[SemanticsActions.OnClick].action!!() }
        // Without a Compose match, the first shown view whose text or content description equals
        // the argument is used, then an options menu item with that title; false when none is
        // found.
        val view = windows().asReversed().asSequence().flatMap(::all)
            .firstOrNull { it.isShown && ((it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text) }
            ?: return menuItems().firstOrNull { it.title == text }?.let { top.onOptionsItemSelected(it) } ?: false
        // a list row: its button, or the row itself
        val row = generateSequence(view as View) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
        if (row != null) {
            val list = row.parent as AdapterView<*>
            // all(row) starts with the row itself, so a clickable row is clicked directly; a row
            // with nothing clickable goes to performItemClick with its position and id 0.
            val button = all(row).firstOrNull { it.isClickable } ?: return list.performItemClick(row, list.getPositionForView(row), 0)
            // A disabled button is not clicked and the tap counts as failed.
            return button.isEnabled && button.performClick()
        }
        // Outside lists, the view or its nearest clickable ancestor is clicked.
        return generateSequence(view as View?) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() ?: false
    }

    /** The visible items of the top activity's options menu, each followed by those of its submenu. */
    private fun menuItems(): List<MenuItem> {
        // Hidden items are dropped together with their submenus.
        fun items(menu: Menu): List<MenuItem> = (0 until menu.size()).map(menu::getItem).filter { it.isVisible }
            .flatMap { listOf(it) + (it.subMenu?.let(::items) ?: emptyList()) }
        return shadowOf(top).optionsMenu?.let(::items) ?: emptyList()
    }

    /** Types into the field labelled [label], or into the first field of the window that shows [label]. */
    private fun type(label: String, value: String): Boolean {
        for (window in windows().asReversed()) {
            val nodes = all(window).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()
            val fields = nodes.filter { SemanticsActions.SetText in it.config }
            // A field matches when one of its texts contains the label. Otherwise the window's
            // first field is used, but only if some node's texts include the label exactly. The
            // first window, newest first, that yields a field wins.
            val field = fields.firstOrNull { texts(it).any { t -> label in t } }
                ?: fields.firstOrNull().takeIf { nodes.any { n -> label in texts(n) } }
            if (field != null) return field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        }
        for (window in windows().asReversed()) {
            val views = all(window).toList()
            val fields = views.filterIsInstance<EditText>()
            // Plain views: an EditText whose hint equals the label, or else the window's first
            // EditText if a TextView there shows exactly the label.
            val field = fields.firstOrNull { it.hint?.toString() == label }
                ?: fields.firstOrNull().takeIf { views.any { it is TextView && it.text.toString() == label } }
            if (field != null) return true.also { field.setText(value) }
        }
        return false
    }

    /** start:File puts the questionnaire file on the device and starts its questioning, as a task's start button does. */
    private fun startQuestioning(file: File) {
        // An existing file of the same name is overwritten; the questioning is started by file
        // name, so the copy keeps that name.
        file.copyTo(File(app.filesDir, "questionnaires/" + file.name), true)
        QuestioningController.getInstance().startQuestioning(top, file.name, null)
    }

    /** Shows a QR code of [text] to the code reader's camera as one preview frame (NV21). */
    @Suppress("DEPRECATION")
    private fun scan(text: String) {
        // The top activity must be a ScanActivity with its camera open, or the cast or !! throws.
        val camera = (top as ScanActivity).camera!!
        val size = camera.parameters.previewSize
        val side = minOf(size.width, size.height)
        // The code is a square as wide as the preview's shorter side, so a 640 × 480 preview gets
        // a 480 × 480 code in its top-left corner.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // NV21 is a full-size luminance plane followed by half as many chroma bytes: 640 × 480
        // gives 307200 + 153600 = 460800 bytes. Chroma 128 means no colour.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Only the luminance plane is written: 0 for a dark module, 255 elsewhere.
            frame[y * size.width + x] = if (x < side && y < side && code[x, y]) 0 else 255.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)
    }

    private fun report() {
        println("== ${top.javaClass.simpleName}")
        // Windows go oldest first and views in tree order, so texts are printed from the activity
        // up to its dialogs.
        for (window in windows()) for (view in all(window)) {
            if (view is RootForTest) {
                // Unmerged, so each node's own text is printed by itself.
                view.semanticsOwner.getAllSemanticsNodes(false).forEach { node ->
                    val password = SemanticsProperties.Password in node.config
                    texts(node).filter { it.isNotEmpty() }.forEach { println(if (password) "*****" else it) }
                }
            } else if (view is TextView && view.isShown && view.text.isNotEmpty()) {
                // Text fields are printed in brackets to set them apart from labels.
                println(if (view is EditText) "[${view.text}]" else view.text)
            }
        }
        menuItems().forEach { println("(menu) ${it.title}") }
        val decor = top.window.decorView
        // The picture has the activity window's size; every later window is drawn centred over
        // black at alpha 100.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEachIndexed { i, window ->
            if (i > 0) canvas.drawColor(Color.argb(100, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - window.width) / 2f, (decor.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        // Relative to the working directory.
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(picture) ${file.absolutePath}")
    }
}
