package com.zalvavik.whitelabel.react

import com.zalvavik.whitelabel.react.constant.C

import im.delight.android.webview.AdvancedWebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GTBaseActivityTest {

    private val controller = Robolectric.buildActivity(GTBaseActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<AdvancedWebView>(R.id.fullscreen_content)

    @Test
    fun startOpensTheWebAppInTheRunningApp() {
        assertEquals(C.url.webbase, shadowOf(webView).lastLoadedUrl)
        assertSame(RuntimeEnvironment.getApplication(), App.context)
    }
}
