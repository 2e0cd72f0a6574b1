package app.payment

/**
 * A card's expiry as typed, e.g. "05/08" gives month "05" and year "08".
 */
class CardExpiry(val year: String, val month: String) {
    val isValid: Boolean
        get() = month.toIntOrNull() in 1..12 && year.isNotEmpty() && year.all { it.isDigit() }
}
