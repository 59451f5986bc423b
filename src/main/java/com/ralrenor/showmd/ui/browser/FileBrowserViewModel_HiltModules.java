/*
 * Registers FileBrowserViewModel in two class-keyed Dagger map multibindings: BindsModule maps the
 * key to the view model as a ViewModel, and KeyModule maps the same key to true.
 */
package com.ralrenor.showmd.ui.browser;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FileBrowserViewModel_HiltModules {
  private FileBrowserViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FileBrowserViewModel.class)
    public abstract ViewModel binds(FileBrowserViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FileBrowserViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
