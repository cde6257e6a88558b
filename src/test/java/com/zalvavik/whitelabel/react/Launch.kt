/*
 * Starts whichever activity the manifest marks as the launcher entry, found through the package
 * rather than by class name. It then lets the main looper run for one second and prints the loaded
 * URL, App.context, and the state of the action bar and controls. Nothing is asserted, so the test
 * fails only when startup throws.
 */
package com.zalvavik.whitelabel.react

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The start: opens the app as Android's launcher does and prints what shows. Run with
 * `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun launch() {
        val application = RuntimeEnvironment.getApplication()
        // Returns null, which !! turns into an exception, when the manifest declares no launcher
        // activity.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The cast fails unless the launcher activity is an AppCompatActivity. The intent is
        // passed in, so the activity receives the launcher's intent.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as AppCompatActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val webView = activity.findViewById<WebView>(R.id.fullscreen_content)
        val controls = activity.findViewById<View>(R.id.fullscreen_content_controls)
        println("loaded URL: " + shadowOf(webView).lastLoadedUrl)
        println("App.context: " + App.context)
        // Prints null when the activity has no support action bar.
        println("action bar showing: " + activity.supportActionBar?.isShowing)
        println("fullscreen_content_controls showing: " + (controls.visibility == View.VISIBLE))
    }
}
