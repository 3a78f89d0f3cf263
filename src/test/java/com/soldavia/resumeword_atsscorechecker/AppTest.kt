/*
 * Runs the app under Robolectric and drives it as a user would. launch points remote config at a
 * chosen file and starts MainActivity. pick taps UPLOAD RESUME and answers the picker that the
 * screen started. AppTest checks the update gate, the image report and the error path. Launcher
 * walks the same screens and saves each one's tree and screenshot.
 */
package com.soldavia.resumeword_atsscorechecker

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Launches MainActivity as Android would, with the remote config stand-in's server at [server]. */
fun ComposeTestRule.launch(server: String = "stubs/remote_config.properties"): Activity {
    // FirebaseRemoteConfig reads this JVM-wide property when it fetches, so each launch sets it
    // again rather than inherit the last test's value.
    System.setProperty("remoteconfig.server", server)
    var activity: Activity? = null
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    // onActivity has run by the time launch returns, so activity is set.
    return activity!!
}

/** Taps UPLOAD RESUME and answers the system picker as Android would. */
fun ComposeTestRule.pick(activity: Activity, resultCode: Int, data: Intent?) {
    onNodeWithText("UPLOAD RESUME").performClick()
    val shadow = shadowOf(activity)
    // nextStartedActivityForResult takes the picker intent that the click started. RESULT_CANCELED
    // with null data makes GetContent deliver a null Uri.
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, resultCode, data)
    waitForIdle()
}

/**
 * NATIVE graphics mode runs real bitmap encoding, decoding and drawing, which the report's sizes
 * and the screenshots rely on.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var activity: Activity
    private val prompt = "Upload your resume image or PDF to check the score"

    /**
     * Tapping START is expected to reach the resume screen once the update check lets it through.
     */
    private fun start(server: String = "stubs/remote_config.properties") {
        activity = compose.launch(server)
        compose.onNodeWithText("START").performClick()
    }

    private fun pick(resultCode: Int, data: Intent?) = compose.pick(activity, resultCode, data)

    @Test
    fun startOpensTheResumeScreenOnceTheCheckIsDone() {
        start()
        compose.onNodeWithText("UPLOAD RESUME").assertExists()
    }

    @Test
    fun failedFetchStillLetsStartWork() {
        // With no file, the fetch loads nothing, getLong gives 0 and no update is asked for.
        start("no/such/file")
        compose.onNodeWithText("UPLOAD RESUME").assertExists()
    }

    @Test
    fun outdatedVersionAsksForTheUpdateAndKeepsStartInert() {
        // A remote latest_version_code of 7 is expected to exceed the app's version code, so the
        // dialog shows and onComplete never runs.
        start(File.createTempFile("remote", ".properties").apply { writeText("latest_version_code=7") }.path)
        compose.onNodeWithText("UPLOAD RESUME").assertDoesNotExist()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pickedImageShowsTheCleanedReportAndResetBringsBackThePrompt() {
        start()
        pick(Activity.RESULT_CANCELED, null)
        compose.onNodeWithText(prompt).assertExists()
        val image = File.createTempFile("resume", ".png")
        // The image is 40 by 60, so the report's first line reads Image 40x60 as JPEG at 80% and
        // then gives the Base64 length.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        pick(Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val report = compose.onNodeWithText("ATS SCORE", substring = true).fetchSemanticsNode()
        val lines = report.config[SemanticsProperties.Text].single().text.lines()
        // The generator replaces [0-100] with the summed Base64 lengths modulo 101, so the score
        // lies between 0 and 100.
        assertTrue(lines.any { Regex("""## ATS SCORE: \d+/100""").matches(it) })
        assertTrue(lines.containsAll(listOf("## Contact Information", "- Improvement 3")))
        // The generator keeps lines that start with [, so this checks that the shown report has
        // its brackets removed.
        assertFalse(lines.any { "[" in it || "]" in it })
        assertTrue(lines.first().contains("80%, ") && lines.first().contains(" Base64-encoded "))
        // The report can push the button out of view, so the test scrolls to it before clicking.
        compose.onNodeWithText("CHECK ANOTHER RESUME").performScrollTo().performClick()
        compose.onNodeWithText(prompt).assertExists()
    }

    @Test
    fun failingAnalysisShowsTheError() {
        val viewModel = ResumeViewModel()
        // Compressing a recycled bitmap throws, which should end the analysis in an error.
        viewModel.analyzeResume(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { recycle() })
        compose.waitForIdle()
        assertTrue(viewModel.responseText.value.startsWith("Error: "))
        assertFalse(viewModel.hasResults.value)
        assertFalse(viewModel.isLoading.value)
    }
}

/**
 * The start, not a test (surefire's default run skips it): `mvn test -Dtest=Launcher` runs the app
 * as Android would and acts as the user; `-Dresume=<image file>` also picks that image.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Prints the unmerged semantics tree and writes a screenshot of the window to
     * target/<name>.png.
     */
    private fun show(activity: Activity, name: String) {
        compose.waitForIdle()
        println("=== $name ===\n" + compose.onRoot(useUnmergedTree = true).printToString())
        val view = activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        File("target/$name.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun run() {
        val activity = compose.launch()
        show(activity, "splash")
        compose.onNodeWithText("START").performClick()
        show(activity, "start")
        // Without -Dresume, the run ends at the start screen.
        val resume = System.getProperty("resume") ?: return
        // absoluteFile makes the file Uri carry a full path even when a relative one is given.
        compose.pick(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(resume).absoluteFile)))
        show(activity, "report")
        compose.onNodeWithText("CHECK ANOTHER RESUME").performScrollTo().performClick()
        show(activity, "reset")
    }
}
