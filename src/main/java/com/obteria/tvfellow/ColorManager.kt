package com.obteria.tvfellow

/**
 * The app's colours as ARGB ints. Each background has a text colour that stays readable on it.
 * isDarkSkin selects the darkest variant, used by the full-screen login and search screens.
 */
object ColorManager {

    private const val PRIMARY = 0xFF1B2A3A.toInt()
    private const val PRIMARY_TEXT = 0xFFF2F2F2.toInt()
    private const val ACCENT = 0xFFFF9F1C.toInt()
    private const val ACCENT_TEXT = 0xFF1A1A1A.toInt()
    private const val WINDOW_BACKGROUND = 0xFF222831.toInt()
    private const val WINDOW_BACKGROUND_DARK = 0xFF12161C.toInt()
    private const val CELL_BACKGROUND = 0xFF39414D.toInt()
    private const val CELL_BACKGROUND_DARK = 0xFF2A3039.toInt()
    private const val LIGHT_TEXT = 0xFFF2F2F2.toInt()
    private const val PVR = 0xFFD32F2F.toInt()
    private const val PVR_TEXT = 0xFFFFFFFF.toInt()

    fun primary(): Int = PRIMARY

    fun primaryText(): Int = PRIMARY_TEXT

    fun accent(): Int = ACCENT

    fun accentText(): Int = ACCENT_TEXT

    fun windowBackground(isDarkSkin: Boolean = false): Int = if (isDarkSkin) WINDOW_BACKGROUND_DARK else WINDOW_BACKGROUND

    fun windowBackgroundText(isDarkSkin: Boolean = false): Int = LIGHT_TEXT

    fun cellBackground(isDarkSkin: Boolean = false): Int = if (isDarkSkin) CELL_BACKGROUND_DARK else CELL_BACKGROUND

    fun cellBackgroundText(isDarkSkin: Boolean): Int = LIGHT_TEXT

    fun pvrColor(): Int = PVR

    fun pvrColorText(): Int = PVR_TEXT
}
