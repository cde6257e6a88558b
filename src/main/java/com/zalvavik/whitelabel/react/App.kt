/*
 * Stores the running application at startup so any code can reach its application context through
 * the companion.
 */
package com.zalvavik.whitelabel.react

import android.app.Application
import android.content.Context

class App : Application() {

    companion object {
        private var mContext: Context? = null
        /**
         * Returns null until onCreate has run.
         */
        val context: Context?
            get() = mContext?.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
    
}
