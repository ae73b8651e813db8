/*
 * Lets the user add, edit or remove the note for one product and hands the outcome back to the
 * caller as an activity result. starterIntent builds the launch intent with the product id, the
 * product name and an optional current note. onCreate reads these extras and uses the presence of
 * the note to pick add or edit wording and to decide whether the delete button shows. Confirming
 * returns RESULT_OK with a cleaned-up remark and the product id. Deleting returns RESULT_OK with
 * only the product id, so the caller reads a null RESULT_REMARK for a removal.
 */
package com.telvinor.android.activity.basket.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText

class NoteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_note)
        TakeawayApplication.orderFlowComponent?.inject(this)
        setSupportActionBar(findViewById(R.id.noteToolbar))

        // A null note means the extra was never set, which starterIntent does only when there is
        // no note, and the screen is then in add mode.
        val currentNote = intent.getStringExtra(EXTRA_CURRENT_NOTE)
        val productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        val productName = intent.getStringExtra(EXTRA_PRODUCT_NAME)

        title = if (currentNote == null) {
            TextProvider.get("productnote", "productnote", "add_note")
        } else {
            TextProvider.get("productnote", "productnote", "edit_note")
        }

        with(findViewById<TakeawayEditText>(R.id.noteInput)) {

            setText(currentNote ?: "")
            label = if (currentNote == null) {
                // Every "%" in the label text is replaced with the product name, so "Note for %"
                // with "Pizza" reads "Note for Pizza".
                TextProvider.get("productnote", "productnote", "add_note_for").replace("%", productName)
            } else {
                TextProvider.get("productnote", "productnote", "edit_note_for").replace("%", productName)
            }

            // The confirm button is enabled only while the input holds at least one non-whitespace
            // character.
            textChangedListener = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    this@NoteActivity.findViewById<TakeawayButton>(R.id.noteConfirmButton).isEnabled = !s.isNullOrBlank()
                }

                override fun afterTextChanged(s: Editable?) {}
            }

            requestFocus()
        }

        with(findViewById<TakeawayButton>(R.id.noteConfirmButton)) {
            text = TextProvider.get("productnote", "productnote", "save_note")
            // The watcher is attached after setText above and fires only on later edits, so the
            // prefilled note would not set the button's starting state; it is set here instead.
            isEnabled = !this@NoteActivity.findViewById<TakeawayEditText>(R.id.noteInput).text.isNullOrBlank()
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().apply {

                    // Steps run in order: trim, one pass turning each pair of spaces into one,
                    // then newlines to spaces. A single pass leaves four spaces as two, and
                    // "a\n\nb" becomes "a  b" with two spaces, because the newlines become spaces
                    // only after the space pass.
                    val newRemark = this@NoteActivity.findViewById<TakeawayEditText>(R.id.noteInput).text
                            .trim().toString()
                            .replace("  ", " ")
                            .replace("\n", " ")

                    // A blank remark is sent as null rather than as an empty string.
                    putExtra(RESULT_REMARK, if (newRemark.isBlank()) null else newRemark)
                    putExtra(RESULT_PRODUCT_ID, productId)
                })
                finish()
            }
        }

        with(findViewById<TakeawayButton>(R.id.noteDeleteButton)) {
            // The delete button shows only when an existing note was passed in.
            visibility = if (currentNote == null) View.GONE else View.VISIBLE
            text = TextProvider.get("productnote", "productnote", "remove_note")
            setOnClickListener {
                // No RESULT_REMARK is put here, so the caller reads null for it, the same value a
                // blank remark gives.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(RESULT_PRODUCT_ID, productId)
                })
                finish()
            }
        }
    }

    /**
     * Going up finishes without setResult, so the caller gets Android's default RESULT_CANCELED
     * and keeps the note unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }
    }

    companion object {
        const val RESULT_REMARK = "result_remark"
        const val RESULT_PRODUCT_ID = "result_product_id"
        private const val EXTRA_CURRENT_NOTE = "current_note"
        private const val EXTRA_PRODUCT_ID = "product_id"
        private const val EXTRA_PRODUCT_NAME = "product_name"

        fun starterIntent(context: Context,
                          productId: String,
                          productName: String,
                          currentNote: String?) = Intent(context, NoteActivity::class.java)
                .apply {
                    putExtra(EXTRA_PRODUCT_ID, productId)
                    putExtra(EXTRA_PRODUCT_NAME, productName)
                    // The note extra is left out when null, so onCreate can tell add mode from
                    // edit mode by a null getStringExtra.
                    currentNote?.let { putExtra(EXTRA_CURRENT_NOTE, it) }
                }
    }
}
