/*
 * Creates StreamingManager objects for Dagger by calling its constructor directly, with no module
 * method in between. Twelve providers are stored at construction, and each get() resolves them all
 * and builds a new StreamingManager from the results. newInstance offers the same construction for
 * callers that already hold the twelve values. The class holds no StreamingManager itself, so one
 * instance per get() call is produced unless something around it caches the result.
 */
package com.obteria.com.vanek_core.viewmodel.all;

import android.content.Context;

import com.obteria.com.vanek_core.infrastructure.ChannelService;
import com.obteria.com.vanek_core.infrastructure.MovieService;
import com.obteria.com.vanek_core.infrastructure.StreamingService;
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.program.ProgramRepository;
import com.obteria.com.vanek_core.model.recording.RecordingRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.util.UtilRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StreamingManager_Factory implements Factory<StreamingManager> {
  /**
   * Supplies the StreamingService passed as the constructor's first argument; field names differ
   * from their types here (api for StreamingService, vod for MovieService), so match by position,
   * not name.
   */
  private final Provider<StreamingService> apiServiceProvider;

  private final Provider<MovieService> vodServiceProvider;

  private final Provider<ChannelService> channelServiceProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UtilRepository> utilRepositoryProvider;

  /**
   * UIManager and ParentalControlManager are also requested by the TvViewModelFactory provider
   * above, so both graphs depend on the same two types.
   */
  private final Provider<UIManager> uiManagerProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  /**
   * Supplies the android.content.Context handed to StreamingManager as its last argument.
   */
  private final Provider<Context> appProvider;

  /**
   * Stores the providers without calling them or checking them for null; a null provider surfaces
   * only when get() uses it.
   */
  public StreamingManager_Factory(Provider<StreamingService> apiServiceProvider,
      Provider<MovieService> vodServiceProvider,
      Provider<ChannelService> channelServiceProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider, Provider<UIManager> uiManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<Context> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.vodServiceProvider = vodServiceProvider;
    this.channelServiceProvider = channelServiceProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.utilRepositoryProvider = utilRepositoryProvider;
    this.uiManagerProvider = uiManagerProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.appProvider = appProvider;
  }

  /**
   * Builds a fresh StreamingManager on every call, after resolving all twelve providers left to
   * right; an exception from any provider stops construction before the constructor runs.
   */
  @Override
  public StreamingManager get() {
    return new StreamingManager(apiServiceProvider.get(), vodServiceProvider.get(), channelServiceProvider.get(), channelDataRepositoryProvider.get(), programRepositoryProvider.get(), recordingRepositoryProvider.get(), rightsRepositoryProvider.get(), settingsRepositoryProvider.get(), utilRepositoryProvider.get(), uiManagerProvider.get(), parentalControlManagerProvider.get(), appProvider.get());
  }

  /**
   * Static entry point that passes its twelve providers to the constructor unchanged and in the
   * same order.
   */
  public static StreamingManager_Factory create(Provider<StreamingService> apiServiceProvider,
      Provider<MovieService> vodServiceProvider,
      Provider<ChannelService> channelServiceProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider, Provider<UIManager> uiManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<Context> appProvider) {
    return new StreamingManager_Factory(apiServiceProvider, vodServiceProvider, channelServiceProvider, channelDataRepositoryProvider, programRepositoryProvider, recordingRepositoryProvider, rightsRepositoryProvider, settingsRepositoryProvider, utilRepositoryProvider, uiManagerProvider, parentalControlManagerProvider, appProvider);
  }

  /**
   * Unlike the module-based helper above, no null check wraps the result, since a constructor call
   * cannot yield null; null arguments are passed straight into StreamingManager.
   */
  public static StreamingManager newInstance(StreamingService apiService, MovieService vodService,
      ChannelService channelService, ChannelDataRepository channelDataRepository,
      ProgramRepository programRepository, RecordingRepository recordingRepository,
      RightsRepository rightsRepository, SettingsRepository settingsRepository,
      UtilRepository utilRepository, UIManager uiManager,
      ParentalControlManager parentalControlManager, Context app) {
    return new StreamingManager(apiService, vodService, channelService, channelDataRepository, programRepository, recordingRepository, rightsRepository, settingsRepository, utilRepository, uiManager, parentalControlManager, app);
  }
}
