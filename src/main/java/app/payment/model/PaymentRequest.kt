/*
 * Holds a single endpoint string for a payment request.
 */
package app.payment.model

class PaymentRequest(val endpoint: String)
