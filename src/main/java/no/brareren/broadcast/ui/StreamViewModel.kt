/*
 * Fetches two metrics for a channel on the IO dispatcher and publishes them, or any failure, as
 * events that observers read through read-only LiveData.
 */
package no.brareren.broadcast.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import no.brareren.broadcast.core.LiveDataEvent
import no.brareren.broadcast.models.Metric
import no.brareren.broadcast.network.NetworkApi

class StreamViewModel(private val networkApi: NetworkApi) : ViewModel() {
    //region LiveData
    private val _errorLiveData = MutableLiveData<LiveDataEvent<Throwable>>()
    val errorLiveData: LiveData<LiveDataEvent<Throwable>>
        get() = _errorLiveData

    /**
     * first holds the NetworkIn metric and second the InputVideoFrameRate metric; either may be
     * null.
     */
    private val _metricsLiveData = MutableLiveData<LiveDataEvent<Pair<Metric?, Metric?>>>()
    val metricsLiveData: LiveData<LiveDataEvent<Pair<Metric?, Metric?>>>
        get() = _metricsLiveData
    //endregion

    //region Getters
    fun getMetrics(channelId:String) {
        // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared;
        // postValue is used because this code is off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val networkMetric = networkApi.getMetricsData(channelId, "NetworkIn")
                // The two calls run one after the other; if the first throws, the second is
                // skipped and only an error event is posted.
                val frameRateMetric = networkApi.getMetricsData(channelId, "InputVideoFrameRate")
                _metricsLiveData.postValue(LiveDataEvent(Pair(networkMetric, frameRateMetric)))
            } catch (ex: Exception) {
                _errorLiveData.postValue(LiveDataEvent(ex))
            }
        }
    }
    //endregion
}
