/*
 * Builds the two supported ViewModels with one shared StreamRepository when a ViewModelProvider
 * asks for them. Each branch is checked in order with isAssignableFrom, so a request for a
 * supertype gets the first class that fits; asking for ViewModel itself returns a
 * StreamCatViewModel. Any other class throws IllegalArgumentException.
 */
package com.zenvizo.xtreamproiptv.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenvizo.xtreamproiptv.repository.StreamRepository
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel

/**
 * Supplies the shared StreamRepository to the ViewModels it can build.
 */
class ViewModelFactory constructor(private val repository: StreamRepository) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * The casts are unchecked, but each branch only runs once isAssignableFrom shows the built
     * instance fits T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(StreamCatViewModel::class.java) ->
                StreamCatViewModel(repository) as T

            modelClass.isAssignableFrom(ImportViewModel::class.java) ->
                ImportViewModel(repository) as T

            else ->
                throw IllegalArgumentException("ViewModelClass not found")
        }

    }
}
