/*
 * Declares the Dagger component that builds the object graph from ApplicationModule and
 * NetworkModule and fills @Inject members of activities, fragments, dialogs, MobileApplication and
 * GlideAuthModule2. Dagger generates the implementation, and each inject overload becomes a
 * members-injection method for exactly its parameter type. Under the @Singleton scope, a
 * singleton-scoped binding is created once per component instance, so injected classes share those
 * objects only while every inject call goes through the same component.
 */
package com.obteria.tvfellow.dependencyinjection

import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.dialog.ColoredAttributionPresenter
import com.obteria.tvfellow.dialog.ReplayActivationFragment
import com.obteria.tvfellow.epgmatrix.EpgMatrixFragment
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.messages.MessageDetailFragment
import com.obteria.tvfellow.messages.MessagesFragment
import com.obteria.tvfellow.movie.MovieDetailFragment
import com.obteria.tvfellow.mycontent.MyContentFragment
import com.obteria.tvfellow.mycontent.MyContentListFragment
import com.obteria.tvfellow.player.AssetSelectionFragment
import com.obteria.tvfellow.player.CurrentProgramFragment
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.player.PlayerSiblingFragment
import com.obteria.tvfellow.player.PlayerVodEpisodeFragment
import com.obteria.tvfellow.player.ProgramsOfChannelFragment
import com.obteria.tvfellow.player.RadioPlayerFragment
import com.obteria.tvfellow.player.RemotePlayerFragment
import com.obteria.tvfellow.programoverview.ChannelProgramPagerFragment
import com.obteria.tvfellow.programoverview.ImageCarouselFragment
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramOverviewFragment
import com.obteria.tvfellow.programoverview.ProgramPerChannelFragment
import com.obteria.tvfellow.programoverview.RadioProgramFragment
import com.obteria.tvfellow.recording.PlayerRecordingListFragment
import com.obteria.tvfellow.recording.RecordingContentLanesFragment
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.recording.RecordingListFragment
import com.obteria.tvfellow.recording.RecordingOverviewFragment
import com.obteria.tvfellow.recording.SeriesRecordingDetailFragment
import com.obteria.tvfellow.remote.RemoteDevicesFragment
import com.obteria.tvfellow.remote.remotecontrol.DigitsRemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.StreamRemoteControlFragment
import com.obteria.tvfellow.remote.remotecontrol.SwipeRemoteControlFragment
import com.obteria.tvfellow.search.ProgramSearchListFragment
import com.obteria.tvfellow.search.SearchContentLaneFragment
import com.obteria.tvfellow.search.SearchFragment
import com.obteria.tvfellow.search.VodSearchListFragment
import com.obteria.tvfellow.settings.SettingsFragment
import com.obteria.tvfellow.settings.SettingsNetworkQualityFragment
import com.obteria.tvfellow.settings.SettingsParentalControlFragment
import com.obteria.tvfellow.settings.SettingsRecorderFragment
import com.obteria.tvfellow.settings.SettingsSDFallbackFragment
import com.obteria.tvfellow.settings.SettingsTunnelingModeFragment
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenu
import com.obteria.tvfellow.ui_extension.LockedPinCodeDialog
import com.obteria.tvfellow.ui_extension.MovieContextActionDialog
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.GlideAuthModule2
import com.obteria.tvfellow.vod.VodDetailFragment
import com.obteria.tvfellow.vod.VodListFragment
import com.obteria.tvfellow.vod.VodMainFragment
import com.obteria.tvfellow.vod.VodSeriesDetailFragment
import com.obteria.tvfellow.vod.download.VodDownloadSeriesDetailFragment
import dagger.Component
import javax.inject.Singleton

/**
 * Connects injection to the field where it is requested (that needs to be defined here) and the
 * code that provides the instance.
 */
@Singleton
@Component(modules = [ApplicationModule::class, NetworkModule::class])
interface ApplicationComponent {
    fun inject(loginActivity: LoginActivity)
    fun inject(programMatrix: EpgMatrixFragment)
    fun inject(connectActivity: ConnectActivity)
    fun inject(programDetailFragment: ProgramDetailFragment)
    /**
     * The platform creates the application object, not Dagger, so its fields are set through this
     * method on an existing instance rather than through a constructor.
     */
    fun inject(application: MobileApplication)
    /**
     * GlideAuthModule2 is likewise created outside the graph; this call only sets its injected
     * members.
     */
    fun inject(glideAuthModule: GlideAuthModule2)
    fun inject(baseFragment: BaseFragment)

    /**
     * Parameter names mean nothing to Dagger; only the parameter type selects the generated
     * injector.
     */
    fun inject(fragment: MyContentFragment)
    fun inject(fragment: MyContentListFragment)

    fun inject(fragment: MessageDetailFragment)
    fun inject(fragment: MessagesFragment)

    fun inject(channelProgramPagerFragment: ChannelProgramPagerFragment)
    fun inject(imageCarouselFragment: ImageCarouselFragment)
    fun inject(programOverviewFragment: ProgramOverviewFragment)
    fun inject(programPerChannelFragment: ProgramPerChannelFragment)
    fun inject(radioProgramFragment: RadioProgramFragment)
    /**
     * Activities share the component with the fragments, so a scoped binding reaching both is one
     * object, as long as the same component instance performs both calls.
     */
    fun inject(mainActivity: MainActivity)
    fun inject(fragment: RecordingDetailFragment)
    fun inject(fragment: SeriesRecordingDetailFragment)
    fun inject(fragment: RecordingListFragment)
    fun inject(fragment: RecordingOverviewFragment)
    fun inject(fragment: RecordingContentLanesFragment)
    fun inject(fragment: PlayerRecordingListFragment)
    fun inject(currentProgramFragment: CurrentProgramFragment)
    fun inject(playerActivity: PlayerActivityKotlinPiPTest)
    fun inject(playerSiblingFragment: PlayerSiblingFragment)
    fun inject(fragment: RemotePlayerFragment)
    fun inject(fragment: RadioPlayerFragment)
    fun inject(fragment: DigitsRemoteControlFragment)
    fun inject(fragment: RemoteControlFragment)
    fun inject(fragment: StreamRemoteControlFragment)
    fun inject(fragment: SwipeRemoteControlFragment)

    fun inject(fragment: RemoteDevicesFragment)
    fun inject(settingsFragment: SettingsFragment)
    fun inject(fragment: SettingsNetworkQualityFragment)
    fun inject(fragment: SettingsParentalControlFragment)
    fun inject(fragment: SettingsRecorderFragment)
    fun inject(fragment: SettingsSDFallbackFragment)
    fun inject(fragment: SettingsTunnelingModeFragment)
    fun inject(searchFragment: SearchContentLaneFragment)
    fun inject(searchFragment: SearchFragment)
    fun inject(settingsChannelOrderFragment: SettingsChannelOrderFragment)
    fun inject(fragment: LockedPinCodeDialog)
    fun inject(fragment: PinCodeDialog)
    fun inject(fragment: ChangePinCodeDialog)
    fun inject(fragment: PinCodeServerDialog)
    fun inject(fragment: ProgramContextActionDialog)
    fun inject(fragment: MovieContextActionDialog)
    fun inject(fragment: ProgramSearchListFragment)
    fun inject(fragment: VodSearchListFragment)
    fun inject(fragment: ContextActionMenu)
    fun inject(fragment: ContextMenu)
    fun inject(fragment: ReplayActivationFragment)
    fun inject(programsOfChannelFragment: ProgramsOfChannelFragment)

    fun inject(launchActivity: LaunchActivity)

    fun inject(fragment: VodListFragment)
    fun inject(fragment: VodDetailFragment)
    fun inject(fragment: PlayerVodEpisodeFragment)
    fun inject(fragment: VodMainFragment)
    fun inject(fragment: VodSeriesDetailFragment)

    fun inject(movieDetailFragment: MovieDetailFragment)
    fun inject(assetSelectionFragment: AssetSelectionFragment)
    fun inject(fragment: VodDownloadSeriesDetailFragment)
    fun inject(coloredAttributionPresenter: ColoredAttributionPresenter)


}
