package com.ralrenor.showmd.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * A top-level delegate keeps one DataStore per process for "settings".
 */
private val Context.preferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
