/*
 * Reads the stored token afresh on each access, so a new sign-in shows at once.
 */
package de.dalvorio.mQuestSurvey._mq.di

import android.content.Context
import de.dalvorio.mQuestSurvey._mq.auth.AuthToken
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor

class AuthHelper(private val context: Context) {
    val token: AuthToken get() = Authenticathor.getToken(context)
}
