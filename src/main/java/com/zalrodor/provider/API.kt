/*
 * Groups URL builders by service; each entry is a function, so a URL is built only when asked for,
 * and the (String) entries take an argument.
 */
package com.zalrodor.provider

/**
 * The URLs the repositories ask for, by service.
 */
object API {
    object ZalroDor {
        val AUTHORITY_CHECKOUT: (String) -> String = CheckoutAuthorityUrl
        val PAY_VIA_CARD: () -> String = CardPaymentUrl
        val SHETAB_VERIFICATION: () -> String = CardVerificationUrl
    }

    object Contract {
        val START_PAY_LOCALIZATION_CONTRACT: (String) -> String = StartPayLocalizationUrl
    }

    object Sku {
        val SKU_DETAILS: (String) -> String = SkuDetailsUrl
        val SKU_AUTHORITY: (String) -> String = SkuAuthorityUrl
    }
}
