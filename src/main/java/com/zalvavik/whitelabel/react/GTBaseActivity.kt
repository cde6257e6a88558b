package com.zalvavik.whitelabel.react

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout

import com.zalvavik.whitelabel.react.constant.C

import im.delight.android.webview.AdvancedWebView

import java.util.Locale

class GTBaseActivity : AppCompatActivity(), AdvancedWebView.Listener {

    companion object {
        /**
         * Whether or not the system UI should be auto-hidden after
         * [AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private const val AUTO_HIDE: Boolean = true

        /**
         * If AUTO_HIDE is set, the number of milliseconds to wait after
         * user interaction before hiding the system UI.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 1000

        /**
         * Delay between UI widget updates and a change of the status
         * and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300
    }

    private var mVisible: Boolean = false
    private var mWebView: AdvancedWebView? = null
    private val mHideHandler = Handler()
    private val mDelayHideTouchListener = View.OnTouchListener { _, _ ->
        if (AUTO_HIDE) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS)
        }
        // Returning false lets the touch still reach the button's normal handling.
        false
    }

    private val mHideRunnable = Runnable { hide() }

    @SuppressLint("InlinedApi")
    private val mHidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar

        // Note that some of these constants are new as of API 16 (Jelly Bean)
        // and API 19 (KitKat). It is safe to use them, as they are inlined
        // at compile-time and do nothing on earlier devices.
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again on
        // their own.
        findViewById<AdvancedWebView>(R.id.fullscreen_content).systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        findViewById<LinearLayout>(R.id.fullscreen_content_controls).visibility = View.GONE
    }
    private val mShowPart2Runnable = Runnable {
        // Delayed display of UI elements
        val actionBar = supportActionBar
        actionBar?.show()
        findViewById<LinearLayout>(R.id.fullscreen_content_controls).visibility = View.VISIBLE
    }


    private fun parseUrlToMailIntent(fullMailToUrl: String): Intent {
        val query = mutableMapOf<String, String?>()
        if (!MailTo.isMailTo(fullMailToUrl)) {
            throw IllegalArgumentException("parseUrlToMailIntent: Not a mailto scheme")
        }

        val schemePart = fullMailToUrl.substring(MailTo.MAILTO_SCHEME.length)

        val urlParts = schemePart.split("?")
        val queryString = if (urlParts.size > 1) urlParts[1] else null

        queryString?.let { qs ->
            val params = qs.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (nameval in params) {
                val keyval = nameval.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // An empty segment, as in "a=1&&b=2", splits to nothing and is skipped.
                if (keyval.isEmpty()) continue

                // Keys are lowercased with Locale.ROOT so "Subject" and "subject" both match; a
                // key without "=" maps to null, and a repeated key keeps its last value.
                query[Uri.decode(keyval[0]).lowercase(Locale.ROOT)] = if (keyval.size > 1) Uri.decode(keyval[1]) else null
            }
        }

        // The address before "?" comes first, joined with any "to" parameter by ", ", so the "to"
        // entry is never null after this.
        val to = urlParts[0] + (if (query["to"] != null) ", " + query["to"] else "")
        query["to"] = to

        return newEmailIntent(query["to"], query["subject"], query["body"], query["cc"])
    }

    private fun newEmailIntent(address: String?, subject: String?, body: String?, cc: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // All recipients travel as one comma-joined string in a single-element array.
        address?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address)) }
        body?.let { intent.putExtra(Intent.EXTRA_TEXT, body) }
        subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, subject) }
        cc?.let { intent.putExtra(Intent.EXTRA_CC, arrayOf(cc)) }
        // This MIME type limits the resolving apps to those that accept email.
        intent.type = "message/rfc822"
        return intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whenever the status bar reappears, hiding is rescheduled for 100 ms later.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility -> // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                // The system bars are visible.
                delayedHide(100)
            }
        }
        setContentView(R.layout.activity_base)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //make full screen
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            // Hide the status bar.
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Starts as visible so the first tap or scheduled hide takes effect.
        mVisible = true

        // Set up the user interaction to manually show or hide the system UI.
        mWebView = findViewById(R.id.fullscreen_content)

        mWebView?.setListener(this, this)
        mWebView?.webViewClient = object : WebViewClient() {
            // Always returns true, so every link loads in this same view rather than in another
            // app; mailto links start the email intent, where an app takes it, and then reload the
            // current page.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("mailto:")) {
                    try {
                        startActivity(parseUrlToMailIntent(url))
                    } catch (e: ActivityNotFoundException) {
                        // No app accepts email; the page is only reloaded.
                    }
                    view?.reload()
                } else {
                    view?.loadUrl(url)
                }
                return true
            }
        }

        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this@GTBaseActivity.runOnUiThread {
                        // The origin string must equal C.url.webdomain exactly; any other origin
                        // is denied.
                        if ((request?.origin).toString() == C.url.webdomain) {
                            request?.grant(request.resources)
                        } else {
                            request?.deny()
                        }
                    }
                }
            }
        }

        // Loaded after both clients are set, so the first page already goes through them.
        mWebView?.loadUrl(C.url.webbase)


        // Upon interacting with UI controls, delay any scheduled hide()
        // operations to prevent the jarring behavior of controls going away
        // while interacting with the UI.
        findViewById<View>(R.id.fullscreen_content).setOnClickListener { toggle() }
        findViewById<Button>(R.id.dummy_button).setOnTouchListener(mDelayHideTouchListener)
    }

    override fun onResume() {
        super.onResume()
        // Called directly because returning to the activity may not produce a focus change, and
        // the bars should still be hidden.
        onWindowFocusChanged(true)
        mWebView?.onResume()
    }

    override fun onPause() {
        mWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mWebView?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that results of activities started on the web view's behalf reach it.
        mWebView?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // A false result means the web view used the press itself, for example to go back in its
        // history, and the activity stays open.
        if (mWebView?.onBackPressed() != true) {
            return
        }
        super.onBackPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            delayedHide(100)
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {

    }

    override fun onPageFinished(url: String?) {

    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {

    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {

    }

    override fun onExternalPageRequest(url: String?) {

    }


    /**
     * Hides the UI when it is visible and shows it when hidden.
     */
    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        // Hide UI first
        val actionBar = supportActionBar
        actionBar?.hide()
        findViewById<LinearLayout>(R.id.fullscreen_content_controls).visibility = View.GONE
        mVisible = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    private fun show() {
        // Show the system bar
        findViewById<AdvancedWebView>(R.id.fullscreen_content).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mVisible = true

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable)
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in [delayMillis] milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        // Each call restarts the countdown: calls at 0 ms and 500 ms with 1000 hide at 1500 ms.
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }
}
