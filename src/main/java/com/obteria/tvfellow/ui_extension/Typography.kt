package com.obteria.tvfellow.ui_extension

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.obteria.tvfellow.R

/**
 * Text styles of the mobile screens. They set no colour; the callers do.
 */
object MobileCustomTypography {
    val title1 = TextStyle(fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold)
    val headline = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold)
    val body = TextStyle(fontSize = 15.sp, lineHeight = 21.sp, fontWeight = FontWeight.Normal)
    val bodyBold = TextStyle(fontSize = 15.sp, lineHeight = 21.sp, fontWeight = FontWeight.Bold)
    val smallBody = TextStyle(fontSize = 13.sp, lineHeight = 18.sp, fontWeight = FontWeight.Normal)
}

/**
 * Icon font styles: the glyphs are code points of the icon font (e.g. "\uf0c9").
 */
object FontAwesomeIconTypography {
    val faLight = TextStyle(fontFamily = FontFamily(Font(R.font.fa_light)))
}

/**
 * The size in sp with the user's font scale taken out, so the text keeps its size when the system
 * font size changes.
 */
val TextUnit.nonScaledSp: TextUnit
    @Composable
    get() = (this.value / LocalDensity.current.fontScale).sp
