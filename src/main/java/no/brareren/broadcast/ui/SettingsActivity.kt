/*
 * Lets the user pick a video resolution and bitrate from two spinners and saves the chosen
 * positions through PrefsHelper. Resolution labels come from the launching intent, while bitrate
 * labels are a fixed list. Each spinner's listener keeps its current position in a field, and only
 * Apply writes both fields to preferences; Cancel closes the screen and leaves stored values as
 * they were.
 */
package no.brareren.broadcast.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.koin.android.ext.android.inject

import no.brareren.broadcast.R
import no.brareren.broadcast.core.PrefsHelper

class SettingsActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key for a String array of resolution labels; if the extra is missing, the
         * resolution spinner is empty.
         */
        const val RESOLUTIONS_EXT = "RESOLUTIONS_EXT"
    }

    /**
     * These are positions in the spinner lists, not resolution or bitrate values, and are saved as
     * such under "resolution" and "bitrate-index".
     */
    var selectedResolution: Int = 0
    var selectedBitrate: Int = 0
    private val prefsHelper: PrefsHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_activity)

        //region SPINNERS SETUP
        //RESOLUTION SPINNER ARRAY ADAPTER
        val resolutions = intent.getStringArrayExtra(RESOLUTIONS_EXT) ?: arrayOf<String>()
        // Reads the last applied position, or 0 if none was stored; the size check below decides
        // whether it can be used.
        selectedResolution = prefsHelper.getInt("resolution", 0)
        ArrayAdapter(this, android.R.layout.simple_spinner_item, resolutions).also { adapter ->
            //Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            //Apply the adapter to the spinner
            findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoSize).adapter = adapter
        }
        // The label list can differ between launches, so a stored position past its end falls back
        // to the first entry: with three labels and a stored 5, 5 >= 3 selects position 0.
        if (selectedResolution >= resolutions.size) {
            findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoSize).setSelection(0)
        } else {
            findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoSize).setSelection(selectedResolution)
        }
        //OnItemSelectedListener
        findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoSize).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    selectedResolution = pos
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Falls back to the first entry, the same default used when reading
                    // preferences.
                    selectedResolution = 0
                }
            }

        //BITRATE SPINNER ARRAY ADAPTER
        ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            arrayListOf("12 Mbps", "10 Mbps", "8 Mbps", "5 Mbps", "2 Mbps")
        ).also { adapter ->
            //Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            //Apply the adapter to the spinner
            findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoBitrate).adapter = adapter
        }
        selectedBitrate = prefsHelper.getInt("bitrate-index", 0)
        // Position 0 is "12 Mbps" and 4 is "2 Mbps"; the stored index is applied directly to this
        // five-entry list.
        findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoBitrate).setSelection(selectedBitrate)
        //OnItemSelectedListener
        findViewById<Spinner>(com.brareren.broadcast.R.id.spVideoBitrate).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    selectedBitrate = pos
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    selectedBitrate = 0
                }
            }
        //endregion

        findViewById<TextView>(com.brareren.broadcast.R.id.tvCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(com.brareren.broadcast.R.id.tvApply).setOnClickListener {
            // Both keys are written together only here, so spinner changes are dropped if the
            // screen is left any other way.
            prefsHelper.setInt("resolution", selectedResolution)
            prefsHelper.setInt("bitrate-index", selectedBitrate)
            finish()
        }
    }
}
