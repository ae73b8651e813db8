/*
 * A single-choice list dialog whose title, items, button texts, starting choice and picker id all
 * come from the arguments written by newInstance. onCreateDialog reads them and builds the list.
 * Each tap on a row stores its index in checkedIndex, and onSaveInstanceState writes that index
 * into the saved state. The cancel button only closes the dialog.
 */
package com.telvinor.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A list to pick one entry from, with cancel and select buttons. Select reports the entry and
 * the picker's id to the activity, which must be a [Listener]. The choice made so far survives
 * the activity being recreated.
 */
class TakeawayListPickerDialog : DialogFragment() {

    interface Listener {
        fun onListPickerItemSelected(listIndex: Int, pickerId: Int)
    }

    /**
     * -1 means no row is chosen, and the list then shows no row checked.
     */
    private var checkedIndex = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        // Missing items give an empty list, and the select button then never reports.
        val items = arguments.getStringArrayList(ITEMS) ?: arrayListOf()
        // After recreation the saved choice wins over the selectedIndex given to newInstance.
        checkedIndex = savedInstanceState?.getInt(CHECKED) ?: arguments.getInt(SELECTED)
        // The index check keeps -1 or a choice outside the list from reaching the listener, for
        // example selectedIndex 5 with three items. An activity that is not a Listener gets
        // nothing.
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments.getString(TITLE))
            .setSingleChoiceItems(items.toTypedArray(), checkedIndex) { _, which -> checkedIndex = which }
            .setNegativeButton(arguments.getString(CANCEL), null)
            .setPositiveButton(arguments.getString(SELECT)) { _, _ ->
                if (checkedIndex in items.indices) {
                    (activity as? Listener)?.onListPickerItemSelected(checkedIndex, arguments.getInt(PICKER_ID))
                }
            }
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CHECKED, checkedIndex)
    }

    companion object {
        private const val PICKER_ID = "picker_id"
        private const val TITLE = "title"
        private const val ITEMS = "items"
        private const val CANCEL = "cancel"
        private const val SELECT = "select"
        private const val SELECTED = "selected"
        private const val CHECKED = "checked"

        /**
         * Items must be an ArrayList because Bundle stores string lists only in that type.
         */
        @JvmStatic
        fun newInstance(pickerId: Int, title: String, items: ArrayList<String>, cancelText: String, selectText: String, selectedIndex: Int) =
            TakeawayListPickerDialog().apply {
                arguments = Bundle().apply {
                    putInt(PICKER_ID, pickerId)
                    putString(TITLE, title)
                    putStringArrayList(ITEMS, items)
                    putString(CANCEL, cancelText)
                    putString(SELECT, selectText)
                    putInt(SELECTED, selectedIndex)
                }
            }
    }
}
