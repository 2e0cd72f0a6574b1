/*
 * Builds the inclusive list of integers from `from` to `to`, which is empty when `from` exceeds
 * `to`, and shuffles it in place when asked.
 */
package com.zalrodor.safekeyboard.toolbox

import java.util.Collections

class NumberGenerator {
    fun getNumbers(from: Int, to: Int, isShuffle: Boolean = false): ArrayList<Int> {
        val numbers = arrayListOf<Int>()
        (from..to).forEach {
            numbers.add(it)
        }

        if (isShuffle) Collections.shuffle(numbers)
        return numbers
    }
}
