/*
 * Backs a TV login screen that holds the contract id, pin and domain as LiveData, each observed
 * forever so that any change recomputes whether login is enabled and which hints show. At
 * construction it seeds these fields from the build flavor and from stored preferences, and it
 * caches the stored users from the repository. A login click checks the domain, stores or clears
 * the saved user depending on the checkbox, and sends an EmailLoginInfo to the repository. The
 * first credentials returned are written to preferences and posted to loginLive, which also drives
 * the progress flag. onCleared must run to detach the forever-observers and dispose of the
 * subscriptions.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.user.User
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.nio.charset.Charset
import timber.log.Timber

class ConnectViewModel(val app: Application, private val userRepository: UserRepository) :
    AndroidViewModel(app) {

    val isDomainVisible = MutableLiveData<Boolean>()
    var deviceName = "UNKNOWN"
    var isFireTV: Boolean = true

    val isUserNameHintVisible = MutableLiveData<Boolean>()
    val isPasswordHintVisible = MutableLiveData<Boolean>()
    /**
     * True only when the domain field is shown and the domain is non-empty; it is updated both by
     * domainObserver and by its isDomainVisible source.
     */
    val isDomainHintVisible = MediatorLiveData<Boolean>()
    /**
     * Mirrors whether the latest loginLive resource has LOADING status, so it stays true until
     * success or error is posted.
     */
    val isProgressVisible = MediatorLiveData<Boolean>()
    val loginLive = MutableLiveData<Resource<UserCredentials>>()


    var contractId = MutableLiveData<String>()
    /**
     * Attached with observeForever, which has no lifecycle owner, so it keeps firing until
     * onCleared removes it.
     */
    private val contractObserver = Observer<String> {
        executeInputValidation()
        isUserNameHintVisible.postValue(it.isNotEmpty())
    }

    var pin = MutableLiveData<String>()
    private val pinObserver = Observer<String> {
        executeInputValidation()
        isPasswordHintVisible.postValue(it.isNotEmpty())
    }

    var domain = MutableLiveData<String>()
    private val domainObserver = Observer<String> {
        executeInputValidation()
        isDomainHintVisible.postValue(isDomainVisible.value == true && it.isNotEmpty())
    }

    var isLoginEnabled = MutableLiveData<Boolean>()

    /**
     * Set only by onSaveChecked; requestLogin reads it to decide whether the user is stored or
     * erased.
     */
    private var isSaveCheckBox: Boolean = false
    val saveCredentials = MutableLiveData(false)
    private var savedUsers = listOf<User>()

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        contractId.observeForever(contractObserver)
        pin.observeForever(pinObserver)
        domain.observeForever(domainObserver)

        // The flavor domain is posted first, and on the tvfellow flavor a saved domain is posted
        // afterwards; with postValue, only the last value posted before the main thread runs is
        // delivered.
        val domainValue = VanekCore.default?.buildFlavor?.domain ?: ""
        domain.postValue(domainValue)

        val flavorString = VanekCore.default?.buildFlavor?.flavorString
        if(flavorString == "tvfellow") {
            isDomainVisible.postValue(true)
        }

        // An empty saved username is still posted, but saveCredentials then becomes false.
        val savedUserLoginUsername = PrefManager.getInstance(app.applicationContext).savedUserLoginUsername
        if (savedUserLoginUsername != null) {
            contractId.postValue(savedUserLoginUsername)
            saveCredentials.postValue(savedUserLoginUsername != "")
        }
        val savedUserLoginPassword = PrefManager.getInstance(app.applicationContext).savedUserLoginPassword
        if (savedUserLoginPassword != null) {
            pin.postValue(savedUserLoginPassword)
        }
        val savedUserLoginDomain = PrefManager.getInstance(app.applicationContext).savedUserLoginDomain
        if (savedUserLoginDomain!= null) {
            if(VanekCore.default?.buildFlavor?.flavorString == "tvfellow") {
                domain.postValue(savedUserLoginDomain)
            }
        }
        // Keeps the latest stored-user list in savedUsers; errors are only logged.
        userRepository.allUser.subscribe({
            savedUsers = it
        }, {
            Timber.e(it)
        }).addTo(compositeDisposable)


        isDomainHintVisible.addSource(isDomainVisible){
            isDomainHintVisible.postValue(it == true && domain.value?.isNotEmpty() == true)
        }

        isProgressVisible.addSource(loginLive){
            isProgressVisible.postValue(it?.status == Resource.Status.LOADING)
        }
    }

    /**
     * Reads the current values, so a single empty field disables login; for example contract
     * "123", pin "" and domain "a.com" give false.
     */
    private fun executeInputValidation() {
        isLoginEnabled.postValue(
            !contractId.value.isNullOrEmpty()
                    && !pin.value.isNullOrEmpty()
                    && !domain.value.isNullOrEmpty()
        )
    }



    private fun executeDomainValidation(domain: String): String {
        if (domain.contains("https://") || domain.contains("http://")) {

            return domain
        }
        return "https://$domain"
    }

    fun onClickLogin(view: View) {
        requestLogin(view.context)
    }

    /**
     * If the domain does not match Patterns.WEB_URL, nothing is saved or posted, and loginLive
     * keeps its previous state.
     */
    private fun requestLogin(context: Context) {
        //check if domain is valid
        val isDomainValid = Patterns.WEB_URL.matcher(domain.value ?: "").matches()
        Timber.e("isDomainValid = $isDomainValid")

        if (isDomainValid) {
            // device type sent with the login: 7 on Fire TV, 11 otherwise
            val deviceType = if (isFireTV) 7 else 11
            val domainToUse: String = executeDomainValidation(domain.value ?: "")
            val savedUser = User(contractId.value ?: "", pin.value ?: "", domainToUse)
            // When checked, the user goes to both the repository and preferences; when unchecked,
            // the matching user is deleted and the preference fields are set to empty strings.
            if (isSaveCheckBox) {
                addUser(savedUser)
                saveUserToSharedPrefs(savedUser)
            } else {
                deleteUserFromDB(savedUser)
                saveUserToSharedPrefs(User("", "", ""))
            }

            val worldId: String = VanekCore.default?.buildFlavor?.worldId ?: ""
            val installationId: String = PrefManager.getInstance(context).savedDeviceId
            // The email and password come from the contract id and pin fields, and the
            // installation id is the stored device id.
            val info = EmailLoginInfo(email = contractId.value ?: "",
                                                    password = pin.value ?: "",
                                                    world_id = worldId,
                                                    name = deviceName,
                                                    type = deviceType,
                                                    installation_id = installationId)
            // strip whitespace characters from the endpoint
            login(info, domainToUse.replace("\\s".toRegex(), ""))
        }
    }

    private fun deleteUserFromDB(user: User) {
        userRepository.deleteUser(user)
    }

    private fun addUser(user: User) {
        Timber.e("addUser: name = ${user.name}")
        userRepository.addUser(user)
    }

    /**
     * Stores the domain in preferences before starting the request, as the EmailLoginInfo overload
     * also does.
     */
    fun login(token: ObteriaToken, domain: String): LiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication()).domain = domain
        val login = userRepository.login(token, domain)

        return observeLogin(login)
    }

    fun login(
        emailLoginInfo: EmailLoginInfo,
        domain: String
    ): LiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication()).domain = domain

        val login = userRepository.login(emailLoginInfo, domain)

        return observeLogin(login)
    }

    /**
     * Posts loading first, then subscribes on the IO scheduler, and take(1) ends the stream after
     * the first credentials. On success, the contract id, credentials and device id are written to
     * preferences before success is posted, so observers see the persisted state. Every call
     * returns the same loginLive instance.
     */
    private fun observeLogin(loginObservable: Observable<UserCredentials>): LiveData<Resource<UserCredentials>> {
        loginLive.postValue(Resource.loading())
        val loginObs = loginObservable.subscribeOn(Schedulers.io()).take(1)

        loginObs.subscribe({
            PrefManager.getInstance(getApplication()).contractId = contractId.value ?:""
            PrefManager.getInstance(getApplication()).setUserCredentialForDirectLogin(it)
            PrefManager.getInstance(getApplication()).saveDeviceId(it)
            loginLive.postValue(Resource.success(it))
        }, {
            loginLive.postValue(Resource.error(it))
        }).addTo(compositeDisposable)

        return loginLive
    }


    /**
     * Forever-observers hold references to this ViewModel and are not removed automatically, and
     * clear disposes of the repository and login subscriptions.
     */
    override fun onCleared() {
        super.onCleared()
        contractId.removeObserver(contractObserver)
        pin.removeObserver(pinObserver)
        domain.removeObserver(domainObserver)
        compositeDisposable.clear()
    }

    /**
     * Writes each field separately; passing a user with empty strings blanks all three.
     */
    private fun saveUserToSharedPrefs(user: User) {
        PrefManager.getInstance(app.applicationContext).savedLoginUsername = user.name
        PrefManager.getInstance(app.applicationContext).savedLoginPassword = user.password
        PrefManager.getInstance(app.applicationContext).savedLoginDomain = user.domain
    }

    /**
     * Sizes the buffer from available() and reads once, then decodes it as UTF-8; any IOException
     * is printed and yields null.
     */
    private fun loadJSONFromAsset(): String? {
        val json: String?
        try {
            val `is` = app.resources.assets.open("test_credentials.json")
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * Only records the state; nothing is saved until the next login click.
     */
    fun onSaveChecked(view: CompoundButton, isChecked: Boolean) {
        isSaveCheckBox = isChecked
    }

}
