package com.dalralia.layer.util

import android.util.Log

/**
 * App events, one line each in the Android log.
 */
object Telemetry {
    private const val TAG = "Telemetry"

    fun logAppLaunch() {
        Log.i(TAG, "app_launch")
    }

    fun logStreamPlay(name: String, groupTitle: String, url: String) {
        Log.i(TAG, "stream_play name=$name group=$groupTitle url=$url")
    }
}
