package com.telvinor.android.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.telvinor.android.common.TextProvider

/**
 * The app's alert: a title, a message and up to three buttons, built with chained setters and
 * shown over the activity that created it. Each button, a cancel (back key or a touch outside)
 * and the closing of the dialog by the user can report a callback code, with an optional bundle,
 * to the activity's [Callback]. A button's code comes first, then the dismiss code. Everything is
 * kept in the fragment arguments, so the dialog survives the activity being recreated.
 */
class TakeawayAlertDialog() : DialogFragment() {

    /**
     * Implemented by the activities that show these dialogs; receives the codes set on them.
     */
    interface Callback {
        fun onDialogResult(callbackCode: Int, data: Bundle?)
    }

    private var host: FragmentActivity? = null

    /** Run by the positive button besides its code; not kept when the activity is recreated. */
    private var positiveClick: View.OnClickListener? = null

    /** Set when a button or a cancel closes the dialog, as opposed to the activity going away. */
    private var closedByUser = false

    constructor(activity: FragmentActivity) : this() {
        host = activity
        arguments = Bundle()
    }

    private val config: Bundle
        get() = arguments ?: Bundle().also { arguments = it }

    fun setTitle(page: String, section: String, key: String): TakeawayAlertDialog {
        config.putString(TITLE, TextProvider.get(page, section, key))
        return this
    }

    fun setMessage(message: String?): TakeawayAlertDialog {
        config.putString(MESSAGE, message)
        return this
    }

    fun setMessage(page: String, section: String, key: String): TakeawayAlertDialog =
        setMessage(TextProvider.get(page, section, key))

    @JvmOverloads
    fun setPositiveButton(page: String, section: String, key: String, callback: Int? = null): TakeawayAlertDialog =
        setButton(POSITIVE, TextProvider.get(page, section, key), callback, null)

    fun setPositiveButton(page: String, section: String, key: String, onClick: View.OnClickListener): TakeawayAlertDialog {
        positiveClick = onClick
        return setButton(POSITIVE, TextProvider.get(page, section, key), null, null)
    }

    fun setPositiveButton(text: String, callback: Int, data: Bundle?): TakeawayAlertDialog =
        setButton(POSITIVE, text, callback, data)

    fun setNeutralButton(page: String, section: String, key: String, callback: Int, data: Bundle?): TakeawayAlertDialog =
        setButton(NEUTRAL, TextProvider.get(page, section, key), callback, data)

    @JvmOverloads
    fun setDismissCallback(callback: Int, data: Bundle? = null): TakeawayAlertDialog {
        config.putInt(DISMISS + CODE, callback)
        config.putBundle(DISMISS + DATA, data)
        return this
    }

    fun setCancelCallback(callback: Int): TakeawayAlertDialog {
        config.putInt(CANCEL + CODE, callback)
        return this
    }

    internal fun setButton(which: String, text: String, callback: Int?, data: Bundle?): TakeawayAlertDialog {
        config.putString(which + TEXT, text)
        if (callback != null) {
            config.putInt(which + CODE, callback)
        } else {
            config.remove(which + CODE)
        }
        config.putBundle(which + DATA, data)
        return this
    }

    fun show() {
        val activity = host ?: return
        activity.supportFragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        config.getString(TITLE)?.let { builder.setTitle(it) }
        config.getString(MESSAGE)?.let { builder.setMessage(it) }
        config.getString(POSITIVE + TEXT)?.let { builder.setPositiveButton(it) { _, _ -> positiveClick?.onClick(null); onButton(POSITIVE) } }
        config.getString(NEGATIVE + TEXT)?.let { builder.setNegativeButton(it) { _, _ -> onButton(NEGATIVE) } }
        config.getString(NEUTRAL + TEXT)?.let { builder.setNeutralButton(it) { _, _ -> onButton(NEUTRAL) } }
        return builder.create()
    }

    private fun onButton(which: String) {
        closedByUser = true
        report(which)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        closedByUser = true
        report(CANCEL)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (closedByUser) {
            report(DISMISS)
        }
    }

    private fun report(which: String) {
        if (!config.containsKey(which + CODE)) return
        (activity as? Callback)?.onDialogResult(config.getInt(which + CODE), config.getBundle(which + DATA))
    }

    internal companion object {
        const val TAG = "dialog_fragment"

        const val POSITIVE = "positive"
        const val NEGATIVE = "negative"
        const val NEUTRAL = "neutral"
        private const val DISMISS = "dismiss"
        private const val CANCEL = "cancel"

        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val TEXT = "_text"
        private const val CODE = "_code"
        private const val DATA = "_data"
    }
}
