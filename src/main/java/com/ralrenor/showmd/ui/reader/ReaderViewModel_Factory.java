/*
 * Builds ReaderViewModel instances for Dagger. Each of the six Provider fields supplies one
 * constructor argument. get() asks every provider for a value on each call and passes them to
 * newInstance. create only wraps the providers, and newInstance is the one place that calls the
 * ReaderViewModel constructor, so code that already holds the dependencies can build the model the
 * same way.
 */
package com.ralrenor.showmd.ui.reader;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.ralrenor.showmd.data.local.RecentFilesDataStore;
import com.ralrenor.showmd.data.repository.FileRepository;
import com.ralrenor.showmd.domain.usecase.LoadFileContentUseCase;
import com.ralrenor.showmd.domain.usecase.ParseTocUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReaderViewModel_Factory implements Factory<ReaderViewModel> {
  /**
   * Each provider feeds one constructor argument, and the fields are listed in the order the
   * constructor takes them.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<LoadFileContentUseCase> loadFileContentUseCaseProvider;

  private final Provider<ParseTocUseCase> parseTocUseCaseProvider;

  private final Provider<RecentFilesDataStore> recentFilesDataStoreProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<Application> applicationProvider;

  /**
   * Private, so instances come only through create; the providers are stored exactly as given,
   * with no checks.
   */
  private ReaderViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<LoadFileContentUseCase> loadFileContentUseCaseProvider,
      Provider<ParseTocUseCase> parseTocUseCaseProvider,
      Provider<RecentFilesDataStore> recentFilesDataStoreProvider,
      Provider<FileRepository> fileRepositoryProvider, Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.loadFileContentUseCaseProvider = loadFileContentUseCaseProvider;
    this.parseTocUseCaseProvider = parseTocUseCaseProvider;
    this.recentFilesDataStoreProvider = recentFilesDataStoreProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ReaderViewModel get() {
    // Every provider is asked again on each get(), so whether the model receives shared or new
    // dependencies depends on how each provider is scoped.
    return newInstance(savedStateHandleProvider.get(), loadFileContentUseCaseProvider.get(), parseTocUseCaseProvider.get(), recentFilesDataStoreProvider.get(), fileRepositoryProvider.get(), applicationProvider.get());
  }

  public static ReaderViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<LoadFileContentUseCase> loadFileContentUseCaseProvider,
      Provider<ParseTocUseCase> parseTocUseCaseProvider,
      Provider<RecentFilesDataStore> recentFilesDataStoreProvider,
      Provider<FileRepository> fileRepositoryProvider, Provider<Application> applicationProvider) {
    return new ReaderViewModel_Factory(savedStateHandleProvider, loadFileContentUseCaseProvider, parseTocUseCaseProvider, recentFilesDataStoreProvider, fileRepositoryProvider, applicationProvider);
  }

  public static ReaderViewModel newInstance(SavedStateHandle savedStateHandle,
      LoadFileContentUseCase loadFileContentUseCase, ParseTocUseCase parseTocUseCase,
      RecentFilesDataStore recentFilesDataStore, FileRepository fileRepository,
      Application application) {
    // The argument order must match ReaderViewModel's constructor, so changing that constructor
    // means updating this method, get() and create together.
    return new ReaderViewModel(savedStateHandle, loadFileContentUseCase, parseTocUseCase, recentFilesDataStore, fileRepository, application);
  }
}
