/*
 * Supplies RecentFilesDataStore by calling the AppModule singleton's provider method rather than
 * the store's constructor. get() resolves a Context from the stored provider on every call and
 * passes it through, so the module method decides what is returned.
 */
package com.ralrenor.showmd.di;

import android.content.Context;

import com.ralrenor.showmd.data.local.RecentFilesDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideRecentFilesDataStoreFactory implements Factory<RecentFilesDataStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideRecentFilesDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentFilesDataStore get() {
    return provideRecentFilesDataStore(contextProvider.get());
  }

  public static AppModule_ProvideRecentFilesDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideRecentFilesDataStoreFactory(contextProvider);
  }

  public static RecentFilesDataStore provideRecentFilesDataStore(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so dependents fail when
    // they are created instead of receiving a null store.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecentFilesDataStore(context));
  }
}
