/*
 * Holds fixed Locale constants for a set of languages, including a SYSTEM entry whose language
 * string is "system", so callers can compare a chosen locale against these shared instances.
 */
package com.velrivik.tsmart.utils

import java.util.Locale

object Languages {
    val SYSTEM = Locale("system", "")
    /**
     * "Hans" and "Hant" go in as the country argument, which Locale uppercases, not as a script.
     */
    val CHINESE = Locale("zh", "Hans")
    val CHINESE_HANT = Locale("zh", "Hant")
    /**
     * The empty country leaves these locales with only a language part.
     */
    val ENGLISH = Locale("en", "")
    val JAPANESE = Locale("ja", "")

    val GERMAN = Locale("de", "")
    val FRENCH = Locale("fr", "")
    val SPANISH = Locale("es", "")
    val PORTUGUESE = Locale("pt", "")
    val HINDI = Locale("hi", "")
    val INDONESIAN = Locale("id", "")
    val RUSSIAN = Locale("ru", "")
    val THAI = Locale("th", "")
    val ARABIC = Locale("ar", "")

    val ITALY = Locale("it", "")
    val NETHERLANDS = Locale("nl", "")
    val POLAND = Locale("pl", "")
    val ROMANIA = Locale("ro", "")
    val TURKEY = Locale("tr", "")
}
