package com.zalrodor.provider.model.response

import com.zalrodor.provider.core.model.Model

/**
 * Where a card payment continues: the gateway endpoint and the parameters it is opened with.
 */
class ShetabResponse : Model() {
    var endpoint: String? = null
    var params: Params? = null
    var authority: String = ""

    class Params {
        var token: String? = null
        var params: String? = null
        var harim: String? = null
    }
}
