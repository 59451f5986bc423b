/*
 * Builds FileBrowserViewModel objects from four dependencies: a Context, a SavedStateHandle, a
 * ListDirectoryUseCase and a PreferencesRepository. create() only records the providers, and get()
 * resolves each of them in constructor argument order before delegating to newInstance, which
 * calls the constructor. Because nothing is cached here, each get() produces a new view model
 * wired to whatever each provider returns at that moment.
 */
package com.ralrenor.showmd.ui.browser;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.ralrenor.showmd.data.repository.PreferencesRepository;
import com.ralrenor.showmd.domain.usecase.ListDirectoryUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FileBrowserViewModel_Factory implements Factory<FileBrowserViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * The handle is not captured when create() runs; each get() asks this provider again, so every
   * view model receives the handle that is current when it is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ListDirectoryUseCase> listDirectoryUseCaseProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private FileBrowserViewModel_Factory(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ListDirectoryUseCase> listDirectoryUseCaseProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.listDirectoryUseCaseProvider = listDirectoryUseCaseProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public FileBrowserViewModel get() {
    // Java evaluates these arguments left to right, so if an earlier provider throws, the later
    // providers are never asked and no view model is built.
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), listDirectoryUseCaseProvider.get(), preferencesRepositoryProvider.get());
  }

  public static FileBrowserViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ListDirectoryUseCase> listDirectoryUseCaseProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    return new FileBrowserViewModel_Factory(contextProvider, savedStateHandleProvider, listDirectoryUseCaseProvider, preferencesRepositoryProvider);
  }

  public static FileBrowserViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      ListDirectoryUseCase listDirectoryUseCase, PreferencesRepository preferencesRepository) {
    return new FileBrowserViewModel(context, savedStateHandle, listDirectoryUseCase, preferencesRepository);
  }
}
