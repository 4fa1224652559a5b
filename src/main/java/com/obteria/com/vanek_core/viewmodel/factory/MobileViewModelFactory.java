/*
 * Supplies every view model the mobile screens ask for, as the ViewModelProvider.Factory that
 * ViewModelProvider calls whenever its store lacks an instance for the requested class. The
 * injected constructor receives the repositories and managers once and keeps them in fields. It
 * also builds one PlayerViewModel and one RemoteViewModel up front. create() then tests the
 * requested class against a fixed chain of branches, so the first match wins. Most branches build
 * a fresh view model from the stored dependencies, while the two pre-built ones are handed back as
 * the same object every time.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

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
import com.obteria.com.vanek_core.viewmodel.BookmarkViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieViewModel;
import com.obteria.com.vanek_core.viewmodel.MyContentViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel;
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.all.UIManager;
import com.obteria.com.vanek_core.viewmodel.all.VodSeriesViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.MovieDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SearchListViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.VodDownloadSeriesDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.VodSeriesDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ContextMenuViewModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * With a javax.inject container that honours this scope, one factory exists per component, and
 * with it one PlayerViewModel and one RemoteViewModel.
 */
@Singleton
public class MobileViewModelFactory implements ViewModelProvider.Factory {

    /**
     * The application context, passed to the view models whose constructors take it as their first
     * argument.
     */
    private final Application application;
    private final RightsRepository rightsRepository;
    private final ChannelDataRepository channelDataRepository;
    private final UserRepository userRepository;
    private final ProgramRepository programRepository;
    private final SearchRepository searchRepository;
    private final RecordingRepository recordingRepository;
    private final MovieRepository movieRepository;
    private final ProviderRepository providerRepository;
    private final RemoteRepository remoteRepository;
    /**
     * Shared with many of the view models built in create(), so they all act on the same streaming
     * state.
     */
    private final StreamingManager streamingManager;
    /**
     * adManager, chromeCastPlayer and stbPlayer reach view models only through the PlayerViewModel
     * built in the constructor; no branch of create() passes them on.
     */
    private final Gt12AdManager adManager;
    private final UIManager uiManager;
    private final ChromeCastPlayer chromeCastPlayer;
    private final StbPlayer stbPlayer;
    private final SettingsRepository settingsRepository;
    /**
     * Given both to the shared PlayerViewModel and to each new ParentalControlViewModel, so both
     * work through one manager.
     */
    private final ParentalControlManager parentalControlManager;
    private final ImagesRepository imagesRepository;
    private final MessagesRepository messagesRepository;
    private final UtilRepository utilRepository;
    private final ContractRepository contractRepository;
    private final VodDownloadManager vodDownloadManager;

    /**
     * Built once in the constructor and returned by every PlayerViewModel request, so all screens
     * that get their player through this factory share its state.
     */
    private final PlayerViewModel playerViewModelSingleton;
    /**
     * Like playerViewModelSingleton, built once and returned for every RemoteViewModel request,
     * with its own remote repository and streaming manager.
     */
    private final RemoteViewModel remoteViewModelSingleton;

    /**
     * The container fills these parameters by type. Their order is the order that callers passing
     * them by position must follow, and it differs from the order of the fields.
     */
    @Inject
    public MobileViewModelFactory(Application application,
                                  RightsRepository rightsRepository,
                                  ChannelDataRepository channelDataRepository,
                                  UserRepository userRepository,
                                  ProgramRepository programRepository,
                                  SearchRepository searchRepository,
                                  RecordingRepository recordingRepository,
                                  MovieRepository movieRepository,
                                  ProviderRepository providerRepository,
                                  StreamingManager streamingManager,
                                  Gt12AdManager adManager,
                                  UIManager uiManager,
                                  ChromeCastPlayer chromeCastPlayer,
                                  RemoteRepository remoteRepository,
                                  StbPlayer stbPlayer,
                                  SettingsRepository settingsRepository,
                                  ParentalControlManager parentalControlManager,
                                  ImagesRepository imagesRepository,
                                  MessagesRepository messagesRepository,
                                  UtilRepository utilRepository,
                                  ContractRepository contractRepository,
                                  VodDownloadManager vodDownloadManager) {
        // Fields are kept only so that create() can pass the same shared instances to each new
        // view model.
        this.application = application;
        this.rightsRepository = rightsRepository;
        this.channelDataRepository = channelDataRepository;
        this.userRepository = userRepository;
        this.programRepository = programRepository;
        this.searchRepository = searchRepository;
        this.recordingRepository = recordingRepository;
        this.movieRepository = movieRepository;
        this.providerRepository = providerRepository;
        this.streamingManager = streamingManager;
        this.adManager = adManager;
        this.uiManager = uiManager;
        this.chromeCastPlayer = chromeCastPlayer;
        this.remoteRepository = remoteRepository;
        this.settingsRepository = settingsRepository;
        this.stbPlayer = stbPlayer;
        // parentalControlManager is the last field stored before the two view models are built.
        // Those constructors read the parameters rather than the fields, so the split is harmless
        // as it stands.
        this.parentalControlManager = parentalControlManager;

        // create one instance for playerViewModel
        playerViewModelSingleton = new PlayerViewModel(
                application, uiManager, parentalControlManager, streamingManager, adManager,
                programRepository, channelDataRepository, recordingRepository, settingsRepository,
                rightsRepository, chromeCastPlayer, stbPlayer, vodDownloadManager);

        // create one instance for remoteViewModel
        remoteViewModelSingleton = new RemoteViewModel(remoteRepository, streamingManager);

        // These five fields are assigned after the shared view models are built. Code moved above
        // this point that read this.vodDownloadManager instead of the parameter would get null.
        this.imagesRepository = imagesRepository;
        this.messagesRepository = messagesRepository;
        this.utilRepository = utilRepository;
        this.contractRepository = contractRepository;
        this.vodDownloadManager = vodDownloadManager;
    }

    /**
     * Walks the branches in order and returns on the first class that the request is assignable
     * from; the cast to T is unchecked. Only PlayerViewModel and RemoteViewModel are reused; every
     * other request builds a new object. Whether that object is reused later is up to the calling
     * ViewModelStore.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass.isAssignableFrom(X) holds when the request is X or a supertype of X. For
        // example, asking for MainViewModel.class matches here, and a request for any supertype of
        // MainViewModel also stops at this first branch.
        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            return (T) new MainViewModel(application, rightsRepository, channelDataRepository,  userRepository, providerRepository, remoteRepository,
                    imagesRepository, settingsRepository, utilRepository, recordingRepository, uiManager, vodDownloadManager);
        } else if (modelClass.isAssignableFrom(SettingsViewModel.class)) {
            return (T) new SettingsViewModel(application, rightsRepository, channelDataRepository, settingsRepository, providerRepository, messagesRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            return (T) new SearchViewModel(application, searchRepository, channelDataRepository, recordingRepository, programRepository);
        } else if (modelClass.isAssignableFrom(ProgramViewModel.class)) {
            return (T) new ProgramViewModel(application, programRepository, channelDataRepository, recordingRepository, utilRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(ChannelDataViewModel.class)) {
            // One of the few branches that do not need the application context; it is built from
            // the channel and provider repositories only.
            return (T) new ChannelDataViewModel(channelDataRepository, providerRepository);
        } else if (modelClass.isAssignableFrom(ConnectViewModel.class)) {
            return (T) new ConnectViewModel(application, userRepository);
        } else if (modelClass.isAssignableFrom(MovieViewModel.class)) {
            return (T) new MovieViewModel(application, movieRepository, providerRepository, utilRepository, rightsRepository, streamingManager, uiManager, vodDownloadManager);
        } else if (modelClass.isAssignableFrom(MovieDetailViewModel.class)) {
            return (T) new MovieDetailViewModel(application, movieRepository, utilRepository, streamingManager, uiManager, vodDownloadManager);
        } else if (modelClass.isAssignableFrom(VodSeriesDetailViewModel.class)) {
            return (T) new VodSeriesDetailViewModel(application, movieRepository, utilRepository, streamingManager, uiManager);
        } else if (modelClass.isAssignableFrom(VodDownloadSeriesDetailViewModel.class)) {
            return (T) new VodDownloadSeriesDetailViewModel(application, movieRepository, utilRepository, streamingManager, uiManager, vodDownloadManager);
        } else if (modelClass.isAssignableFrom(ProgramDetailViewModel.class)) {
            return (T) new ProgramDetailViewModel(application, programRepository, channelDataRepository, recordingRepository, utilRepository);
        } else if (modelClass.isAssignableFrom(ProgramPerChannelViewModel.class)) {
            return (T) new ProgramPerChannelViewModel(programRepository, channelDataRepository, utilRepository, streamingManager, recordingRepository);
        } else if (modelClass.isAssignableFrom(PlayerViewModel.class)) {
            // Returns the shared instance instead of building one, so every request gets the same
            // PlayerViewModel object.
            return (T) playerViewModelSingleton;
        } else if (modelClass.isAssignableFrom(PlayerSiblingViewModel.class)) {
            return (T) new PlayerSiblingViewModel(channelDataRepository);
        } else if (modelClass.isAssignableFrom(EpgMatrixViewModel.class)) {
            return (T) new EpgMatrixViewModel(application, programRepository, channelDataRepository, recordingRepository, providerRepository);
        } else if (modelClass.isAssignableFrom(SharedProgramViewModel.class)) {
            // Built with no arguments; any sharing between screens comes from the store that keeps
            // it.
            return (T) new SharedProgramViewModel();
        } else if (modelClass.isAssignableFrom(RecordingViewModel.class)) {
            return (T) new RecordingViewModel(application, recordingRepository, channelDataRepository);
        } else if (modelClass.isAssignableFrom(PlayerRecordingViewModel.class)) {
            return (T) new PlayerRecordingViewModel(recordingRepository, channelDataRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(SharedRecordingViewModel.class)) {
            return (T) new SharedRecordingViewModel(recordingRepository);
        } else if (modelClass.isAssignableFrom(ContextMenuViewModel.class)) {
            // Reachable from the mobile factory even though it lives in the tv package.
            return (T) new ContextMenuViewModel(streamingManager, recordingRepository, uiManager);
        } else if (modelClass.isAssignableFrom(RemoteViewModel.class)) {
            // Returns the shared instance from the constructor, so every request gets the same
            // RemoteViewModel object.
            return (T) remoteViewModelSingleton;
        } else if (modelClass.isAssignableFrom(ParentalControlViewModel.class)) {
            return (T) new ParentalControlViewModel(application, parentalControlManager, settingsRepository, uiManager);
        } else if (modelClass.isAssignableFrom(MessagesViewModel.class)) {
            return (T) new MessagesViewModel(application, messagesRepository, channelDataRepository, programRepository, providerRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(ImagesViewModel.class)) {
            return (T) new ImagesViewModel(application, imagesRepository);
        } else if (modelClass.isAssignableFrom(VodSeriesViewModel.class)) {
            return (T) new VodSeriesViewModel(application, movieRepository, utilRepository);
        } else if (modelClass.isAssignableFrom(BookmarkViewModel.class)) {
            return (T) new BookmarkViewModel(utilRepository, channelDataRepository);
        } else if (modelClass.isAssignableFrom(MyContentViewModel.class)) {
            // Takes the widest set of dependencies of any branch, including contracts, downloads
            // and recordings, together with channels and movies.
            return (T) new MyContentViewModel(application, contractRepository, utilRepository, channelDataRepository, movieRepository, vodDownloadManager, rightsRepository, recordingRepository);
        } else if (modelClass.isAssignableFrom(SearchListViewModel.class)) {
            return (T) new SearchListViewModel(application, recordingRepository, movieRepository, searchRepository);
        } else {
            // Reached for any class that matches no branch, including view models that exist
            // elsewhere but have no branch here. The message does not name the requested class.
            throw new IllegalArgumentException("ViewModel Not Found");
        }
    }
}
