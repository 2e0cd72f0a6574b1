/*
 * Shows a bottom sheet listing bank cards so the user can pick one. create serializes the list
 * into the fragment arguments as a string, and onViewCreated parses it back with Gson and gives it
 * to CardAdapter together with the current selection listener. setOnCardSelected has to be called
 * before the view is created, because the listener is read only once, when the adapter is built. A
 * missing or empty list closes the sheet right away.
 */
package ui.cardpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.payment.model.BankCard
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.model.toSerialize
import com.zalrodor.provider.mpg.R

class CardIssuerSheet : BottomSheetDialogFragment() {

    companion object {
        private const val KEY_CARDS = "key_cards"
        fun create(cards: List<BankCard>): CardIssuerSheet {
            return CardIssuerSheet().apply {
                val bundle = Bundle()
                // The list is kept as one string under KEY_CARDS, and onViewCreated reads it back
                // under the same key.
                bundle.putString(KEY_CARDS, cards.toSerialize())
                arguments = bundle
            }
        }
    }

    /**
     * This stays null until it is set, and a null listener makes a click only dismiss the sheet.
     */
    private var onCardSelected: ((card: BankCard?) -> Unit)? = null

    fun showSheet(manager: FragmentManager) {
        // The class's simple name is used as the fragment tag.
        super.show(manager, CardIssuerSheet::class.java.simpleName)
    }

    fun setOnCardSelected(listener: (card: BankCard?) -> Unit) {
        onCardSelected = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_card_issuer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cards = arguments?.getString(KEY_CARDS)
            ?.let { GsonBuilder().create().fromJson<List<BankCard>>(it, object : TypeToken<List<BankCard>>() {}.type) }?.toMutableList()
        if (cards.isNullOrEmpty()) {
            dismissAllowingStateLoss()
        } else {
            // The adapter gets this sheet so that it can dismiss it after a pick.
            this.view?.findViewById<RecyclerView>(R.id.recycler_view)
                ?.adapter = CardAdapter(this, cards, onCardSelected)
        }
    }
}
