/*
 * Hosts the mobile main screen: a fragment container that starts with search, plus dialogs driven
 * by the core's managers. onCreate subscribes on the main thread to four Rx streams of
 * StreamingManager and UIManager. It collects every subscription in one CompositeDisposable, which
 * onDestroy clears. It also observes two LiveData values of PlayerViewModel. Stream requests open
 * the player activity, PIN requests open a PinCodeServerDialog, unlock errors are written into
 * that same dialog, and player errors become a dialog offering a retry.
 */
package com.obteria.tvfellow

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.model.movie.ImageProxy
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.utils.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Header images of a detail screen, one page per image, swiped sideways. With no images, or while
 * an image is loading or has failed, a grey 16:9 box takes its place.
 */
@Composable
fun ImageCarousel(images: List<ImageProxy>?, caller: ImageCache) {
    // A null list and an empty list both give a single grey 16:9 box and no pager.
    if (images.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.Gray)
        )
        return
    }

    // The page-count lambda reads images.size, so the pager follows the list it was last composed
    // with. It opens on the first image.
    val pagerState = rememberPagerState(initialPage = 0) { images.size }
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
    ) { page ->
        CarouselImage(images[page], caller)
    }
}

@Composable
private fun CarouselImage(image: ImageProxy, caller: ImageCache) {
    val context = LocalContext.current
    // The state is keyed on image, so a page that gets a different image starts again from null
    // (grey) instead of keeping the previous bitmap.
    val bitmap = remember(image) { mutableStateOf<Bitmap?>(null) }

    // A name that is already a URL is loaded as it is; any other name is relative to the image
    // base URL of the caller's kind.
    LaunchedEffect(image) {
        // For example, a name "a.jpg" with caller EPG becomes the stored EPG image base URL
        // followed by "a.jpg". With LOGO, the logo base URL is used instead.
        val url = if (image.name.startsWith("http")) image.name else {
            val prefManager = PrefManager.getInstance(context)
            when (caller) {
                ImageCache.EPG -> prefManager.epgImageUrl
                ImageCache.LOGO -> prefManager.logoImageUrl
            } + image.name
        }
        // Glide's submit().get() blocks until the bitmap is ready, so it runs on the IO
        // dispatcher. If image changes, the effect is cancelled and a new one starts for the new
        // image.
        bitmap.value = withContext(Dispatchers.IO) {
            try {
                Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
            } catch (e: Exception) {
                Timber.w(e, "ImageCarousel: loading $url failed")
                null
            }
        }
    }

    // Reading the state here makes this composable draw again once the loader sets the bitmap.
    val loaded = bitmap.value
    if (loaded != null) {
        Image(
            bitmap = loaded.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Gray)
        )
    }
}
