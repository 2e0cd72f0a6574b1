package com.zalrodor.provider.model.response

/**
 * Labels for required and optional. Every other status gives an empty caption.
 */
val SkuInfo.Status.caption: String
    get() = when (this) {
        SkuInfo.Status.required -> "اجباری"
        SkuInfo.Status.optional -> "اختیاری"
        else -> ""
    }
