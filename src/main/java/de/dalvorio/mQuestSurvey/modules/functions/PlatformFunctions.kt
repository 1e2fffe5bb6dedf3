package de.dalvorio.mQuestSurvey.modules.functions

import org.nfunk.jep.function.PostfixMathCommandI

/**
 * Expression functions of the platform, by their JEP name.
 */
interface PlatformFunctions {

    fun get(): Map<String, PostfixMathCommandI>
}
