package com.obteria.com.vanek_core.utils

/** The values an app flavor gives the core. */
interface BuildFlavor {
    val isTV: Boolean
    val domain: String
    val worldId: String
    val getLoginLogoResource: Int
    val saveLoginByDefault: Boolean
    val imprintUrl: String
    val appHeaderId: String
    val hasQrScanner: Boolean
    val flavorString: String
}
