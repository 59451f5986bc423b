/*
 * Produces ParseTocUseCase objects, which need no dependencies; create() always returns one shared
 * factory held in a lazily initialized holder, while each get() still builds a new use case.
 */
package com.ralrenor.showmd.domain.usecase;

import dagger.internal.Factory;

public final class ParseTocUseCase_Factory implements Factory<ParseTocUseCase> {
  @Override
  public ParseTocUseCase get() {
    return newInstance();
  }

  public static ParseTocUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ParseTocUseCase newInstance() {
    return new ParseTocUseCase();
  }

  private static final class InstanceHolder {
    static final ParseTocUseCase_Factory INSTANCE = new ParseTocUseCase_Factory();
  }
}
