/*
 * Backs a feedback bottom sheet bound to one feedback id: it exposes the active tribe as live
 * data, holds the chosen attachment URI, and passes the message and optional multipart file to
 * TribeRepository along with that id. The companion factory builds the view model from its single
 * constructor argument.
 */
package be.peldania.app.ui.main.explore.feedbackbottomsheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.TribeRepository
import be.peldania.app.util.singleArgViewModelFactory

import okhttp3.MultipartBody

class FeedbackBottomSheetViewModel(val feedbackId: Int) : ViewModel() {
    val tribeLive: RealmLiveData<Tribe> = TribeRepository.getActiveTribeLive()

    private var _attachmentUri = MutableLiveData<String>()
    val attachmentUri: LiveData<String>
        get() = _attachmentUri
    fun setAttachmentUri(uri: String?) {
        // postValue lets this be called from any thread; observers get the value later on the main
        // thread.
        _attachmentUri.postValue(uri)
    }

    fun sendFeedback(message: String, file: MultipartBody.Part?, onError: (String) -> Unit, onSuccess: () -> Unit) {
        TribeRepository.sendFeedback(message, file, feedbackId, onError, onSuccess)
    }

    companion object {
        val factory = singleArgViewModelFactory(::FeedbackBottomSheetViewModel)
    }
}
