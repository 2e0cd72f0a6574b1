package com.zalrodor.safekeyboard

import android.view.View

interface KeyboardWatcher {
    /** The field's whole value after each key. */
    fun onChange(view: View, value: String)

    /** An editor action: EditorInfo.IME_ACTION_NEXT (5) or IME_ACTION_DONE (6). */
    fun onKeyPress(view: View, action: Int)
}
