package app.payment.listener

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

/**
 * One callback for a field that opens its own picker or keyboard: a click and a gained focus both
 * call onFocus, and no text selection menu is offered.
 */
interface ClickableFocusListener : View.OnClickListener, View.OnFocusChangeListener, ActionMode.Callback {

    fun onFocus(view: View?, hasFocus: Boolean)

    override fun onClick(v: View?) = onFocus(v, true)

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) onFocus(v, true)
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

    override fun onDestroyActionMode(mode: ActionMode?) {}
}
