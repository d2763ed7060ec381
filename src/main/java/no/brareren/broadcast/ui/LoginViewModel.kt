/*
 * Runs a login request on the IO dispatcher and publishes the outcome wrapped in LiveDataEvent: a
 * User on success, or a Throwable on failure. Only read-only LiveData views are exposed, so values
 * are posted only from inside this class.
 */
package no.brareren.broadcast.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import no.brareren.broadcast.core.LiveDataEvent
import no.brareren.broadcast.models.User
import no.brareren.broadcast.network.NetworkApi

class LoginViewModel(private val networkApi: NetworkApi) : ViewModel() {

    private val _errorLiveData = MutableLiveData<LiveDataEvent<Throwable>>()
    val errorLiveData : LiveData<LiveDataEvent<Throwable>>
        get() = _errorLiveData

    private val _userLiveData = MutableLiveData<LiveDataEvent<User>>()
    val userLiveData : LiveData<LiveDataEvent<User>> get() = _userLiveData

    fun doLogin(username: String, password: String) {
        // The request is cancelled when the ViewModel is cleared. postValue is needed because
        // results arrive off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = networkApi.login(username, password)
                // A null response counts as a failure and is wrapped in an Exception with a fixed
                // message, so the fragment can toast it.
                if (response == null) {
                    _errorLiveData.postValue(LiveDataEvent(Exception("Empty user data")))
                } else {
                    _userLiveData.postValue(LiveDataEvent(response))
                }
            } catch (ex: Exception) {
                // Any Exception thrown by the request goes to the same error stream instead of
                // escaping the coroutine.
                _errorLiveData.postValue(LiveDataEvent(ex))
            }
        }
    }

}
