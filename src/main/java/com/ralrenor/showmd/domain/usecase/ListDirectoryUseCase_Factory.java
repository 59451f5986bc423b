/*
 * Creates ListDirectoryUseCase objects from a Context and a FileRepository. create() keeps only
 * the two providers; get() resolves them in the constructor's argument order and hands them to
 * newInstance, so each call yields a new use case.
 */
package com.ralrenor.showmd.domain.usecase;

import android.content.Context;

import com.ralrenor.showmd.data.repository.FileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListDirectoryUseCase_Factory implements Factory<ListDirectoryUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private ListDirectoryUseCase_Factory(Provider<Context> contextProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  @Override
  public ListDirectoryUseCase get() {
    // The providers are queried only here, so building the factory touches neither the Context nor
    // the repository, and whether the repository is shared depends on its own provider's scope.
    return newInstance(contextProvider.get(), fileRepositoryProvider.get());
  }

  public static ListDirectoryUseCase_Factory create(Provider<Context> contextProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    return new ListDirectoryUseCase_Factory(contextProvider, fileRepositoryProvider);
  }

  public static ListDirectoryUseCase newInstance(Context context, FileRepository fileRepository) {
    return new ListDirectoryUseCase(context, fileRepository);
  }
}
