/*
 * Sets up AppGraph at process start, then binds its session to AuthState, which needs init to have
 * run first.
 */
package com.example.workbench

import android.app.Application
import com.example.workbench.core.AppGraph
import com.example.workbench.feature.auth.AuthState

class WorkbenchApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGraph.init(this)
        // Bridge session changes to AuthState.
        AuthState.bind(AppGraph.session)
    }
}
