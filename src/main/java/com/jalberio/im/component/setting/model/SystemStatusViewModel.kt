/*
 * Gives the settings screen system status, diagnosis text, server time, system version and remote
 * app version as LiveData. Two streams come from repository LiveData through switchMap into
 * liveData builders that emit on the main thread. Three on-demand fetchers launch in
 * viewModelScope on IO, call the repository, then switch to Main to set a backing MutableLiveData.
 * Each path checks AppStatusManager.isProcessKilled before publishing, and failures are printed
 * and logged rather than rethrown.
 */
package com.jalberio.im.component.setting.model

import logging.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SystemStatusViewModel : ViewModel() {

	private val _systemData = MutableLiveData<SystemStatusData>()
	/**
	 * Built when the ViewModel is constructed. Each new repository value replaces the inner
	 * liveData block, so only the latest status is emitted.
	 */
	val systemData: LiveData<SystemStatusData> = getSystemStatusData()
	private val _diagnosis = MutableLiveData<String>()
	val diagnosis: LiveData<String> = _diagnosis
	private val _instantTime = MutableLiveData<String>()
	private var instantTime: LiveData<String> = getTimeFromDeso()

	private val _version = MutableLiveData<String>()
	/**
	 * Observers can read this, but only this class can reassign it, via the private setter.
	 */
	var version: LiveData<String> = _version
		private set
	private val _remoteAppVersion = MutableLiveData<RemoteAppVersion>()
	var remoteAppVersion: LiveData<RemoteAppVersion> = _remoteAppVersion
		private set

	// Re-emits each fetched status on the main thread
	private fun getSystemStatusData() = SettingRepository.fetchSystemStatus().switchMap {
		liveData<SystemStatusData> {
			withContext(Dispatchers.Main) {
				// When the process is flagged as killed, the block returns without emitting, so
				// observers keep the previous value.
				if (AppStatusManager.isProcessKilled()) return@withContext
				try {
					emit(it)
				} catch (e: Exception) {
					e.printStackTrace()
					Logger.error(e.message ?: "")
				}
			}
		}
	}

	// Formats each fetched server time on the main thread
	private fun getTimeFromDeso() = SettingRepository.fetchSystemCurrentTime().switchMap {
		liveData<String> {
			withContext(Dispatchers.Main) {
				if (AppStatusManager.isProcessKilled()) return@withContext
				try {
					// Date(it) reads the fetched value as epoch milliseconds before formatting it
					// with the STRING_WHOLE_1 template.
					emit(DateFormatter.format(Date(it), DateFormatter.Template.STRING_WHOLE_1))
				} catch (e: Exception) {
					e.printStackTrace()
					Logger.error(e.message ?: "")
				}
			}
		}
	}

	fun fetchRemoteAppVersion(){
		// When the app is invalid, no coroutine is started at all. isProcessKilled is checked
		// again inside because state can change before the IO work runs.
		if (AppStatusManager.isAppInvalid()) return
		viewModelScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			try {
				val data = SettingRepository.fetchRemoteAppVersion()
				// LiveData.setValue must run on the main thread, hence the switch back from IO.
				withContext(Dispatchers.Main){
					if (AppStatusManager.isProcessKilled()) return@withContext
					try {
						_remoteAppVersion.value = data
					} catch (e: Exception) {
						e.printStackTrace()
						Logger.error(e.message ?: "")
					}
				}
			} catch (e: Exception) {
				// A repository failure lands here, so nothing is set and the old value stays.
				e.printStackTrace()
				Logger.error(e.message ?: "")
			}
		}
	}
	fun getDesoVersion(){
		if (AppStatusManager.isAppInvalid()) return
		viewModelScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			try {
				val data = SettingRepository.fetchSystemDesoVersion()
				withContext(Dispatchers.Main){
					if (AppStatusManager.isProcessKilled()) return@withContext
					try {
						_version.value =data
					} catch (e: Exception) {
						e.printStackTrace()
						Logger.error(e.message ?: "")
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(e.message ?: "")
			}
		}
	}

	/**
	 * Same IO-fetch-then-main-set pattern as the two fetchers above, publishing into diagnosis.
	 */
	fun getDiagnosisContent() {
		if (AppStatusManager.isAppInvalid()) return
		viewModelScope.launch(Dispatchers.IO) {
			if (AppStatusManager.isProcessKilled()) return@launch
			try {
				val data = SettingRepository.fetchDiagnosis()
				withContext(Dispatchers.Main){
					if (AppStatusManager.isProcessKilled()) return@withContext
					try {
						_diagnosis.value = data
					} catch (e: Exception) {
						e.printStackTrace()
						Logger.error(e.message ?: "")
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(e.message ?: "")
			}
		}
	}
}
