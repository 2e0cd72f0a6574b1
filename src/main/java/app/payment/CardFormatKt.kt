package app.payment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.payment.listener.ClickableFocusListener
import java.util.Calendar

/**
 * Converts a Gregorian year to a Jalali (Persian) year.
 * @param gregorianYear The Gregorian year to convert.
 * @return The corresponding Jalali year.
 */
fun toJalaliYear(gregorianYear: Int): Int {
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, gregorianYear)
    var year = cal.time.year + 1900
    val yearMod = year % 4
    if (yearMod != 0) {
        val dayCount = 0 + if (year > 1996 && yearMod == 1) 11 else 10
        val day = dayCount % 30
        val month = dayCount / 30
        year -= 622
    } else {
        val offset = if (year >= 1996) 79 else 80
        if (offset < 0) {
            val dayCount = 0 - offset
            if (dayCount <= 186) {
                val day = dayCount % 31
                val month = dayCount / 31
            } else {
                val rest = dayCount - 186
                val day = rest % 30
                val month = rest / 30
            }
            year -= 621
        } else {
            year -= 622
        }
    }
    return year + 1
}

/**
 * Removes all dashes from the input string.
 * @param s The string to process.
 * @return The string without dashes.
 */
fun stripDashes(s: String): String {
    return s.trim().replace("-", "")
}

/**
 * Adds a separator to the string at specified intervals.
 * @receiver The string to format.
 * @param separator The character to insert between groups.
 * @param groupSize The number of characters per group.
 * @return The formatted string.
 */
fun String.groupWithSeparator(separator: Char = '-', groupSize: Int = 4): String {
    val groups = mutableListOf<String>()
    var start = 0
    while (start < length) {
        val end = (start + groupSize).coerceAtMost(length)
        groups.add(substring(start, end))
        start = end
    }
    val result = StringBuilder()
    for (i in groups) {
        result.append(i).append(separator)
    }
    return result.toString().removeSuffix("-")
}

/**
 * Adds a card formatter to an AppCompatEditText.
 * Automatically inserts a separator and validates the card number using Luhn algorithm.
 * Changes the text color based on validation.
 * @receiver The input field for the card number.
 */
fun AppCompatEditText.addCardFormatter() {
    val editText = this
    editText.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {
            try {
                if (s.isNotEmpty() && s.length % 5 == 0) {
                    val lastChar = s[s.length - 1]
                    if ("-" == lastChar.toString()) {
                        s.delete(s.length - 1, s.length)
                    }
                    if (lastChar.isDigit() && TextUtils.split(s.toString(), "-").size <= 19) {
                        s.insert(s.length - 1, "-")
                    }
                }
                val result = stripDashes(s.toString())
                val colorId =
                    if (result.length > 15 && !result.isValidLuhn()) android.R.color.holo_red_dark else android.R.color.black
                val color = ContextCompat.getColor(editText.context, colorId)
                editText.setTextColor(color)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    })
}

/**
 * Sets up custom focus and click listeners for an AppCompatEditText.
 * @receiver The input field to configure.
 * @param focusableListener The listener to handle click and focus events.
 */
fun AppCompatEditText.setupClickableFocus(
    focusableListener: ClickableFocusListener
) {
    run {
        showSoftInputOnFocus = false
        customSelectionActionModeCallback = focusableListener
        setOnClickListener(focusableListener)
        onFocusChangeListener = focusableListener
        clearFocus()
    }
}

/**
 * Sets formatted card number to an AppCompatEditText.
 * @receiver The input field for the card number.
 * @param cardNumber The card number.
 * @param groupSize Size of digit groups (default is 4).
 * @param applyFormatting Not used.
 */
fun AppCompatEditText.setFormattedPan(
    cardNumber: String,
    groupSize: Int = 4,
    applyFormatting: Boolean = true
) {
    val colorId =
        if (cardNumber.length > 15 && !cardNumber.isValidLuhn()) android.R.color.holo_red_dark else android.R.color.black
    val color = ContextCompat.getColor(context, colorId)
    setTextColor(color)
    setText(cardNumber.groupWithSeparator('-', groupSize))
}

/**
 * Extracts raw digits from a formatted card number input.
 * @receiver The input field.
 * @return The card number digits as a string without separators.
 */
fun AppCompatEditText.getDigits(): String {
    return stripDashes(text.toString())
}

/**
 * Validates a card number using the Luhn algorithm.
 * @receiver The card number as a string (can contain dashes).
 * @return True if valid, false otherwise.
 */
fun String.isValidLuhn(): Boolean {
    val realNumber = replace("-", "")
    var sum = 0
    var doubled = false

    // Process digits from right to left
    for (i in realNumber.length - 1 downTo 0) {
        var digit = try {
            realNumber.substring(i, i + 1).toInt()
        } catch (e: Throwable) {
            0
        }

        if (doubled) {
            digit *= 2
            if (digit > 9) {
                digit = digit % 10 + 1
            }
        }
        sum += digit
        doubled = !doubled
    }

    return sum % 10 == 0
}

/**
 * Parses the expiry date from a MM/YY formatted text field.
 * @receiver The input field.
 * @return A CardExpiry object containing month and year, or null if the field has no text.
 */
fun AppCompatEditText.parseExpiryDate(): CardExpiry? {
    val data = text?.takeIf { it.isNotEmpty() } ?: return null
    return data.split("/").run {
        CardExpiry(
            year = last().trim(), month = first().trim()
        )
    }
}

/**
 * Checks whether the input field is empty or null.
 * @receiver The input field.
 * @return True if the field is empty or null.
 */
fun AppCompatEditText.isEmpty(): Boolean {
    return text.let { it == null || it.isEmpty() }
}
