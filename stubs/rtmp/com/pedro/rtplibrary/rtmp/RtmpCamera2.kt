// Stand-in for the RTMP camera library (a device: camera, encoder and RTMP client), which no registry
// serves here. No camera is opened and nothing is encoded or sent: it keeps the preview and encoder
// settings it is given and answers through the callbacks as a camera that connects would.
package com.pedro.rtplibrary.rtmp

import android.util.Size

import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtplibrary.util.FpsListener
import com.pedro.rtplibrary.view.OpenGlView

import java.net.URI

class RtmpCamera2(openGlView: OpenGlView, private val connectChecker: ConnectCheckerRtmp) {

    /** The sizes of a typical phone's back camera. */
    val resolutionsBack: List<Size> = listOf(
        Size(3840, 2160), Size(1920, 1080), Size(1440, 1080), Size(1280, 720),
        Size(960, 540), Size(720, 480), Size(640, 480), Size(320, 240))

    /**
     * Always 0 here, since nothing is sent, where the library counts frames dropped while
     * streaming.
     */
    val droppedVideoFrames: Long = 0
    val droppedAudioFrames: Long = 0

    var isStreaming = false
        private set
    var isOnPreview = false
        private set
    var previewSize: Size? = null
        private set
    var videoSize: Size? = null
        private set
    var videoFps = 0
        private set
    var videoBitrate = 0
        private set

    private var fpsCallback: FpsListener.Callback? = null

    fun setFpsListener(callback: FpsListener.Callback) {
        fpsCallback = callback
    }

    fun startPreview(facing: CameraHelper.Facing, width: Int, height: Int) {
        previewSize = Size(width, height)
        isOnPreview = true
    }

    fun stopPreview() {
        isOnPreview = false
    }

    /**
     * Opens no microphone and ignores the last three arguments, where the library returns false if
     * the audio encoder cannot be set up.
     */
    fun prepareAudio(bitrate: Int, sampleRate: Int, isStereo: Boolean, echoCanceler: Boolean, noiseSuppressor: Boolean): Boolean {
        return bitrate > 0 && sampleRate > 0
    }

    fun prepareVideo(width: Int, height: Int, fps: Int, bitrate: Int, rotation: Int): Boolean {
        videoSize = Size(width, height)
        videoFps = fps
        videoBitrate = bitrate
        return width > 0 && height > 0 && bitrate > 0
    }

    /**
     * Connects on another thread: an rtmp:// URL with a host, an application and a stream name
     * connects, then reports the prepared bitrate and frame rate; any other fails with its reason.
     */
    fun startStream(url: String?) {
        isStreaming = true
        Thread {
            val uri = try { URI(url) } catch (e: Exception) { null }
            val path = uri?.path?.trim('/')?.split('/') ?: listOf()
            if (uri?.scheme != "rtmp" || uri.host == null || path.size != 2 || path.any { it.isEmpty() }) {
                isStreaming = false
                connectChecker.onConnectionFailedRtmp("Endpoint malformed, should be: rtmp://host:port/app/stream")
            } else if (isStreaming) {
                connectChecker.onConnectionSuccessRtmp()
                connectChecker.onNewBitrateRtmp(videoBitrate.toLong())
                fpsCallback?.onFps(videoFps)
            }
        }.start()
    }

    fun stopStream() {
        isStreaming = false
    }
}
