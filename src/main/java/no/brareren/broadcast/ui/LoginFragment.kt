/*
 * Shows a username and password form, checks that both are filled, and passes them to
 * LoginViewModel; the fragment then reacts to the view model's two LiveData streams. An error
 * event becomes a toast. A user event stores the typed username and the user object in
 * preferences, puts the user into AppState and navigates to the events list. Any edit in either
 * field clears the field errors that validation set.
 */
package no.brareren.broadcast.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.brareren.broadcast.R

import no.brareren.broadcast.core.AppConstants
import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.core.PrefsHelper

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : BaseFragment() {

    /**
     * Provided by Koin, while the observers below are bound to viewLifecycleOwner so they stop
     * when the view is destroyed.
     */
    private val loginViewModel: LoginViewModel by viewModel()
    private val appState: AppState by inject()
    private val prefsHelper: PrefsHelper by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(no.brareren.broadcast.R.layout.login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btLogin).setOnClickListener {
            doLogin()
        }

        // The toast shows the throwable's message, or its toString when the message is null; a
        // null from getContentIfNotHandled skips the toast.
        loginViewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.run {
                Toast.makeText(context, message ?: toString(), Toast.LENGTH_SHORT).show()
            }
        })

        loginViewModel.userLiveData.observe(viewLifecycleOwner, Observer {
            // When getContentIfNotHandled gives null, nothing is saved and no navigation happens.
            val user = it.getContentIfNotHandled() ?: return@Observer

            // The username is read back from the field, not from the user object; MainActivity
            // later restores the user from USER_JSON to skip this screen on the next launch.
            prefsHelper.setString(AppConstants.LAST_LOGIN, requireView().findViewById<EditText>(R.id.etUsername).text.toString())
            prefsHelper.setObject(AppConstants.USER_JSON, user)
            appState.setUser(user)

            // Navigation comes before hiding the keyboard, and only after the user is stored, so
            // the events list can already read it from AppState.
            findNavController().navigate(LoginFragmentDirections.actionLoginFragmentToEventsListFragment())
            hideSoftKeyboard()
        })

        // Prefills the username saved by the last successful login.
        if (prefsHelper.contains(AppConstants.LAST_LOGIN)) {
            requireView().findViewById<EditText>(R.id.etUsername).setText(prefsHelper.getString(AppConstants.LAST_LOGIN, ""))
        }

        // One watcher is shared by both fields, so typing in either one clears the errors on both.
        requireView().findViewById<EditText>(R.id.etUsername).addTextChangedListener(resetError)
        requireView().findViewById<EditText>(R.id.etPassword).addTextChangedListener(resetError)
    }

    /**
     * Both fields are checked before returning, so two empty fields show two errors at once. For
     * example, an empty username with a filled password marks only lUsername and sends no request.
     */
    private fun doLogin() {
        var hasError = false
        requireView().findViewById<EditText>(R.id.etUsername).run {
            if (text.isNullOrEmpty()) {
                hasError = true
                requireView().findViewById<TextInputLayout>(R.id.lUsername).error = getString(no.brareren.broadcast.R.string.field_require)
            }

            requireView().findViewById<EditText>(R.id.etPassword).run {
                if (text.isNullOrEmpty()) {
                    hasError = true
                    requireView().findViewById<TextInputLayout>(R.id.lPassword).error = getString(no.brareren.broadcast.R.string.field_require)
                }
            }

            if (hasError) return

            // Here this is the username EditText, because the nested password run block has
            // already ended.
            loginViewModel.doLogin(this.text.toString(), requireView().findViewById<EditText>(R.id.etPassword).text.toString())
        }
    }

    /**
     * Clears the errors in beforeTextChanged, so they vanish as soon as an edit starts; the other
     * two callbacks are left empty.
     */
    private val resetError = object :TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            requireView().findViewById<TextInputLayout>(R.id.lUsername).error = null
            requireView().findViewById<TextInputLayout>(R.id.lPassword).error = null
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //no impl
        }

        override fun afterTextChanged(s: Editable?) {
            //no impl
        }
    }

}
