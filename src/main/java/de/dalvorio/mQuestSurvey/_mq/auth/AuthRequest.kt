package de.dalvorio.mQuestSurvey._mq.auth

/** The answers of the token endpoint to a sign-in and to a token refresh. */
interface AuthRequest {
    interface GetTokenCallback {
        fun didGetToken(status: Int, requestCode: Int, responseText: String?)

        fun didGetTokenFailed(status: Int, responseMessage: String?)
    }

    interface RefreshTokenCallback {
        fun didRefreshToken(status: Int, requestCode: Int, responseText: String?)

        fun didRefreshTokenFailed(status: Int, responseMessage: String?)
    }
}
