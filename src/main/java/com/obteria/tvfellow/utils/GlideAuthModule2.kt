package com.obteria.tvfellow.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's annotation processor generates GlideApp in this package from this module.
 */
@GlideModule
class GlideAuthModule2 : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}
