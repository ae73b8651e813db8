package com.telvinor.android.repositories.service

/**
 * A notice the server sends with any answer, with its title and text per language iso code.
 */
class EmergencyMessage(
    val id: String,
    val titles: Map<String, String>,
    val messages: Map<String, String>
) : java.io.Serializable
