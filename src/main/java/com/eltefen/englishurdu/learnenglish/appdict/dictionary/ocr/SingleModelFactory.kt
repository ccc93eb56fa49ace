package com.eltefen.englishurdu.learnenglish.appdict.dictionary.ocr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the one view model class it is given, with the given function.
 */
class SingleModelFactory<M : ViewModel>(
        private val modelClass: Class<M>,
        private val creator: () -> M
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(this.modelClass)) {
            return creator() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
