/*
 * Hilt module in the singleton component that supplies one app-wide instance each of the file
 * repository, the recent-files store and the preferences repository.
 */
package com.ralrenor.showmd.di

import android.content.Context
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.data.repository.FileRepository
import com.ralrenor.showmd.data.repository.PreferencesRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * 应用级依赖注入模块
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Built with no arguments, since the use cases pass a context into each repository call.
     */
    @Provides
    @Singleton
    fun provideFileRepository(): FileRepository = FileRepository()

    /**
     * Takes the application context rather than a screen's context, matching its singleton
     * lifetime.
     */
    @Provides
    @Singleton
    fun provideRecentFilesDataStore(
        @ApplicationContext context: Context
    ): RecentFilesDataStore = RecentFilesDataStore(context)

    @Provides
    @Singleton
    fun providePreferencesRepository(
        @ApplicationContext context: Context
    ): PreferencesRepository = PreferencesRepository(context)
}
