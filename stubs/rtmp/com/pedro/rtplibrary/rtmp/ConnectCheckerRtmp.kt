// Stand-in for the RTMP camera library (a device: camera, encoder and RTMP client), which no registry
// serves here. The connection callback that RtmpCamera2 calls from its own thread.
package com.pedro.rtplibrary.rtmp

/**
 * Lacks the library's auth-error and auth-success callbacks.
 */
interface ConnectCheckerRtmp {
    fun onConnectionSuccessRtmp()
    fun onConnectionFailedRtmp(reason: String)
    fun onNewBitrateRtmp(bitrate: Long)
    fun onDisconnectRtmp()
}
