/*
 * Loads the contract's rights once and keeps them in memory; forceReload fetches them again. Each
 * successful load also publishes its device type to a BehaviorSubject, so observers learn it as
 * soon as rights arrive.
 */
package com.obteria.com.vanek_core.model.rights

import com.obteria.com.vanek_core.infrastructure.RightsService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RightsRepository @Inject constructor(private val rightsService: RightsService) {

    /** The device type of the loaded rights; empty before the first load. */
    val deviceType: BehaviorSubject<DeviceType> = BehaviorSubject.create()

    @Volatile
    private var rights: Rights? = null

    /**
     * The cache and subject change only when the returned Single is subscribed and succeeds. A
     * failure leaves the earlier rights in place.
     */
    fun loadRights(forceReload: Boolean = false): Single<Rights> {
        val cached = rights
        if (!forceReload && cached != null) {
            return Single.just(cached)
        }
        return rightsService.getRights()
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                rights = it
                deviceType.onNext(it.deviceType)
            }
    }
}
