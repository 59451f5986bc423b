/*
 * Holds ReaderViewModel's class name as a string for the @LazyClassKey entry on BindsModule.binds.
 */
package com.ralrenor.showmd.ui.reader;

public final class ReaderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReaderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ralrenor.showmd.ui.reader.ReaderViewModel";
}
