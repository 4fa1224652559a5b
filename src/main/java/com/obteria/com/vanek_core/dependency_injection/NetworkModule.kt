/*
 * Builds the network stack as a chain: the OkHttpClient carries CustomInterceptor, the Retrofit
 * uses that client, and each service interface is a proxy created from that one Retrofit. So every
 * service shares the interceptor's domain and Authorization header. Every provider here is
 * @Singleton, so each object is built once per component. provideTvViewModelFactory gathers
 * repositories, managers and players that Dagger builds elsewhere and passes them on to one
 * factory.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.app.Application
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.infrastructure.ProgramService
import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RecordingService
import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UserService
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.player.download.VodDownloadManager
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.TvViewModelFactory
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

/**
 * The backend's client: one Retrofit whose placeholder base URL CustomInterceptor replaces with
 * the domain of the login.
 */
@Module
class NetworkModule(private val app: Application) {

    /**
     * Added with addInterceptor, so the interceptor rewrites each call's URL and header before
     * OkHttp connects. A call gets 15 seconds to connect and 30 seconds per read; a timeout fails
     * the call's Single with an IOException.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(interceptor: CustomInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /** Plain strings first, JSON for the rest. */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(
                JacksonConverterFactory.create(
                    jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each service below is a proxy that Retrofit builds from the interface's annotations. A call
     * made before setInterceptor has set a domain leaves the request unchanged, so it goes to the
     * placeholder host.
     */
    @Provides
    @Singleton
    fun provideStreamingService(retrofit: Retrofit): StreamingService = retrofit.create(StreamingService::class.java)

    @Provides
    @Singleton
    fun provideMovieService(retrofit: Retrofit): MovieService = retrofit.create(MovieService::class.java)

    @Provides
    @Singleton
    fun provideChannelService(retrofit: Retrofit): ChannelService = retrofit.create(ChannelService::class.java)

    @Provides
    @Singleton
    fun provideUtilService(retrofit: Retrofit): UtilService = retrofit.create(UtilService::class.java)

    /**
     * The login calls also pass through the interceptor. They carry no Authorization header until
     * setAuthentication has run, unless the request sets that header itself.
     */
    @Provides
    @Singleton
    fun provideUserService(retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

    @Provides
    @Singleton
    fun provideProgramService(retrofit: Retrofit): ProgramService = retrofit.create(ProgramService::class.java)

    @Provides
    @Singleton
    fun provideRecordingService(retrofit: Retrofit): RecordingService = retrofit.create(RecordingService::class.java)

    @Provides
    @Singleton
    fun provideProviderService(retrofit: Retrofit): ProviderService = retrofit.create(ProviderService::class.java)

    @Provides
    @Singleton
    fun provideRightsService(retrofit: Retrofit): RightsService = retrofit.create(RightsService::class.java)

    @Provides
    @Singleton
    fun provideSearchService(retrofit: Retrofit): SearchService = retrofit.create(SearchService::class.java)

    @Provides
    @Singleton
    fun provideRemoteService(retrofit: Retrofit): RemoteService = retrofit.create(RemoteService::class.java)

    /**
     * Dagger supplies all twenty dependencies. They are passed to TvViewModelFactory by position,
     * so their order must match its constructor. internal keeps the method visible only within
     * this Kotlin module.
     */
    @Provides
    @Singleton
    internal fun provideTvViewModelFactory(
        rightsRepo: RightsRepository,
        channelDataRepo: ChannelDataRepository,
        userRepository: UserRepository,
        programRepository: ProgramRepository,
        searchRepo: SearchRepository,
        recordingRepo: RecordingRepository,
        movieRepository: MovieRepository,
        providerRepository: ProviderRepository,
        remoteRepository: RemoteRepository,
        streamingManager: StreamingManager,
        adManager: Gt12AdManager,
        uiManager: UIManager,
        chromeCastPlayer: ChromeCastPlayer,
        stbPlayer: StbPlayer,
        settingsRepository: SettingsRepository,
        parentalControlManager: ParentalControlManager,
        utilRepository: UtilRepository,
        messagesRepository: MessagesRepository,
        imagesRepository: ImagesRepository,
        vodDownloadManager: VodDownloadManager
    ): TvViewModelFactory = TvViewModelFactory(
        rightsRepo, channelDataRepo, userRepository, programRepository, searchRepo, recordingRepo,
        movieRepository, providerRepository, remoteRepository, streamingManager, adManager, uiManager,
        chromeCastPlayer, stbPlayer, settingsRepository, parentalControlManager, utilRepository,
        messagesRepository, imagesRepository, vodDownloadManager
    )

    companion object {
        /** CustomInterceptor puts the domain of the login in its place. */
        const val PLACEHOLDER_BASE_URL = "http://localhost/"
    }
}
