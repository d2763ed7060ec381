// Stand-in for the RTMP camera library (a device), which no registry serves here.
package com.pedro.encoder.input.video

import android.content.Context
import android.content.res.Configuration

object CameraHelper {
    enum class Facing { BACK, FRONT }

    /** The rotation that turns a back camera's landscape frames upright on the screen. */
    @JvmStatic
    fun getCameraOrientation(context: Context): Int =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 90 else 0
}
