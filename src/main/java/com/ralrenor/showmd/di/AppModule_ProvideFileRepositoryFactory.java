/*
 * Supplies the FileRepository binding by calling provideFileRepository on the AppModule singleton
 * and rejecting a null result; the factory takes no inputs, so create() hands out one shared
 * factory instance.
 */
package com.ralrenor.showmd.di;

import com.ralrenor.showmd.data.repository.FileRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFileRepositoryFactory implements Factory<FileRepository> {
  @Override
  public FileRepository get() {
    return provideFileRepository();
  }

  public static AppModule_ProvideFileRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FileRepository provideFileRepository() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFileRepository());
  }

  /**
   * The nested holder class is initialized only when create() first reads INSTANCE, and JVM class
   * initialization makes that one-time setup thread-safe.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideFileRepositoryFactory INSTANCE = new AppModule_ProvideFileRepositoryFactory();
  }
}
