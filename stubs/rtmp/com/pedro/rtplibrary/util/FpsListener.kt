// Stand-in for the RTMP camera library (a device), which no registry serves here.
package com.pedro.rtplibrary.util

/**
 * Counts no frames, unlike the library's listener.
 */
class FpsListener {
    /** Told the encoder's frame rate. */
    interface Callback {
        fun onFps(fps: Int)
    }
}
