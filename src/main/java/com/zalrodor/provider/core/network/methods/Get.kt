/*
 * Marks a GET request; Method derives the verb from this class name.
 */
package com.zalrodor.provider.core.network.methods

class Get(url: String) : Method(url)
