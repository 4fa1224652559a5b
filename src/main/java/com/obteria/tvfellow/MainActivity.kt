/*
 * Hosts the mobile main screen: a fragment container that starts with search, plus dialogs driven
 * by the core's managers. onCreate subscribes on the main thread to four Rx streams of
 * StreamingManager and UIManager. It collects every subscription in one CompositeDisposable, which
 * onDestroy clears. It also observes two LiveData values of PlayerViewModel. Stream requests open
 * the player activity, PIN requests open a PinCodeServerDialog, unlock errors are written into
 * that same dialog, and player errors become a dialog offering a retry.
 */
package com.obteria.tvfellow

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.franmontiel.attributionpresenter.entities.Library
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.dialog.ColoredAttributionPresenter
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.search.SearchContentLaneFragment
import com.obteria.tvfellow.ui_extension.PinCodeServerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * The main screen: hosts the search, opens the player for every requested stream, asks for the
 * PIN that protected content needs and shows the core's message boxes.
 */
class MainActivity : AppCompatActivity() {

    @Inject
    lateinit var streamingManager: StreamingManager

    @Inject
    lateinit var uiManager: UIManager

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Set in onCreate and read by RetryPlayback through this activity, so it must not be used
     * before onCreate has run.
     */
    lateinit var playerViewModel: PlayerViewModel

    private val compositeDisposable = CompositeDisposable()
    /**
     * The PIN dialog currently on screen. It is kept so a new request can replace it and unlock
     * errors can be shown inside it.
     */
    private var pinDialog: PinCodeServerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        playerViewModel = ViewModelProvider(this, viewModelFactory)[PlayerViewModel::class.java]
        setContentView(R.layout.activity_main)
        // The search fragment is added only on a fresh start. After recreation, the fragment
        // manager restores whatever fragment was showing, such as the licences page, and replacing
        // it here would lose that fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SearchContentLaneFragment())
                .commit()
        }

        // Every emission opens the player; the emitted value itself is not read here.
        streamingManager.requestedStreamContent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openPlayer() }, SentryErrorReporter)
            .addTo(compositeDisposable)
        // Each emission is a pair of the content to unlock and the kind of PIN dialog to show.
        streamingManager.pinRequestSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (content, type) -> askForPin(content, type) }, CreateErrorLogger)
            .addTo(compositeDisposable)
        // When no PIN dialog is open, the error is dropped. Otherwise the service error's message
        // is shown, falling back to the throwable's localized message.
        streamingManager.unlockErrorSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pinDialog?.showError(StreamingManager.serviceErrorOf(it)?.message ?: it.localizedMessage) }, CreateErrorLogger)
            .addTo(compositeDisposable)
        uiManager.messageBoxSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showMessageBox(it) }, CreateErrorLogger)
            .addTo(compositeDisposable)

        playerViewModel.isInRemoteMode.observe(this) { RemoteModeLogger(it) }
        // No dialog appears while a parental-control error is set, or while the activity is
        // started but not resumed.
        playerViewModel.playerError.observe(this) { error ->
            if (error != null && playerViewModel.parentalControlError.value == null &&
                lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                AlertDialog.Builder(this)
                    .setMessage(StreamingManager.serviceErrorOf(error)?.message ?: error.localizedMessage)
                    .setPositiveButton(R.string.txt_try_again) { _, _ -> RetryPlayback(this).invoke() }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        }
    }

    private fun openPlayer() {
        // SINGLE_TOP reuses the player activity when it is already on top, instead of stacking a
        // second one.
        startActivity(Intent(this, PlayerActivityKotlinPiPTest::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** The dialog's result goes to PinDialogResultHandler, which unlocks the content. */
    private fun askForPin(content: StreamingContentType, type: PinDialogType) {
        // The handler is built before the dialog and keeps the content that asked for the PIN.
        val handler = PinDialogResultHandler(this, content)
        // Any PIN dialog still open is dismissed first, so at most one is on screen.
        pinDialog?.dismiss()
        // The dialog reports (pin, dialog, type), and the lambda passes these on in the order
        // (dialog, type, pin).
        pinDialog = PinCodeServerDialog.newInstance(type) { pin, dialog, dialogType -> handler(dialog, dialogType, pin) }
            .also { it.show(supportFragmentManager, "pinDialog") }
    }

    private fun showMessageBox(model: MessageBoxModel) {
        val builder = AlertDialog.Builder(this).setTitle(model.title).setMessage(model.message)
        // Only the first action becomes a button, and it has no click handler, so it only closes
        // the box. With no actions, the box has no button at all.
        model.actions.firstOrNull()?.let { builder.setPositiveButton(it.label, null) }
        builder.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_licences) {
            // The licences page lists every Library value and replaces the current fragment.
            // Because it is added to the back stack, back returns to the previous screen.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ColoredAttributionPresenter()
                    .setAttributes(Library.values().toList())
                    .setHeader(getString(R.string.txt_menu_licences)))
                .addToBackStack(null)
                .commit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing every subscription made in onCreate keeps the managers from calling into this
        // destroyed activity.
        compositeDisposable.clear()
    }
}
