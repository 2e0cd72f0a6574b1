/*
 * A verification body whose transaction and amount are both carried as strings.
 */
package app.payment.model

import com.zalrodor.provider.core.model.Model

class VerifyParams(val transaction: String, val amount: String) : Model()
