/*
 * Runs a full-screen camera screen that previews the back camera and pushes it as an RTMP stream
 * through RtmpCamera2. The stream address and channel id come from an Event in the launching
 * intent. The resolution and bitrate come from stored preferences each time the screen resumes.
 * Starting a stream also starts a 30-second metrics timer, and the stream status is shown on
 * screen. Local frame-rate readings and the view model's metrics feed four text fields that
 * updateMetrics redraws. Stopping, which also happens on pause, cancels the timers and resets
 * those fields.
 */
package no.brareren.broadcast.ui

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.rtplibrary.rtmp.RtmpCamera2
import com.pedro.rtplibrary.util.FpsListener
import com.pedro.rtplibrary.view.OpenGlView
import java.util.Timer
import kotlin.math.roundToInt
import no.brareren.broadcast.R
import no.brareren.broadcast.core.goneView
import no.brareren.broadcast.core.hideView
import no.brareren.broadcast.core.showView
import no.brareren.broadcast.core.LiveDataEvent
import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.Event
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class StreamActivity : AppCompatActivity() {

    // supported resolutions
    private val allowedResolutions = listOf(
            Size(1920, 1080),
            Size(1600, 900),
            Size(1280, 720),
            Size(640, 480))

    /**
     * Internal members are reachable from other code in this module, not just this class.
     */
    internal val streamViewModel by viewModel<StreamViewModel>()
    private val prefsHelper by inject<PrefsHelper>()
    /**
     * Holds this default until applySettings runs in onResume; the preview is started with this
     * value.
     */
    private var selectedResolution = Size(1920, 1080)
    /**
     * In bits per second, derived in applySettings; it stays 0 until the first onResume.
     */
    private var selectedBitrate = 0
    private lateinit var rtmpCamera2: RtmpCamera2
    private var rtmpURL: String? = null
    private var channelId: String? = null
    private lateinit var filteredResolutions: List<Size>
    /**
     * Shown after the up arrow in the bitrate field; reset to "--" on stop.
     */
    internal var lastBitrate: String = "--"
    private var lastAwsBitrate: String = "--"
    private var lastFPS: String = "--"
    private var lastAwsFPS: String = "--"
    /**
     * Flipped by hideControls and showControls and read by the preview click to toggle the
     * overlay.
     */
    private var controlsVisible = true
    private var uiTimer: Timer? = null
    private lateinit var circle: Drawable
    internal val mainHandler = Handler(Looper.getMainLooper())
    private var metricsTimer: Timer? = null
    private lateinit var warningDialog: AlertDialog

    /**
     * This runs on both gain and loss of focus, such as the exit dialog or the notification shade,
     * so it leaves a live stream running.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When not streaming, this resets the status, button, timers and metrics on every focus
        // change.
        if (!rtmpCamera2.isStreaming) stopStreaming(R.string.stopped)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Confirming calls finish(), and the resulting onPause stops the stream.
        warningDialog = AlertDialog.Builder(this)
                .setTitle(R.string.stop_exit)
                .setMessage(R.string.termination_warning_message)
                .setPositiveButton(R.string.confirm) { _, _ -> finish() }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .create()

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_stream)

        circle = resources.getDrawable(R.drawable.circle, theme)
        // setStatus uses setCompoundDrawables, which draws nothing without bounds, so the circle
        // gets a fixed square size here.
        circle.bounds = Rect(0, 0, resources.getDimensionPixelSize(R.dimen.circle_size), resources.getDimensionPixelSize(R.dimen.circle_size))

        rtmpCamera2 = RtmpCamera2(findViewById<OpenGlView>(com.brareren.broadcast.R.id.preview), streamConnectChecker(this))
        // intersect keeps the camera list's order, and applySettings indexes into this same list
        // with the stored resolution index.
        filteredResolutions = rtmpCamera2.resolutionsBack.intersect(allowedResolutions).toList()
        updateMetrics()

        findViewById<OpenGlView>(com.brareren.broadcast.R.id.preview).setOnClickListener {
            if (controlsVisible) {
                hideControls()
            } else {
                showControls()
            }
        }

        rtmpCamera2.setFpsListener(object : FpsListener.Callback {
            override fun onFps(fps: Int) {
                Timber.d("FPS: $fps dropped video: ${rtmpCamera2.droppedVideoFrames} dropped audio: ${rtmpCamera2.droppedAudioFrames}")
                lastFPS = "$fps fps"
                updateMetrics()
            }
        })

        findViewById<Button>(com.brareren.broadcast.R.id.btStartStop).setOnClickListener {
            startStopStream()
        }

        findViewById<ImageButton>(com.brareren.broadcast.R.id.btExit).setOnClickListener {
            if (rtmpCamera2.isStreaming) {
                warningDialog.show()
            } else {
                finish()
            }
        }

        findViewById<OpenGlView>(com.brareren.broadcast.R.id.preview).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // The preview restarts whenever the surface changes, using whatever
                // selectedResolution holds at that moment.
                rtmpCamera2.startPreview(CameraHelper.Facing.BACK, selectedResolution.width, selectedResolution.height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                if (rtmpCamera2.isStreaming) {
                    rtmpCamera2.stopStream()
                }
                rtmpCamera2.stopPreview()
            }
        })

        findViewById<ImageButton>(com.brareren.broadcast.R.id.btSettings).setOnClickListener {
            Intent(this, SettingsActivity::class.java).apply {
                // Passed as strings in the same order as filteredResolutions.
                putExtra(SettingsActivity.RESOLUTIONS_EXT, filteredResolutions.map { it.toString() }.toTypedArray())
                startActivity(this)
            }
        }

        streamViewModel.errorLiveData.observe(this, Observer {
            it?.getContentIfNotHandled()?.apply {
                Toast.makeText(this@StreamActivity, this.message ?: this.toString(), Toast.LENGTH_SHORT).show()
            }
        })

        streamViewModel.metricsLiveData.observe(this, Observer {
            it?.getContentIfNotHandled()?.apply {
                // Takes metric.value divided by 1024 twice and times 0.80. For example, 10485760
                // becomes 10, then 8.0, shown as "8.00 Mbps". A missing first value shows 0.00.
                val awsBitrateMbps = this.first?.let { metric -> metric.value / 1024 / 1024 * 0.80 } ?: 0.0
                this@StreamActivity.lastAwsBitrate = String.format("%.2f Mbps", awsBitrateMbps)
                // A missing second value shows "0 fps"; otherwise the value is rounded to the
                // nearest whole number.
                this@StreamActivity.lastAwsFPS =  "${this.second?.value?.roundToInt() ?: 0} fps"

                updateMetrics()
            }
        })

        (intent.extras?.get(EVENT_EXT) as? Event)?.let { event ->
            event.inputDestinations?.get(0)?.url?.split("/")?.apply {
                rtmpURL = "rtmp://${this[2]}/app/${this[3]}"
            }
            // Without a channelId, startMetricsUpdater schedules nothing.
            channelId = event.mediaLive.channelId
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always stops any live stream.
        stopStreaming(R.string.stopped)
    }

    private fun startMetricsUpdater() {
        if (this.channelId != null) {
            metricsTimer = Timer().apply {
                // Runs the task at once and then every 30000 ms. A new Timer is made per start
                // because a cancelled Timer cannot be reused.
                schedule(metricsUpdaterTask(this@StreamActivity.channelId!!, this@StreamActivity), 0, (30 * 1000).toLong())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads preferences on every resume so changes made in SettingsActivity take effect.
        applySettings()
    }

    private fun hideControls() {
        controlsVisible = false
        // View changes are posted to the main looper, so these can be called from any thread.
        mainHandler.post {
            hideView(findViewById(com.brareren.broadcast.R.id.overlayCover))
            goneView(findViewById(com.brareren.broadcast.R.id.labelsPanel))
            hideView(findViewById(com.brareren.broadcast.R.id.btExit))
            hideView(findViewById(com.brareren.broadcast.R.id.btSettings))
            hideView(findViewById(com.brareren.broadcast.R.id.btStartStop))
            findViewById<TextView>(com.brareren.broadcast.R.id.tvHint).setText(R.string.show_hint)
        }
    }

    internal fun showControls() {
        controlsVisible = true
        mainHandler.post {
            showView(findViewById(com.brareren.broadcast.R.id.labelsPanel))
            showView(findViewById(com.brareren.broadcast.R.id.overlayCover))
            showView(findViewById(com.brareren.broadcast.R.id.btExit))
            showView(findViewById(com.brareren.broadcast.R.id.btSettings))
            showView(findViewById(com.brareren.broadcast.R.id.btStartStop))
            findViewById<TextView>(com.brareren.broadcast.R.id.tvHint).setText(R.string.hide_hint)
        }
    }

    private fun applySettings() {
        val resIndex = prefsHelper.getInt("resolution", 0)

        // A stored index past the end of the list falls back to the first resolution.
        val selectedRes = if (resIndex >= filteredResolutions.size) {
            filteredResolutions[0]
        } else {
            filteredResolutions[resIndex]
        }

        findViewById<TextView>(com.brareren.broadcast.R.id.tvResolution).text = selectedRes.toString()
        selectedResolution = selectedRes
        Timber.d("resolution: $selectedRes")

        val bitrateIndex = prefsHelper.getInt("bitrate-index", 0)
        // Index 0 means 12, the highest rate; a higher index picks a lower rate.
        val bitrates = arrayListOf(12, 10,8,5,2)

        findViewById<TextView>(com.brareren.broadcast.R.id.tvBitrate).text = " ${bitrates[bitrateIndex]} Mbps"

        // For example, index 0 gives 12 * 1000 * 1024 = 12288000.
        selectedBitrate = bitrates[bitrateIndex] * 1000 * 1024
        Timber.d("video bitrate: $selectedBitrate")
    }

    internal fun updateMetrics() {
        mainHandler.post {
            // Up arrows show local readings and down arrows show the view model's metrics. This
            // overwrites the bitrate text set in applySettings.
            findViewById<TextView>(com.brareren.broadcast.R.id.tvBitrate)?.text = "\u2191$lastBitrate \u2193$lastAwsBitrate"
            findViewById<TextView>(com.brareren.broadcast.R.id.tvFPS)?.text = "\u2191$lastFPS\u2193$lastAwsFPS"
        }
    }

    private fun startStopStream() {
        if (!rtmpCamera2.isStreaming) {
            startStreaming()
        } else {
            stopStreaming(R.string.stopped)
        }
    }

    internal fun stopStreaming(cause: Int) {
        if (rtmpCamera2.isStreaming) {
            rtmpCamera2.stopStream()
        }
        mainHandler.post {
            findViewById<TextView>(com.brareren.broadcast.R.id.tvStatus).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            setStatus(cause, null)
            findViewById<Button>(com.brareren.broadcast.R.id.btStartStop).setText(R.string.start)
            findViewById<ImageButton>(com.brareren.broadcast.R.id.btSettings).isEnabled = true
        }
        stopMetricsUpdater()
        // Resetting redraws both fields as "--", so stale numbers do not remain after a stop.
        resetMetrics()
        stopUITimer()
    }

    private fun resetMetrics() {
        lastAwsFPS = "--"
        lastFPS = "--"
        lastBitrate = "--"
        lastAwsBitrate = "--"
        updateMetrics()
    }

    private fun stopMetricsUpdater() {
        metricsTimer?.cancel()
    }

    private fun startStreaming() {
        // Without a URL from the intent's Event, no stream is prepared.
        if (rtmpURL.isNullOrBlank()) {
            Toast.makeText(this, "Empty RTMP url", Toast.LENGTH_SHORT).show()
            return
        }

        if (!rtmpCamera2.isStreaming) {
            val rotation = CameraHelper.getCameraOrientation(this);
            // && stops at the first failure, so video is not prepared if audio fails. The video is
            // 30 fps at the selected size and bitrate, and the camera orientation is read just
            // before.
            if (rtmpCamera2.prepareAudio(128, 32000, true, false, false) && rtmpCamera2.prepareVideo(selectedResolution.width, selectedResolution.height, 30, selectedBitrate, rotation)) {
                rtmpCamera2.startStream(rtmpURL)
                setStatus(R.string.connecting, null)
                startMetricsUpdater()
                // Settings stay disabled while live; stopStreaming turns them back on.
                findViewById<ImageButton>(com.brareren.broadcast.R.id.btSettings).isEnabled = false
                hideControls()
            } else {
                Toast.makeText(this, "Error preparing stream, This device cant do it",
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sets the on-air status with the circle icon and runs the task every 1000 ms, starting at
     * once.
     */
    internal fun startUITimer() {
        setStatus(R.string.on_air, circle)
        uiTimer = Timer().apply {
            schedule(uiUpdaterTask(this@StreamActivity), 0, 1000)
        }
    }

    private fun stopUITimer() {
        uiTimer?.cancel()
        // Passing 0 clears the status text and icon.
        setStatus(0, null)
    }

    @Suppress("SameParameterValue")
    private fun setStatus(text: Int, icon: Drawable?) {
        mainHandler.post {
            // 0 is the no-text value used by stopUITimer, so only positive resource ids are looked
            // up.
            if (text > 0) {
                findViewById<TextView>(com.brareren.broadcast.R.id.tvStatus).setText(text)
            } else {
                findViewById<TextView>(com.brareren.broadcast.R.id.tvStatus).text = ""
            }
            findViewById<TextView>(com.brareren.broadcast.R.id.tvStatus).setCompoundDrawables(icon, null, null, null)
        }
    }


    companion object {
        /**
         * Intent extra key under which onCreate expects the Event.
         */
        const val EVENT_EXT = "EVENT_EXT"
    }
}
