package no.brareren.broadcast.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import no.brareren.broadcast.core.LiveDataEvent
import no.brareren.broadcast.models.Event
import no.brareren.broadcast.network.NetworkApi

class EventsViewModel(private val networkApi: NetworkApi) : ViewModel() {

    private val _errorLiveData = MutableLiveData<LiveDataEvent<Throwable>>()
    val errorLiveData: LiveData<LiveDataEvent<Throwable>>
        get() = _errorLiveData

    private val _eventsLiveData = MutableLiveData<LiveDataEvent<List<Event>>>()
    val eventsLiveData: LiveData<LiveDataEvent<List<Event>>> get() = _eventsLiveData

    fun getEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val events = networkApi.getEvents()
                if (events == null) {
                    _errorLiveData.postValue(LiveDataEvent(Exception("Empty events data")))
                } else {
                    _eventsLiveData.postValue(LiveDataEvent(events))
                }
            } catch (ex: Exception) {
                _errorLiveData.postValue(LiveDataEvent(ex))
            }
        }
    }
}
