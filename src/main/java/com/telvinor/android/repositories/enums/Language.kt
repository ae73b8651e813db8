package com.telvinor.android.repositories.enums

enum class Language(val iso: String) {
    NL("nl"),
    DE("de"),
    EN("en"),
    FR("fr"),
    PL("pl"),
    BG("bg"),
    RO("ro"),
    PT("pt");

    companion object {
        /** The language with this iso code (any case), or null. */
        @JvmStatic
        fun getByIso(iso: String?): Language? = values().firstOrNull { it.iso.equals(iso, ignoreCase = true) }
    }
}
