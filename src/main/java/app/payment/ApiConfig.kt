/*
 * ApiConfig holds one process-wide endpoint and API key and builds each request URL from them.
 * ApiConfig.init must run before ApiConfig.getInstance is called.
 */
package app.payment

/**
 * Each URL lambda prefixes endpoint verbatim, so endpoint must supply its own trailing separator.
 */
class ApiConfig private constructor(private var endpoint: String, val apiKey: String) {

    val tokenUrlBuilder: (String) -> String = { "${endpoint}token/${it}.json" }
    val payUrlProvider: () -> String = { "${endpoint}pay.json" }
    val bankCardsUrl: (String) -> String = { "${endpoint}cards/${it}.json" }
    val cardTokenUrl: () -> String = { "${endpoint}otp.json" }
    val verifyUrlBuilder: (String) -> String = { token ->
        "${endpoint}verify.json?auth=$apiKey&&token=$token"
    }


    companion object {
        private var instance: ApiConfig? = null

        /**
         * The cast fails while instance is still null.
         */
        fun getInstance(): ApiConfig {
            return instance as ApiConfig
        }

        fun init( endpoint: String,apiKey: String) {
            instance = ApiConfig(endpoint , apiKey)
        }

    }
}
