/*
 * Binds SessionData as the SessionRepository for ViewModels. The binding is unscoped, so each
 * request can get a new instance unless SessionData has its own scope.
 */
package com.jalberio.im.component.voip.di

import com.jalberio.im.component.voip.domain.repository.SessionRepository
import com.jalberio.im.component.voip.session.SessionData
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@InstallIn(ViewModelComponent::class)
@Module
object DataModule {

    @Provides
    fun provideSessionRepository(
        repository: SessionData
    ): SessionRepository = repository
}
