// Stand-in for the RTMP camera library (a device), which no registry serves here: the camera preview,
// a plain SurfaceView that nothing draws into.
package com.pedro.rtplibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class OpenGlView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs)
