/*
 * Registers ReaderViewModel with Hilt under its class key through two map entries. BindsModule
 * puts the model itself into the ViewModel map, and KeyModule puts a true value under the same key
 * to mark it present.
 */
package com.ralrenor.showmd.ui.reader;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReaderViewModel_HiltModules {
  private ReaderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReaderViewModel.class)
    public abstract ViewModel binds(ReaderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReaderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
