/*
 * Flips the drawer between open and closed, suspending until the animation finishes.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.material3.DrawerState

/** 目录抽屉开关 */
internal suspend fun toggleDrawer(drawerState: DrawerState) {
    if (drawerState.isOpen) {
        drawerState.close()
    } else {
        drawerState.open()
    }
}
