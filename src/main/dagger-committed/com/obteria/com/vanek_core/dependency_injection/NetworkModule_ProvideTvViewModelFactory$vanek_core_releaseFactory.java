/*
 * Hands a TvViewModelFactory to Dagger's object graph by delegating to an instance method on
 * NetworkModule. The constructor or create stores one module and twenty javax.inject.Provider
 * handles and resolves none of them. When get() runs, it pulls one value from each provider in a
 * fixed order and passes them to the static helper. The helper forwards them to the module and
 * turns a null result into an exception. This class caches nothing, so every get() asks all twenty
 * providers again and calls the module method again.
 */
package com.obteria.com.vanek_core.dependency_injection;

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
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
import com.obteria.com.vanek_core.viewmodel.factory.TvViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideTvViewModelFactory$vanek_core_releaseFactory implements Factory<TvViewModelFactory> {
  /**
   * The module whose provide method builds the result; it is stored as an instance because the
   * helper calls the method on it rather than statically.
   */
  private final NetworkModule module;

  /**
   * Each provider field is read only inside get(), so building this factory creates no repository,
   * manager or player; that work is deferred to every get() call.
   */
  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<MovieRepository> movieRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  /**
   * StreamingManager_Factory below implements dagger.internal.Factory<StreamingManager>, and that
   * interface extends Provider, so an instance of it can fill this slot.
   */
  private final Provider<StreamingManager> streamingManagerProvider;

  private final Provider<Gt12AdManager> adManagerProvider;

  private final Provider<UIManager> uiManagerProvider;

  private final Provider<ChromeCastPlayer> chromeCastPlayerProvider;

  private final Provider<StbPlayer> stbPlayerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  private final Provider<UtilRepository> utilRepositoryProvider;

  private final Provider<MessagesRepository> messagesRepositoryProvider;

  private final Provider<ImagesRepository> imagesRepositoryProvider;

  private final Provider<VodDownloadManager> vodDownloadManagerProvider;

  /**
   * Parameter order must match create and the static helper, because get() passes the resolved
   * values by position; swapping two providers of different types would not compile, but the
   * positions are fixed by the module method's signature.
   */
  public NetworkModule_ProvideTvViewModelFactory$vanek_core_releaseFactory(NetworkModule module,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider,
      Provider<Gt12AdManager> adManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider,
      Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<VodDownloadManager> vodDownloadManagerProvider) {
    // Nothing is checked here; a null provider is stored as is and only fails with a
    // NullPointerException when get() calls it.
    this.module = module;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.streamingManagerProvider = streamingManagerProvider;
    this.adManagerProvider = adManagerProvider;
    this.uiManagerProvider = uiManagerProvider;
    this.chromeCastPlayerProvider = chromeCastPlayerProvider;
    this.stbPlayerProvider = stbPlayerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.utilRepositoryProvider = utilRepositoryProvider;
    this.messagesRepositoryProvider = messagesRepositoryProvider;
    this.imagesRepositoryProvider = imagesRepositoryProvider;
    this.vodDownloadManagerProvider = vodDownloadManagerProvider;
  }

  /**
   * Each call resolves all providers from scratch, so reuse or singleton behaviour depends on the
   * providers passed in and on any scoping applied around this factory, not on this class.
   */
  @Override
  public TvViewModelFactory get() {
    // Java evaluates the arguments left to right, so rights is requested first and
    // vodDownloadManager last; if any provider throws, the later providers and the module method
    // are not reached.
    return provideTvViewModelFactory$vanek_core_release(module, rightsRepositoryProvider.get(), channelDataRepositoryProvider.get(), userRepositoryProvider.get(), programRepositoryProvider.get(), searchRepositoryProvider.get(), recordingRepositoryProvider.get(), movieRepositoryProvider.get(), providerRepositoryProvider.get(), remoteRepositoryProvider.get(), streamingManagerProvider.get(), adManagerProvider.get(), uiManagerProvider.get(), chromeCastPlayerProvider.get(), stbPlayerProvider.get(), settingsRepositoryProvider.get(), parentalControlManagerProvider.get(), utilRepositoryProvider.get(), messagesRepositoryProvider.get(), imagesRepositoryProvider.get(), vodDownloadManagerProvider.get());
  }

  /**
   * Static entry point that only calls the constructor with the same twenty-one arguments in the
   * same order; it performs no validation or resolution.
   */
  public static NetworkModule_ProvideTvViewModelFactory$vanek_core_releaseFactory create(NetworkModule module,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider,
      Provider<Gt12AdManager> adManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider,
      Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<VodDownloadManager> vodDownloadManagerProvider) {
    return new NetworkModule_ProvideTvViewModelFactory$vanek_core_releaseFactory(module, rightsRepositoryProvider, channelDataRepositoryProvider, userRepositoryProvider, programRepositoryProvider, searchRepositoryProvider, recordingRepositoryProvider, movieRepositoryProvider, providerRepositoryProvider, remoteRepositoryProvider, streamingManagerProvider, adManagerProvider, uiManagerProvider, chromeCastPlayerProvider, stbPlayerProvider, settingsRepositoryProvider, parentalControlManagerProvider, utilRepositoryProvider, messagesRepositoryProvider, imagesRepositoryProvider, vodDownloadManagerProvider);
  }

  /**
   * Lets a caller that already holds concrete instances invoke the module without wrapping them in
   * providers; get() also routes through here so both paths share the null check.
   */
  public static TvViewModelFactory provideTvViewModelFactory$vanek_core_release(NetworkModule instance,
      RightsRepository rightsRepo, ChannelDataRepository channelDataRepo,
      UserRepository userRepository, ProgramRepository programRepository,
      SearchRepository searchRepo, RecordingRepository recordingRepo,
      MovieRepository movieRepository, ProviderRepository providerRepository,
      RemoteRepository remoteRepository, StreamingManager streamingManager, Gt12AdManager adManager,
      UIManager uiManager, ChromeCastPlayer chromeCastPlayer, StbPlayer stbPlayer,
      SettingsRepository settingsRepository, ParentalControlManager parentalControlManager,
      UtilRepository utilRepository, MessagesRepository messagesRepository,
      ImagesRepository imagesRepository, VodDownloadManager vodDownloadManager) {
    // If the module returns null, checkNotNull throws a NullPointerException carrying this message
    // instead of letting null reach the code that injects the factory; a non-null result is
    // returned unchanged.
    return Preconditions.checkNotNull(instance.provideTvViewModelFactory$vanek_core_release(rightsRepo, channelDataRepo, userRepository, programRepository, searchRepo, recordingRepo, movieRepository, providerRepository, remoteRepository, streamingManager, adManager, uiManager, chromeCastPlayer, stbPlayer, settingsRepository, parentalControlManager, utilRepository, messagesRepository, imagesRepository, vodDownloadManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
