package de.dalvorio.mQuestSurvey.branding

/**
 * The values of this build's brand: the showcase server of the Showcase profile and the about texts.
 */
object MQuestBrandingConfiguration {
    const val mQuestClientShowcaseHost = "showcase.example.org"
    const val mQuestClientShowcaseMandator = "showcase"
    const val mQuestClientShowcaseUser = "demo"
    const val mQuestClientShowcasePassword = "demo"
    const val mQuestClientAboutDescription = "mQuest Survey"
}
