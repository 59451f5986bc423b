/*
 * Configures analytics when the process starts: SDK logging is on only when the app's debuggable
 * flag is set, the SDK is initialized for phone devices, and page views are collected
 * automatically.
 */
package com.ralrenor.showmd

import android.app.Application
import android.content.pm.ApplicationInfo
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ShowMdApp : Hilt_ShowMdApp() {
    override fun onCreate() {
        super.onCreate()
        UMConfigure.setLogEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "default", UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
}
