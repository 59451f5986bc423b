/*
 * Builds RecentFilesDataStore objects for the dependency graph. Each get() asks the stored
 * provider for a Context and passes it to the constructor, so nothing is cached and every call
 * yields a new store.
 */
package com.ralrenor.showmd.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecentFilesDataStore_Factory implements Factory<RecentFilesDataStore> {
  private final Provider<Context> contextProvider;

  private RecentFilesDataStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentFilesDataStore get() {
    // The Context is resolved on each call rather than when create() runs, so the factory can
    // exist before the Context is available.
    return newInstance(contextProvider.get());
  }

  public static RecentFilesDataStore_Factory create(Provider<Context> contextProvider) {
    return new RecentFilesDataStore_Factory(contextProvider);
  }

  public static RecentFilesDataStore newInstance(Context context) {
    return new RecentFilesDataStore(context);
  }
}
