/*
 * Thrown when a gateway answer lacks the data a reader needs.
 */
package com.zalrodor.contract

class IllegalPayloadException(message: String?) : Exception(message)
