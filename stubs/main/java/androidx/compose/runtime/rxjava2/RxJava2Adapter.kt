// Replacement for androidx.compose.runtime:runtime-rxjava2 (not served by a registry): the
// subscribeAsState the app calls, for Observable.
package androidx.compose.runtime.rxjava2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The latest item of the observable as Compose state, starting with initial. */
@Composable
fun <R, T : R> Observable<T>.subscribeAsState(initial: R): State<R> {
    val state = remember(this) { mutableStateOf(initial) }
    DisposableEffect(this) {
        val disposable = observeOn(AndroidSchedulers.mainThread()).subscribe({ state.value = it }, { })
        onDispose { disposable.dispose() }
    }
    return state
}
