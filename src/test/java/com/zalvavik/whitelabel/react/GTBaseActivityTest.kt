/*
 * Checks GTBaseActivity under Robolectric by driving its web view, touches, back presses and
 * lifecycle, then reading the results back through Robolectric shadows. Each test gets a fresh
 * activity that has already been created, started and resumed. Its main looper is paused, so no
 * scheduled work runs until idle advances the clock. The timing tests depend on this: they check
 * the showing and hiding of the controls only after a set number of milliseconds of looper time.
 * Client callbacks are called directly on the clients the activity installed on the web view, so
 * no page actually loads.
 */
package com.zalvavik.whitelabel.react

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.PermissionRequest

import com.zalvavik.whitelabel.react.constant.C

import im.delight.android.webview.AdvancedWebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GTBaseActivityTest {

    /**
     * JUnit builds a new test instance for each test, so this controller and activity are never
     * shared between tests; setup() leaves the activity resumed.
     */
    private val controller = Robolectric.buildActivity(GTBaseActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<AdvancedWebView>(R.id.fullscreen_content)
    private val controls = activity.findViewById<View>(R.id.fullscreen_content_controls)

    /**
     * Runs, in order, every main-looper task that falls due within the next millis of simulated
     * time. Calls add up, so idle(50) followed by idle(900) reaches 950 ms after setup.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun startOpensTheWebAppInTheRunningApp() {
        // The first load must be exactly C.url.webbase, with nothing appended.
        assertEquals(C.url.webbase, shadowOf(webView).lastLoadedUrl)
        assertSame(RuntimeEnvironment.getApplication(), App.context)
    }

    @Test
    fun tapShowsTheHiddenControlsAndASecondTapHidesThem() {
        // By 1000 ms the activity has hidden its controls on its own, so the first tap starts from
        // the hidden state.
        idle(1000)
        webView.performClick()
        idle(300)
        assertEquals(View.VISIBLE, controls.visibility)
        assertTrue(activity.supportActionBar!!.isShowing)

        // Hiding takes effect at once, with no looper time passed, unlike showing.
        webView.performClick()
        assertEquals(View.GONE, controls.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun goesFullScreenOnItsOwn() {
        idle(100)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(View.GONE, controls.visibility)
        idle(300)
        // The mask keeps other system UI bits from affecting the check; both flags must be set.
        val immersive = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        assertEquals(immersive, webView.systemUiVisibility and immersive)
    }

    @Test
    fun touchOnTheButtonPutsTheHideOff() {
        idle(50)
        // A touch-down at 50 ms. The controls are still visible at 950 ms and gone at 1050 ms, so
        // the hide must fire between 900 and 1000 ms after the touch.
        activity.findViewById<View>(R.id.dummy_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idle(900)
        assertEquals(View.VISIBLE, controls.visibility)
        idle(100)
        assertEquals(View.GONE, controls.visibility)
    }

    @Test
    fun linksLoadInTheWebView() {
        // Returning true means the client handled the URL itself, here by loading it into the same
        // web view.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "http://localhost:3000/next"))
        assertEquals("http://localhost:3000/next", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun mailtoLinksStartAnEmailAndReload() {
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.c?Subject=Hi%20there&body=x&to=d@e.f&cc=g@h.i"))
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("message/rfc822", email.type)
        assertArrayEquals(arrayOf("a@b.c, d@e.f"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Hi there", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("x", email.getStringExtra(Intent.EXTRA_TEXT))
        assertArrayEquals(arrayOf("g@h.i"), email.getStringArrayExtra(Intent.EXTRA_CC))
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // A key with no "=" yields no subject, and the empty pair between the two "&" is skipped
        // rather than failing the parse.
        client.shouldOverrideUrlLoading(webView, "mailto:a@b.c?subject&&body=x")
        val lenient = shadowOf(activity).nextStartedActivity
        assertNull(lenient.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("x", lenient.getStringExtra(Intent.EXTRA_TEXT))

        // With no app that accepts email, the link still only reloads the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities(true), starting an intent that no activity resolves throws, and the
        // test expects the client to absorb that and still return true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.c"))
        // Every mailto link reloads once, including the lenient one, so the count reaches 3.
        assertEquals(3, shadowOf(webView).reloadInvocations)
    }

    /**
     * Records whether the chrome client grants or denies a request for video and audio capture
     * coming from the given origin.
     */
    private class Request(private val from: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(from)
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun permissionsAreGrantedToTheWebDomainAlone() {
        val ours = Request(C.url.webdomain)
        // An origin that differs only by port counts as another origin.
        val other = Request("http://localhost:3001/")
        shadowOf(webView).webChromeClient.onPermissionRequest(ours)
        shadowOf(webView).webChromeClient.onPermissionRequest(other)
        // The whole requested set is granted, not a subset.
        assertArrayEquals(ours.resources, ours.granted)
        assertFalse(ours.denied)
        assertNull(other.granted)
        assertTrue(other.denied)
    }

    @Test
    fun backGoesBackInTheWebViewElseFinishes() {
        // Two history entries allow exactly one goBack. After it there is no earlier page, so the
        // second press finishes the activity.
        shadowOf(webView).pushEntryToHistory(C.url.webbase)
        shadowOf(webView).pushEntryToHistory("http://localhost:3000/next")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lifecyclePausesResumesAndDestroysTheWebView() {
        controller.pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        controller.resume()
        assertTrue(shadowOf(webView).wasOnResumeCalled())
        // Destroy is reached only through pause and stop, in the order Android uses.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
