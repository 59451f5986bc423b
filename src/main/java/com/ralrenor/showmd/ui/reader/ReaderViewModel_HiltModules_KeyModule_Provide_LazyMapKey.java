/*
 * Holds ReaderViewModel's class name as a string for the @LazyClassKey entry on KeyModule.provide.
 */
package com.ralrenor.showmd.ui.reader;

public final class ReaderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReaderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ralrenor.showmd.ui.reader.ReaderViewModel";
}
