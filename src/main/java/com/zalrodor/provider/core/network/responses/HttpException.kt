package com.zalrodor.provider.core.network.responses

/**
 * A response outside 2xx; the message is the raw error body.
 */
class HttpException(val code: Int, body: String?) : Exception(body)
