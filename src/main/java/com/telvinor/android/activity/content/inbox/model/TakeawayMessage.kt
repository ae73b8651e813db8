package com.telvinor.android.activity.content.inbox.model

import java.io.Serializable
import java.util.Calendar

/**
 * One inbox message. id is -1 until the message is stored; watched tells whether it was read.
 * parrotImage is the message text shown beside the inbox picture, and linkToImage whether the row
 * shows that picture.
 */
data class TakeawayMessage(
    val id: Long,
    val date: Calendar,
    val watched: Boolean,
    val parrotImage: String,
    val title: String,
    val subheader: String,
    val linkToImage: Boolean
) : Serializable
