package com.zalrodor.provider.model.response

fun SkuInfo.Status.getCaption(): String = caption
