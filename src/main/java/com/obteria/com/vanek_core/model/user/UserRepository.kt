/*
 * Saved logins live in a BehaviorSubject seeded from SharedPreferences at construction. Every
 * change goes through one synchronized update that stores the whole list as JSON and then
 * publishes it, so allUser subscribers see each change. A login with the same name and domain
 * replaces the earlier one. The login calls first point the interceptor at the domain. After a
 * successful answer they hand it the returned username and password, so later requests go to that
 * domain authenticated.
 */
package com.obteria.com.vanek_core.model.user

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.UserService
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * The logins saved on this device (as JSON in SharedPreferences, one entry per name and domain)
 * and the calls of the login.
 */
@Singleton
class UserRepository @Inject constructor(
    private val context: Context,
    private val userService: UserService,
    private val interceptor: CustomInterceptor
) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val mapper = jacksonObjectMapper()
    /**
     * Seeded during construction, so prefs and mapper must be declared above it; moving this line
     * before them would read them uninitialised.
     */
    private val users: BehaviorSubject<List<User>> = BehaviorSubject.createDefault(readUsers())

    /** The saved logins now and after every change. */
    val allUser: Observable<List<User>> = users.hide()

    /**
     * Drops any saved entry with the same name and domain, then appends the user. A re-saved login
     * therefore moves to the end, with its new password.
     */
    fun addUser(user: User) = update { saved -> saved.filterNot { it.isSameLogin(user) } + user }

    fun deleteUser(user: User) = update { saved -> saved.filterNot { it.isSameLogin(user) } }

    fun clearAllUsers() = update { emptyList() }

    /** Logs in at the domain; later calls go there with the returned credentials. */
    fun login(token: ObteriaToken, domain: String): Observable<UserCredentials> =
        authenticated(domain) { userService.login(token) }

    fun login(info: EmailLoginInfo, domain: String): Observable<UserCredentials> =
        authenticated(domain) { userService.login(info) }

    /** Ends the session; on success the credentials for the direct login are forgotten. */
    fun logout(): Single<String> =
        userService.logout()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { PrefManager.getInstance(context).setUserCredentialForDirectLogin(null) }

    fun sendDeviceInfos(deviceInfo: DeviceInfo): Single<String> =
        userService.sendDeviceInfos(deviceInfo).subscribeOn(Schedulers.io())

    /**
     * Observable.defer runs setInterceptor at subscription time, right before login() builds the
     * request. Each resubscription sets the domain again. A null username or password becomes an
     * empty string.
     */
    private fun authenticated(domain: String, login: () -> Single<UserCredentials>): Observable<UserCredentials> =
        Observable.defer {
            interceptor.setInterceptor(domain)
            login().toObservable()
        }.doOnNext { interceptor.setAuthentication(it.username ?: "", it.password ?: "") }

    private fun User.isSameLogin(other: User) = name == other.name && domain == other.domain

    /**
     * Synchronized so two changes cannot both start from the same old list and lose one another's
     * edit. apply writes to disk later, while subscribers get the list at once.
     */
    @Synchronized
    private fun update(change: (List<User>) -> List<User>) {
        val changed = change(users.value ?: emptyList())
        prefs.edit().putString(KEY_USERS, mapper.writeValueAsString(changed)).apply()
        users.onNext(changed)
    }

    /**
     * A missing or unreadable entry gives an empty list instead of failing construction. The bad
     * JSON stays until the next update overwrites it.
     */
    private fun readUsers(): List<User> = try {
        prefs.getString(KEY_USERS, null)?.let { mapper.readValue<List<User>>(it) } ?: emptyList()
    } catch (e: Exception) {
        Timber.e(e, "saved users unreadable")
        emptyList()
    }

    private companion object {
        const val PREFS = "vanek_core_users"
        const val KEY_USERS = "users"
    }
}
