/*
 * Holds the app-wide login status and current profile as state flows, starting as Unknown and
 * null. onLoggedIn, onLoggedOut and updateProfile write them, and bind makes a SessionStore
 * invalidation run onLoggedOut.
 */
package com.example.workbench.feature.auth

import com.example.workbench.core.store.SessionStore
import com.example.workbench.data.Profile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 全局登录态。
 */
object AuthState {

    /**
     * Unknown lasts only until the first onLoggedIn or onLoggedOut call.
     */
    sealed interface Status {
        data object Unknown : Status

        data object LoggedIn : Status

        data object LoggedOut : Status
    }

    private val _status = MutableStateFlow<Status>(Status.Unknown)
    val status: StateFlow<Status> = _status.asStateFlow()

    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    fun bind(session: SessionStore) {
        session.setOnSessionInvalidated {
            onLoggedOut()
        }
    }

    fun onLoggedIn(p: Profile) {
        // The profile is set before the status, so an observer that sees LoggedIn already finds
        // the profile.
        _profile.value = p
        _status.value = Status.LoggedIn
    }

    fun onLoggedOut() {
        _profile.value = null
        _status.value = Status.LoggedOut
    }

    fun updateProfile(p: Profile) {
        _profile.value = p
    }
}
