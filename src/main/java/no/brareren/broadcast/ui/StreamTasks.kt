package no.brareren.broadcast.ui

import android.widget.Toast

import com.pedro.rtplibrary.rtmp.ConnectCheckerRtmp

import java.util.TimerTask

import no.brareren.broadcast.R

/**
 * The connection callback of StreamActivity's RtmpCamera2. It is called on the library's threads, so
 * UI work goes through the activity's mainHandler.
 */
fun streamConnectChecker(activity: StreamActivity): ConnectCheckerRtmp = object : ConnectCheckerRtmp {
    override fun onConnectionSuccessRtmp() {
        activity.mainHandler.post { activity.startUITimer() }
    }

    override fun onConnectionFailedRtmp(reason: String) {
        activity.mainHandler.post {
            activity.stopStreaming(R.string.connection_failed)
            activity.showControls()
            Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNewBitrateRtmp(bitrate: Long) {
        // The same Mbps as the settings: Mbps * 1000 * 1024 bits per second.
        activity.lastBitrate = String.format("%.2f Mbps", bitrate / 1000.0 / 1024.0)
        activity.updateMetrics()
    }

    override fun onDisconnectRtmp() {
        activity.mainHandler.post {
            activity.stopStreaming(R.string.disconnected)
            activity.showControls()
        }
    }
}

/**
 * Scheduled every 30 s while live: asks the API for the channel's metrics.
 */
fun metricsUpdaterTask(channelId: String, activity: StreamActivity): TimerTask = object : TimerTask() {
    override fun run() {
        activity.streamViewModel.getMetrics(channelId)
    }
}

/**
 * Scheduled every second while on air: refreshes the metrics panel.
 */
fun uiUpdaterTask(activity: StreamActivity): TimerTask = object : TimerTask() {
    override fun run() {
        activity.updateMetrics()
    }
}
