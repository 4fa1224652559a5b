/*
 * Wraps ProviderService calls on the IO scheduler and keeps some results in memory. Provider
 * params and contract infos are cached in volatile fields that doOnSuccess fills. The cache
 * therefore fills only when a returned Single is subscribed and succeeds. Extended colours go
 * through a BehaviorSubject. The getter starts at most one load at a time and returns whatever
 * value is there now, so observers of the subject get the colours later. Provider colours are
 * never cached.
 */
package com.obteria.com.vanek_core.model.provider

import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/** The provider's look and the contract's data, each kept after its first load. */
@Singleton
class ProviderRepository @Inject constructor(private val providerService: ProviderService) {

    val extendedColorsSubject: BehaviorSubject<ExtendedColors> = BehaviorSubject.create()

    /**
     * Set while a colour request runs, so repeated reads before the answer start no second
     * request. doFinally clears it, so after a failure the next read tries again.
     */
    private val extendedColorsLoading = AtomicBoolean(false)

    @Volatile
    private var providerParams: ProviderParams? = null

    @Volatile
    private var contractInfos: ContractInfos? = null

    /** The loaded colours; reading them before they are loaded starts their load. */
    val extendedColors: ExtendedColors?
        get() {
            if (extendedColorsSubject.value == null && extendedColorsLoading.compareAndSet(false, true)) {
                providerService.getExtendedColors()
                    .subscribeOn(Schedulers.io())
                    .doFinally { extendedColorsLoading.set(false) }
                    .subscribe({ extendedColorsSubject.onNext(it) }, { Timber.e(it, "extended colours not loaded") })
            }
            // Null on the read that starts the load, because the request answers later on the IO
            // scheduler.
            return extendedColorsSubject.value
        }

    /**
     * forceReload skips the cached value, but a successful answer still replaces it. A failed load
     * leaves the old value in place.
     */
    fun getProviderParams(forceReload: Boolean = false): Single<ProviderParams> {
        val cached = providerParams
        if (!forceReload && cached != null) {
            return Single.just(cached)
        }
        return providerService.getProviderParams()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { providerParams = it }
    }

    fun getContractInfos(forceReload: Boolean = false): Single<ContractInfos> {
        val cached = contractInfos
        if (!forceReload && cached != null) {
            return Single.just(cached)
        }
        return providerService.getContractInfos()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { contractInfos = it }
    }

    /**
     * Not cached: every subscription makes a new request.
     */
    fun getProviderColors(appHeaderId: String?): Single<ProviderColors> =
        providerService.getProviderColors(appHeaderId).subscribeOn(Schedulers.io())
}
