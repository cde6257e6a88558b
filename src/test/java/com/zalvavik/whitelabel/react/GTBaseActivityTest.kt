package com.zalvavik.whitelabel.react

import android.os.Looper
import android.view.View

import com.zalvavik.whitelabel.react.constant.C

import im.delight.android.webview.AdvancedWebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    private val controller = Robolectric.buildActivity(GTBaseActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<AdvancedWebView>(R.id.fullscreen_content)
    private val controls = activity.findViewById<View>(R.id.fullscreen_content_controls)

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun startOpensTheWebAppInTheRunningApp() {
        assertEquals(C.url.webbase, shadowOf(webView).lastLoadedUrl)
        assertSame(RuntimeEnvironment.getApplication(), App.context)
    }

    @Test
    fun tapShowsTheHiddenControlsAndASecondTapHidesThem() {
        idle(1000)
        webView.performClick()
        idle(300)
        assertEquals(View.VISIBLE, controls.visibility)
        assertTrue(activity.supportActionBar!!.isShowing)

        webView.performClick()
        assertEquals(View.GONE, controls.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
    }
}
