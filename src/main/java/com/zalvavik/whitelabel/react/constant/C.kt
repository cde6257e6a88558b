package com.zalvavik.whitelabel.react.constant

object C {

    /**
     * Where the web app is served. It points at this machine; set it to the web app's address.
     */
    object url {
        /** The page the app opens. */
        const val webbase = "http://localhost:3000/"

        /** The one origin whose web permission requests are granted, as a web view reports it. */
        const val webdomain = "http://localhost:3000/"
    }
}
