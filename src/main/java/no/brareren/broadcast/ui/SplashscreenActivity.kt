/*
 * Shows a splash layout, then after a two-second delay asks for camera and microphone permission
 * through Dexter, and opens MainActivity once both are granted. The delay is posted on each resume
 * and cancelled on pause, so the check runs only while the screen stays in front.
 */
package no.brareren.broadcast.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import no.brareren.broadcast.R

class SplashscreenActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        // Dexter is initialized here, before any delayed check can call it.
        Dexter.initialize(this)
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed({ checkPermissions() }, 2000)
    }

    override fun onPause() {
        super.onPause()
        // A check still pending is dropped; the next resume posts a new one.
        handler.removeCallbacksAndMessages(null)
    }

    private fun checkPermissions() {
        Dexter.checkPermissions(
            object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // If either permission is denied, the screen stays open and the check runs
                    // again on the next resume.
                    if (report.areAllPermissionsGranted()) {
                        startActivity(Intent(this@SplashscreenActivity, MainActivity::class.java))
                        finish()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Goes straight on to the system request without showing the user any
                    // explanation.
                    token?.continuePermissionRequest()
                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        )
    }
}
