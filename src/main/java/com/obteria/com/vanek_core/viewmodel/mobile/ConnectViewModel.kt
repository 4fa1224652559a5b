/*
 * Backs the login screen. Compose state holds the contract id, PIN, domain and save-credentials
 * switch, and init fills these from preferences and the build flavor. A connect click checks the
 * domain, updates the stored user and saved preferences, builds email login info and calls login.
 * Login records the domain and passes the repository's login stream to observeLogin. Results reach
 * the UI through the single loginLive as loading, success or error, and every Rx subscription goes
 * into compositeDisposable, which is cleared in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import android.content.Context
import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.user.User
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.utils.VanekCore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException
import java.nio.charset.Charset

class ConnectViewModel(
    val app: Application,
    private val userRepository: UserRepository
) : AndroidViewModel(app) {

    /**
     * Set to true in init only when the build flavor string is tvfellow.
     */
    var isDomainVisible: MutableState<Boolean> = mutableStateOf(false)
    var deviceName = "UNKNOWN"
    /**
     * Shared by every login call: each observeLogin posts into this same instance and returns it.
     */
    val loginLive = MutableLiveData<Resource<UserCredentials>>()
    val qrCodeButtonClick = SingleLiveEvent<Boolean>()

    var contractId: MutableState<String> = mutableStateOf("")
    var pin: MutableState<String> = mutableStateOf("")
    var domain: MutableState<String> = mutableStateOf("")
    private var savedUsers: List<User> = emptyList()
    /**
     * Decides in connectButtonClicked whether the user is stored or blanked out; init turns it on
     * when a non-empty saved username exists.
     */
    val saveCredentials: MutableState<Boolean> = mutableStateOf(false)

    val compositeDisposable = CompositeDisposable()

    init {

        //домен для раздельных приложений
        domain.value = VanekCore.default?.buildFlavor?.domain ?: ""

        //если билд стендовый, то показываем поле ввода домена
        if (VanekCore.default?.buildFlavor?.flavorString == "tvfellow") {
            isDomainVisible.value = true
        }

        val prefs = PrefManager.getInstance(app.applicationContext)
        //Получение сохранённого логина
        prefs.savedUserLoginUsername?.let {
            contractId.value = it
            // An empty saved username, as written when saving is off, leaves the switch off.
            saveCredentials.value = contractId.value != ""
        }
        //Получение сохранённого пароля
        prefs.savedUserLoginPassword?.let {
            pin.value = it
        }
        //Получение сохранённого домена
        prefs.savedUserLoginDomain?.let {
            // Outside that flavor the saved domain is ignored, so the flavor's domain set above
            // stays in effect.
            if (VanekCore.default?.buildFlavor?.flavorString == "tvfellow") {
                domain.value = it
            }
        }
        // Keeps savedUsers in step with each list the repository emits; load errors go to
        // UserLoadErrorHandler.
        val disposable = userRepository.allUser.subscribe(
            {
                savedUsers = it
            },
            ::UserLoadErrorHandler
        )
        disposable.addTo(compositeDisposable)
    }

    private fun executeDomainValidation(domain: String): String {
        if (!domain.contains("https://") && !domain.contains("http://")) {
            return "https://$domain"
        }
        return domain
    }

    fun qrCodeButtonClicked() {
        qrCodeButtonClick.postValue(true)
    }

    fun connectButtonClicked(context: Context) {
        val trimmedDomain = domain.value.replace(" ", "")
        // Spaces are stripped before matching. If the result is not a web URL, the method only
        // logs and no login happens.
        val isDomainValid = Patterns.WEB_URL.matcher(trimmedDomain).matches()
        Timber.e("isDomainValid = $isDomainValid")
        if (isDomainValid) {
            // The stored users are cleared before the current one is added or deleted.
            userRepository.clearAllUsers()
            val validatedDomain = executeDomainValidation(trimmedDomain)
            //запоминаем пользователя
            val user = User(
                name = contractId.value,
                password = pin.value,
                domain = validatedDomain
            )

            if (saveCredentials.value) {
                addUser(user)
                saveUserToSharedPrefs(user)
            } else {
                deleteUserFromDB(user)
                // Blank values overwrite the saved login, so the next init fills empty fields and
                // leaves saving switched off.
                saveUserToSharedPrefs(User("", "", ""))
            }

            val userNewCredentials = EmailLoginInfo(
                contractId.value,
                pin.value,
                worldId = VanekCore.default?.buildFlavor?.worldId
                    ?: "",
                deviceData = deviceName,
                osId = 2,
                deviceId = PrefManager.getInstance(
                    context
                ).savedDeviceId
            )
            // Spaces are already gone, and the regex also strips tabs and line breaks.
            login(userNewCredentials, validatedDomain.replace("\\s".toRegex(), ""))
        }
    }

    //Сохранение юзера в список пользователей ПОД ВОПРОСОМ
    private fun addUser(user: User) {
        Timber.e("addUser: name = ${user.name}")
        userRepository.addUser(user)
    }


    private fun deleteUserFromDB(user: User) {
        userRepository.deleteUser(user)
    }

    fun login(token: ObteriaToken, domain: String): MutableLiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication<Application>()).setDomain(domain)
        val loginObservable = userRepository.login(token, domain)
        return observeLogin(loginObservable)
    }

    fun login(emailLoginInfo: EmailLoginInfo, domain: String): MutableLiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication<Application>()).setDomain(domain)
        val loginObservable = userRepository.login(emailLoginInfo, domain)
        return observeLogin(loginObservable)
    }

    /**
     * Posts loading first, then runs the login stream on the io scheduler and takes only its first
     * emission. On success, the contract id, credentials and device id are written to preferences
     * before success is posted. On failure, the error is posted instead.
     */
    private fun observeLogin(loginObservable: Observable<UserCredentials>): MutableLiveData<Resource<UserCredentials>> {
        loginLive.postValue(Resource.loading())
        val disposable = loginObservable
            .subscribeOn(Schedulers.io())
            .take(1)
            .subscribe(
                {
                    PrefManager.getInstance(getApplication<Application>())
                        .setContractId(contractId.value)
                    PrefManager.getInstance(getApplication<Application>())
                        .setUserCredentialForDirectLogin(it)
                    PrefManager.getInstance(getApplication<Application>()).saveDeviceId(it)
                    loginLive.postValue(Resource.success(it))
                },
                {
                    loginLive.postValue(
                        Resource.error(it)
                    )
                }
            )
        disposable.addTo(compositeDisposable)
        return loginLive
    }


    /**
     * Clearing disposes the users subscription and any login still in progress.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * Writes name, password and domain to preferences as one saved login; init reads these values
     * back.
     */
    private fun saveUserToSharedPrefs(user: User) {
        val prefs = PrefManager.getInstance(app.applicationContext)
        prefs.setSavedLoginUsername(user.name)
        prefs.setSavedLoginPassword(user.password)
        prefs.setSavedLoginDomain(user.domain)
    }

    private fun loadJSONFromAsset(): String? {
        var json: String?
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
}
