/*
 * Implements PlatformFunctions with no functions, returning an empty name-to-command map.
 */
package de.dalvorio.mQuestSurvey.modules.functions

import org.nfunk.jep.function.PostfixMathCommandI

class EmptyFunctions : PlatformFunctions {

    override fun get(): Map<String, PostfixMathCommandI> {
        return emptyMap()
    }
}
