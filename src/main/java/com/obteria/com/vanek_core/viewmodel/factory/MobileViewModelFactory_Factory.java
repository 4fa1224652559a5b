/*
 * Builds MobileViewModelFactory from Dagger Provider objects for its 22 dependencies. The
 * constructor and the static create() only store the providers, so no dependency is resolved until
 * get() is called. get() then resolves each provider in the order of the target constructor's
 * parameters and passes the results to that constructor. The static newInstance() skips the
 * providers and takes the dependencies directly.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.contract.ContractRepository;
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager;
import com.obteria.com.vanek_core.model.images.ImagesRepository;
import com.obteria.com.vanek_core.model.messages.MessagesRepository;
import com.obteria.com.vanek_core.model.movie.MovieRepository;
import com.obteria.com.vanek_core.model.program.ProgramRepository;
import com.obteria.com.vanek_core.model.provider.ProviderRepository;
import com.obteria.com.vanek_core.model.recording.RecordingRepository;
import com.obteria.com.vanek_core.model.remote.RemoteRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.search.SearchRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.user.UserRepository;
import com.obteria.com.vanek_core.model.util.UtilRepository;
import com.obteria.com.vanek_core.player.download.VodDownloadManager;
import com.obteria.com.vanek_core.utils.ChromeCastPlayer;
import com.obteria.com.vanek_core.utils.StbPlayer;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.all.UIManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements dagger.internal.Factory, so it can be used wherever a Provider of
 * MobileViewModelFactory is expected.
 */
public final class MobileViewModelFactory_Factory implements Factory<MobileViewModelFactory> {
  /**
   * Each field holds a Provider rather than the dependency itself, which delays resolving that
   * dependency until get() runs.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<MovieRepository> movieRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<StreamingManager> streamingManagerProvider;

  private final Provider<Gt12AdManager> adManagerProvider;

  private final Provider<UIManager> uiManagerProvider;

  private final Provider<ChromeCastPlayer> chromeCastPlayerProvider;

  /**
   * Sits after the ChromeCastPlayer provider, in the order of the MobileViewModelFactory
   * constructor parameters rather than that class's field order.
   */
  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<StbPlayer> stbPlayerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  private final Provider<ImagesRepository> imagesRepositoryProvider;

  private final Provider<MessagesRepository> messagesRepositoryProvider;

  private final Provider<UtilRepository> utilRepositoryProvider;

  private final Provider<ContractRepository> contractRepositoryProvider;

  private final Provider<VodDownloadManager> vodDownloadManagerProvider;

  /**
   * Only stores the providers and calls none of them, so building this object has no side effects
   * on the dependencies.
   */
  public MobileViewModelFactory_Factory(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider,
      Provider<Gt12AdManager> adManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider, Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<ContractRepository> contractRepositoryProvider,
      Provider<VodDownloadManager> vodDownloadManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.streamingManagerProvider = streamingManagerProvider;
    this.adManagerProvider = adManagerProvider;
    this.uiManagerProvider = uiManagerProvider;
    this.chromeCastPlayerProvider = chromeCastPlayerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.stbPlayerProvider = stbPlayerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.imagesRepositoryProvider = imagesRepositoryProvider;
    this.messagesRepositoryProvider = messagesRepositoryProvider;
    this.utilRepositoryProvider = utilRepositoryProvider;
    this.contractRepositoryProvider = contractRepositoryProvider;
    this.vodDownloadManagerProvider = vodDownloadManagerProvider;
  }

  /**
   * Each call resolves all 22 providers and constructs a new MobileViewModelFactory. That in turn
   * builds a new PlayerViewModel and RemoteViewModel, so two calls give two factories with
   * separate shared view models.
   */
  @Override
  public MobileViewModelFactory get() {
    // Arguments are passed by position. Every parameter has a different type, so a misplaced
    // argument would fail to compile rather than inject the wrong object.
    return new MobileViewModelFactory(
        applicationProvider.get(),
        rightsRepositoryProvider.get(),
        channelDataRepositoryProvider.get(),
        userRepositoryProvider.get(),
        programRepositoryProvider.get(),
        searchRepositoryProvider.get(),
        recordingRepositoryProvider.get(),
        movieRepositoryProvider.get(),
        providerRepositoryProvider.get(),
        streamingManagerProvider.get(),
        adManagerProvider.get(),
        uiManagerProvider.get(),
        chromeCastPlayerProvider.get(),
        remoteRepositoryProvider.get(),
        stbPlayerProvider.get(),
        settingsRepositoryProvider.get(),
        parentalControlManagerProvider.get(),
        imagesRepositoryProvider.get(),
        messagesRepositoryProvider.get(),
        utilRepositoryProvider.get(),
        contractRepositoryProvider.get(),
        vodDownloadManagerProvider.get());
  }

  /**
   * Static entry point that wraps the 22 providers in a new instance without resolving any of
   * them.
   */
  public static MobileViewModelFactory_Factory create(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider,
      Provider<Gt12AdManager> adManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider, Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<ContractRepository> contractRepositoryProvider,
      Provider<VodDownloadManager> vodDownloadManagerProvider) {
    // Hands the providers to the constructor in the same order as the parameters, which is also
    // the order that get() later resolves them in.
    return new MobileViewModelFactory_Factory(
        applicationProvider,
        rightsRepositoryProvider,
        channelDataRepositoryProvider,
        userRepositoryProvider,
        programRepositoryProvider,
        searchRepositoryProvider,
        recordingRepositoryProvider,
        movieRepositoryProvider,
        providerRepositoryProvider,
        streamingManagerProvider,
        adManagerProvider,
        uiManagerProvider,
        chromeCastPlayerProvider,
        remoteRepositoryProvider,
        stbPlayerProvider,
        settingsRepositoryProvider,
        parentalControlManagerProvider,
        imagesRepositoryProvider,
        messagesRepositoryProvider,
        utilRepositoryProvider,
        contractRepositoryProvider,
        vodDownloadManagerProvider);
  }

  /**
   * Builds the factory directly from ready instances, with no provider lookups. The arguments
   * follow the same positional order as the MobileViewModelFactory constructor.
   */
  public static MobileViewModelFactory newInstance(Application application,
      RightsRepository rightsRepository, ChannelDataRepository channelDataRepository,
      UserRepository userRepository, ProgramRepository programRepository,
      SearchRepository searchRepository, RecordingRepository recordingRepository,
      MovieRepository movieRepository, ProviderRepository providerRepository,
      StreamingManager streamingManager, Gt12AdManager adManager, UIManager uiManager,
      ChromeCastPlayer chromeCastPlayer, RemoteRepository remoteRepository, StbPlayer stbPlayer,
      SettingsRepository settingsRepository, ParentalControlManager parentalControlManager,
      ImagesRepository imagesRepository, MessagesRepository messagesRepository,
      UtilRepository utilRepository, ContractRepository contractRepository,
      VodDownloadManager vodDownloadManager) {
    // Each call gives a new factory with its own PlayerViewModel and RemoteViewModel, just as
    // get() does.
    return new MobileViewModelFactory(
        application,
        rightsRepository,
        channelDataRepository,
        userRepository,
        programRepository,
        searchRepository,
        recordingRepository,
        movieRepository,
        providerRepository,
        streamingManager,
        adManager,
        uiManager,
        chromeCastPlayer,
        remoteRepository,
        stbPlayer,
        settingsRepository,
        parentalControlManager,
        imagesRepository,
        messagesRepository,
        utilRepository,
        contractRepository,
        vodDownloadManager);
  }
}
