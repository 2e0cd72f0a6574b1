/*
 * A Gson type token naming ApiResponse, used to parse a response body into it.
 */
package app.payment.gateway

import app.payment.model.ApiResponse
import com.google.gson.reflect.TypeToken

internal class FetchInfoTypeToken : TypeToken<ApiResponse>()
