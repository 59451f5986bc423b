/*
 * Builds HomeViewModel objects from a Context and a RecentFilesDataStore. create() keeps the two
 * providers, and each get() resolves both and calls the constructor through newInstance, which
 * gives a fresh view model per call.
 */
package com.ralrenor.showmd.ui.home;

import android.content.Context;

import com.ralrenor.showmd.data.local.RecentFilesDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<RecentFilesDataStore> recentFilesDataStoreProvider;

  private HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<RecentFilesDataStore> recentFilesDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.recentFilesDataStoreProvider = recentFilesDataStoreProvider;
  }

  @Override
  public HomeViewModel get() {
    // Whether two view models share one store depends on the scope of the store's provider, not on
    // this factory, which never caches what it gets.
    return newInstance(contextProvider.get(), recentFilesDataStoreProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<RecentFilesDataStore> recentFilesDataStoreProvider) {
    return new HomeViewModel_Factory(contextProvider, recentFilesDataStoreProvider);
  }

  public static HomeViewModel newInstance(Context context, RecentFilesDataStore recentFilesDataStore) {
    return new HomeViewModel(context, recentFilesDataStore);
  }
}
