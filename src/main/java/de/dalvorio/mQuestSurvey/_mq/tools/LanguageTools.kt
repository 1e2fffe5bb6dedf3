package de.dalvorio.mQuestSurvey._mq.tools

import java.util.Locale

class LanguageTools {
    class DisplayLanguage(private val code: String, private val name: String) {
        fun summary() = "$name ($code)"
    }

    /** The name of the language [code] in the language [inLanguage], e.g. "Englisch (en)". */
    fun displayLanguage(code: String, inLanguage: String) =
        DisplayLanguage(code, Locale(code).getDisplayLanguage(Locale(inLanguage)))

    companion object {
        val it = LanguageTools()
    }
}
