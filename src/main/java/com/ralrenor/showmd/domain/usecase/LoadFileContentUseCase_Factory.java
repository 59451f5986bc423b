/*
 * Creates LoadFileContentUseCase objects from a Context and a FileRepository. create() stores the
 * two providers without calling them, and each get() resolves both in constructor order and passes
 * them to newInstance. The factory never caches, so each call returns a fresh use case.
 */
package com.ralrenor.showmd.domain.usecase;

import android.content.Context;

import com.ralrenor.showmd.data.repository.FileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoadFileContentUseCase_Factory implements Factory<LoadFileContentUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private LoadFileContentUseCase_Factory(Provider<Context> contextProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  @Override
  public LoadFileContentUseCase get() {
    // newInstance is public and static, so the same construction can also run with ready-made
    // arguments and no providers, for example when both dependencies are already held.
    return newInstance(contextProvider.get(), fileRepositoryProvider.get());
  }

  public static LoadFileContentUseCase_Factory create(Provider<Context> contextProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    return new LoadFileContentUseCase_Factory(contextProvider, fileRepositoryProvider);
  }

  public static LoadFileContentUseCase newInstance(Context context,
      FileRepository fileRepository) {
    return new LoadFileContentUseCase(context, fileRepository);
  }
}
