package no.brareren.broadcast.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    fun hideSoftKeyboard() {
        val activity = activity ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
