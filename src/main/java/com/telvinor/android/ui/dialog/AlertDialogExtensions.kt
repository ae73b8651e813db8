/*
 * Extension setters that fill a TakeawayAlertDialog with fixed texts from TextProvider under the
 * takeaway page: titles and messages for connection, login and session errors, plus OK, cancel and
 * retry buttons.
 */
package com.telvinor.android.ui.dialog

import com.telvinor.android.common.TextProvider

/**
 * The texts and buttons most alerts share. Each returns the dialog, so calls can be chained.
 */

fun TakeawayAlertDialog.setConnectionErrorMessage(): TakeawayAlertDialog =
    setTitle("takeaway", "dialog", "connection_problem_title")
        .setMessage("takeaway", "dialog", "connection_problem_message")

/**
 * Shares the notification title with the session-expired message and differs only in the message
 * key.
 */
fun TakeawayAlertDialog.setLoginErrorMessage(): TakeawayAlertDialog =
    setTitle("takeaway", "dialog", "notification_title")
        .setMessage("takeaway", "login_dialog", "login_failed")

fun TakeawayAlertDialog.setSessionExpiredErrorMessage(): TakeawayAlertDialog =
    setTitle("takeaway", "dialog", "notification_title")
        .setMessage("takeaway", "login_dialog", "session_expired")

/**
 * With no callback, setButton removes any earlier positive code, so the button only closes the
 * dialog.
 */
@JvmOverloads
fun TakeawayAlertDialog.setOkButtonAsPositive(callback: Int? = null): TakeawayAlertDialog =
    setButton(TakeawayAlertDialog.POSITIVE, TextProvider.get("takeaway", "dialog", "ok"), callback, null)

/**
 * Sets no code, so this button reports nothing of its own.
 */
fun TakeawayAlertDialog.setCancelButtonAsNegative(): TakeawayAlertDialog =
    setButton(TakeawayAlertDialog.NEGATIVE, TextProvider.get("takeaway", "dialog", "cancel"), null, null)

/**
 * Retry always needs a code and carries no bundle.
 */
fun TakeawayAlertDialog.setRetryButtonAsNeutral(callback: Int): TakeawayAlertDialog =
    setButton(TakeawayAlertDialog.NEUTRAL, TextProvider.get("takeaway", "dialog", "retry"), callback, null)
