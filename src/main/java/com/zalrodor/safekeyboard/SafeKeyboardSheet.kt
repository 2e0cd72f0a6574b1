/*
 * A bottom-sheet digit pad: show binds it to a field and a watcher, and onViewCreated labels the
 * ten keys with a generated number order and wires them. Every key edits the bound field's text in
 * place through type, which then reports the full text. Next and done only report the action,
 * leaving focus to the watcher.
 */
package com.zalrodor.safekeyboard

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrodor.provider.mpg.R
import com.zalrodor.safekeyboard.toolbox.NumberGenerator

/**
 * A digit pad in a new random order each time it opens, in place of the system keyboard. It types
 * into the field it was shown for and reports every change and the next/done keys to the watcher.
 */
class SafeKeyboardSheet(private val manager: FragmentManager, keyboardKey: String) :
    BottomSheetDialogFragment() {

    /**
     * The current target, replaced by each show, so keys always type into the latest field.
     */
    private var editText: EditText? = null
    private var watcher: KeyboardWatcher? = null

    /** Showing again while open only moves the pad to the given field. */
    fun show(editText: EditText, watcher: KeyboardWatcher) {
        this.editText = editText
        this.watcher = watcher
        // Adding a fragment that is already added throws, so only the first call shows it.
        if (!isAdded) show(manager, SafeKeyboardSheet::class.java.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_safe_keyboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // numbers[i] labels key KEYS[i], and the same value is appended on a tap, so the label and
        // the typed digit always match.
        val numbers = NumberGenerator().getNumbers(0, 9, true)
        KEYS.forEachIndexed { i, id ->
            view.findViewById<AppCompatButton>(id).apply {
                text = numbers[i].toString()
                setOnClickListener { type { it.append(numbers[i].toString()) } }
            }
        }
        view.findViewById<AppCompatButton>(R.id.btn_key_delete).setOnClickListener {
            // Removes the last character; an empty field is left as is, yet the watcher still
            // hears of it.
            type { if (it.isNotEmpty()) it.delete(it.length - 1, it.length) }
        }
        view.findViewById<AppCompatButton>(R.id.btn_key_next).setOnClickListener {
            editText?.let { watcher?.onKeyPress(it, EditorInfo.IME_ACTION_NEXT) }
        }
        view.findViewById<AppCompatButton>(R.id.btn_key_done).setOnClickListener {
            editText?.let { watcher?.onKeyPress(it, EditorInfo.IME_ACTION_DONE) }
        }
    }

    private fun type(edit: (Editable) -> Unit) {
        // Before show there is no field, and keys do nothing.
        val field = editText ?: return
        field.text?.let(edit)
        watcher?.onChange(field, field.text.toString())
    }

    private companion object {
        /**
         * Order matters: position i takes numbers[i].
         */
        val KEYS = intArrayOf(
            R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
            R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9,
        )
    }
}
