package de.dalvorio.mQuestSurvey.modules.functions

import android.util.Log

/**
 * This class provides access to the platform functions.
 */
class PlatformFunctionsProvider {

    companion object {
        /**
         * Kept in the companion, so every instance shares the one cached container once it is set.
         */
        private var functions: PlatformFunctions? = null
        val provider: PlatformFunctionsProvider = PlatformFunctionsProvider()
        const val AUDIT_FUNCTIONS =
            "de.dalvorio.mQuestSurvey._mq.custom.platform_functions.AuditFunctions"
    }

    /**
     * Returns the functions which can be executed on platform.
     *
     * If that object is not available, then an empty version of the platform functions container (to avoid null-checks) will be returned.
     */
    fun getFunctions(): PlatformFunctions {
        try {
            // The first call stores an EmptyFunctions, so every later call returns that same
            // object.
            return functions ?: EmptyFunctions().apply { functions = this }
        } catch (e: Exception) {
            // log something, so that the developer can figure out what's missing:
            Log.e("mQuest", "Error while loading flavor-specific functions-integration class!")

            // give a hint to the developer what needs to be done to fix the crash:
            throw IllegalStateException("Please define the sourceSets in the build.gradle for the current build-variant (flavor)!")
        }
    }
}
