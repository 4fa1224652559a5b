/*
 * Gives the shared core this mobile build's settings through BuildFlavor: it is not a TV build,
 * and it has a QR scanner. The logo and save-login values branch on flavorString, and the imprint
 * URL is read from string resources through the held context.
 */
package com.obteria.tvfellow

import android.content.Context
import com.obteria.com.vanek_core.utils.BuildFlavor

class MobileBuildFlavor(private val context: Context) : BuildFlavor {

    override val isTV = false

    override val domain = "https://app.iptv.example"

    override val worldId = "<WORLD_ID>"

    /**
     * flavorString is zuhausetv, which matches no case here, so this returns app_icon_foreground.
     */
    override val getLoginLogoResource: Int
        get() = when (flavorString) {
            "tvfellow" -> R.drawable.ic_launcher_round
            "fl1tvplus" -> R.drawable.ic_launcher_round
            "rkom" -> R.drawable.ic_launcher
            "cablelinktv" -> R.drawable.ic_launcher_round
            "komrotvplus" -> R.drawable.ic_launcher_round
            else -> R.drawable.app_icon_foreground
        }

    /**
     * zuhausetv is not listed here, so this is false.
     */
    override val saveLoginByDefault: Boolean
        get() = when (flavorString) {
            "asaklauft" -> true
            "luuxtv" -> true
            "lauft" -> true
            else -> false
        }

    override val imprintUrl: String
        get() = context.getString(R.string.imprint_url)

    override val appHeaderId: String
        get() = "<APP_HEADER_ID>"

    override val hasQrScanner = true

    override val flavorString = "zuhausetv"

}
