@file:JvmName("ServerConfigKt")

package com.example.workbench.core.store

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.serverDataStore by preferencesDataStore(name = "wb_servers")
