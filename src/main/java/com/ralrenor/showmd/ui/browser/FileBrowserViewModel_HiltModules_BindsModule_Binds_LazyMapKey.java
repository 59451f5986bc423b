/*
 * Holds FileBrowserViewModel's fully qualified name, which serves as the lazy key for the
 * ViewModel map entry.
 */
package com.ralrenor.showmd.ui.browser;

public final class FileBrowserViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.showmd.ui.browser.FileBrowserViewModel";

  static FileBrowserViewModel keepFieldType;
}
