package com.zenvizo.xtreamproiptv.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.repository.StreamRepository
import com.zenvizo.xtreamproiptv.utils.AppCoroutineScope
import com.zenvizo.xtreamproiptv.utils.epg.XmlEpgParser

class ImportViewModel(private val repository: StreamRepository) : ViewModel() {
    val importComplete = MutableLiveData<Boolean>()
    val epgLoaded = MutableLiveData<Boolean>()

    fun handleEpg() {
        AppCoroutineScope.io {
            // The stored EPG is emptied before the fetch starts, and every later step waits for it
            // to finish.
            repository.clearCache()

            val epg = XmlEpgParser()
            epg.fetchEpg()
            val programs = epg.getProgrammes()
            // epgLoaded is posted before the programmes are saved, so observers can see it while
            // the database write is still running.
            epgLoaded.postValue(true) // ✅ EPG loaded successfully
            repository.saveEpgPrograms(programs)
            UserSession.INSTANCE.setEpgApiStatus(true)
            importComplete.postValue(true)
        }
    }
}
