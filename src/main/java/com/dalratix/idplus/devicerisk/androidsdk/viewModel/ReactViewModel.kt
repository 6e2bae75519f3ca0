/*
 * Holds a ReactModel in LiveData so observers can read it through isReact.
 */
package com.dalratix.idplus.devicerisk.androidsdk.viewModel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalratix.idplus.devicerisk.androidsdk.model.ReactModel

class ReactViewModel(application: Application) : AndroidViewModel(application) {

    val mData = MutableLiveData<ReactModel>()

    val isReact: LiveData<ReactModel>
        get() = mData

    fun setIsReact(data: ReactModel) {
        // postValue delivers on the main thread; if several posts arrive before delivery, only the
        // last reaches observers.
        mData.postValue(data)
    }
}
