/*
 * Holds HomeViewModel's fully qualified name as the lazy key-map key.
 */
package com.ralrenor.showmd.ui.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.showmd.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
