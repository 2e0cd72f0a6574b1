package com.zalrodor.contract

import android.graphics.Color
import com.zalrodor.provider.core.model.Model

public data class Wallet(
    val walletId: Int,
    val name: String,
    val symbol: String,
    private val color: String,
    val balance: Float
) : Model() {
    /** Parsed color value, with a leading '#' added if missing; null when it can't be parsed. */
    public fun getColor(): Int? = runCatching {
        // An empty color throws here, which runCatching turns into null; "FF0000" becomes
        // "#FF0000".
        val newColor = if (color.substring(0, 1) != "#") {
            "#$color"
        } else {
            color
        }
        Color.parseColor(newColor)
    }.getOrNull()
}
