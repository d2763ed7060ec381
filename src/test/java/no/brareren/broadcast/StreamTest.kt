package no.brareren.broadcast

import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Size
import android.view.View
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.pedro.rtplibrary.rtmp.RtmpCamera2

import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.Destination
import no.brareren.broadcast.models.Event
import no.brareren.broadcast.models.MediaLive
import no.brareren.broadcast.ui.MainActivity
import no.brareren.broadcast.ui.SettingsActivity
import no.brareren.broadcast.ui.StreamActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StreamTest : AppTest() {
    /** Signs in and taps the event in [row] of the list, as the user opens a stream. */
    private fun openStream(row: Int): ActivityController<StreamActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signIn(main)
        eventsOf(main).getChildAt(row).performClick()
        return openStream(shadowOf(main).nextStartedActivity)
    }

    private fun openStream(intent: Intent): ActivityController<StreamActivity> {
        val controller = Robolectric.buildActivity(StreamActivity::class.java, intent).setup()
        surfaceChanged(controller.get())
        return controller
    }

    private fun surfaceChanged(stream: StreamActivity) {
        val holder = shadowOf(stream.findViewById<android.view.SurfaceView>(R.id.preview)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1920, 1080) }
    }

    private fun camera(stream: StreamActivity) =
        StreamActivity::class.java.getDeclaredField("rtmpCamera2").apply { isAccessible = true }.get(stream) as RtmpCamera2

    private fun text(stream: StreamActivity, id: Int) = stream.findViewById<TextView>(id).text.toString()

    private fun click(stream: StreamActivity, id: Int) {
        stream.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun aLiveStreamShowsItsMetricsUntilStopped() {
        val controller = openStream(0)
        val stream = controller.get()
        val camera = camera(stream)
        assertTrue(camera.isOnPreview)
        assertEquals(Size(1920, 1080), camera.previewSize)

        val statuses = mutableListOf<String>()
        stream.findViewById<TextView>(R.id.tvStatus).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { statuses += s.toString() }
        })
        click(stream, R.id.btStartStop)
        assertEquals(View.INVISIBLE, stream.findViewById<View>(R.id.btStartStop).visibility)
        assertFalse(stream.findViewById<View>(R.id.btSettings).isEnabled)

        waitFor("on air") { text(stream, R.id.tvStatus) == stream.getString(R.string.on_air) }
        assertEquals(listOf(R.string.connecting, R.string.on_air).map { stream.getString(it) }, statuses)
        assertTrue(stream.findViewById<TextView>(R.id.tvStatus).compoundDrawables[0] != null)
        waitFor("the metrics") { text(stream, R.id.tvBitrate) == "\u219112.00 Mbps \u21938.00 Mbps" }
        assertEquals("\u219130 fps\u219330 fps", text(stream, R.id.tvFPS))
        assertEquals(12 * 1000 * 1024, camera.videoBitrate)

        click(stream, R.id.preview)
        assertEquals(View.VISIBLE, stream.findViewById<View>(R.id.btStartStop).visibility)
        // The exit dialog takes the window's focus; cancelled, it leaves the stream live.
        click(stream, R.id.btExit)
        controller.windowFocusChanged(false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        controller.windowFocusChanged(true)
        idle()
        assertTrue(camera.isStreaming)
        assertEquals(stream.getString(R.string.on_air), text(stream, R.id.tvStatus))

        click(stream, R.id.btStartStop)
        assertFalse(camera.isStreaming)
        assertEquals(stream.getString(R.string.stopped), text(stream, R.id.tvStatus))
        assertEquals("\u2191-- \u2193--", text(stream, R.id.tvBitrate))
        assertTrue(stream.findViewById<View>(R.id.btSettings).isEnabled)
    }

    @Test
    fun withoutAnRtmpUrlNothingStarts() {
        val stream = openStream(1).get()
        click(stream, R.id.btStartStop)

        assertEquals("Empty RTMP url", ShadowToast.getTextOfLatestToast())
        assertFalse(camera(stream).isStreaming)
    }

    @Test
    fun aFailedConnectionStopsAndShowsTheControls() {
        val event = Event(title = "Broken", mediaLive = MediaLive("4417021", "1"), streamName = "s", streamType = "RTMP_PUSH",
            inputDestinations = listOf(Destination("bad host", "1935", "rtmp://bad host:1935/broken")))
        val stream = openStream(Intent().putExtra(StreamActivity.EVENT_EXT, event)).get()
        click(stream, R.id.btStartStop)

        waitFor("the failure") { text(stream, R.id.tvStatus) == stream.getString(R.string.connection_failed) }
        assertFalse(camera(stream).isStreaming)
        assertEquals(View.VISIBLE, stream.findViewById<View>(R.id.btStartStop).visibility)
        // Not the latest toast: the metrics request of this event, made without a signed-in user, may toast after it.
        assertTrue(ShadowToast.showedToast("Endpoint malformed, should be: rtmp://host:port/app/stream"))
    }

    @Test
    fun appliedSettingsAreShownAndUsedWhileCancelledOnesAreNot() {
        val controller = openStream(0)
        val stream = controller.get()
        fun openSettings(): SettingsActivity {
            click(stream, R.id.btSettings)
            val intent = shadowOf(stream).nextStartedActivity
            assertArrayEquals(arrayOf("1920x1080", "1280x720", "640x480"), intent.getStringArrayExtra(SettingsActivity.RESOLUTIONS_EXT))
            return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        }

        val settings = openSettings()
        settings.findViewById<Spinner>(R.id.spVideoSize).setSelection(1)
        settings.findViewById<Spinner>(R.id.spVideoBitrate).setSelection(3)
        idle()
        settings.findViewById<View>(R.id.tvApply).performClick()
        assertTrue(settings.isFinishing)
        controller.pause().resume()
        surfaceChanged(stream)

        assertEquals("1280x720", text(stream, R.id.tvResolution))
        assertEquals(" 5 Mbps", text(stream, R.id.tvBitrate))
        assertEquals(Size(1280, 720), camera(stream).previewSize)
        click(stream, R.id.btStartStop)
        assertEquals(Size(1280, 720), camera(stream).videoSize)
        assertEquals(5 * 1000 * 1024, camera(stream).videoBitrate)
        click(stream, R.id.btStartStop)

        val cancelled = openSettings()
        assertEquals(1, cancelled.findViewById<Spinner>(R.id.spVideoSize).selectedItemPosition)
        cancelled.findViewById<Spinner>(R.id.spVideoSize).setSelection(2)
        idle()
        cancelled.findViewById<View>(R.id.tvCancel).performClick()
        assertEquals(1, get(PrefsHelper::class.java).getInt("resolution", 0))
        assertEquals(3, get(PrefsHelper::class.java).getInt("bitrate-index", 0))
    }
}
