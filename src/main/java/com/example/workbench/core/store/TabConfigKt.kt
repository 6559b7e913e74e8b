/*
 * Provides the wb_tabs preferences DataStore as a Context extension for TabConfig.
 */
@file:JvmName("TabConfigKt")

package com.example.workbench.core.store

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.tabDataStore by preferencesDataStore(name = "wb_tabs")
