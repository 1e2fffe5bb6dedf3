/*
 * Resolves attachment files under the app's private files directory, where each questionnaire has
 * its own folder and each task a subfolder inside it. attachmentFile is the entry point: a null
 * name yields null, PNG names go through a density-aware search and all other names through a
 * plain lookup. Both searches check the task folder before the questionnaire folder, so a
 * task-specific file overrides a shared one of the same name.
 */
package de.dalvorio.mQuestSurvey.survey.attachment

import android.content.Context
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen
import java.io.File
import kotlin.math.ceil

class AttachmentDao {

    companion object {

        /**
         * One shared instance, exposed read-only through instance; the constructor itself stays
         * public.
         */
        private val shared = AttachmentDao()

        val instance: AttachmentDao
            get() = shared
    }

    /**
     * Layout is filesDir/media/mqAttach/<questionnaire>/<task folder>/<attachment>.
     */
    private fun attachmentsDirectory(context: Context): File {
        val mediaDir = File(context.filesDir, "media")
        return File(mediaDir, "mqAttach")
    }

    private fun questionnaireAttachmentsDirectory(context: Context, questionnaireName: String): File {
        return File(attachmentsDirectory(context), questionnaireName)
    }

    private fun taskAttachmentsDirectory(
        context: Context,
        taskId: String,
        questionnaireName: String
    ): File {
        // The task folder name is whatever MQuestTaskBL.replaced_taskId returns for the raw id, so
        // callers pass the unmodified task id.
        val replaced_taskId = MQuestTaskBL.replaced_taskId(taskId)
        return File(questionnaireAttachmentsDirectory(context, questionnaireName), replaced_taskId)
    }

    fun questionnaireAttachment(
        context: Context,
        questionnaireName: String,
        attachmentName: String
    ): File {
        return File(questionnaireAttachmentsDirectory(context, questionnaireName), attachmentName)
    }

    fun taskAttachment(
        context: Context,
        taskId: String,
        questionnaireName: String,
        attachmentName: String
    ): File {
        return File(taskAttachmentsDirectory(context, taskId, questionnaireName), attachmentName)
    }

    fun attachmentFile(
        context: Context,
        taskId: String,
        questionnaireName: String,
        attachmentName: String?
    ): File? {
        attachmentName ?: return null
        // Only names ending in .png, in any letter case, use the scaled-variant search.
        return if (isImageAttachment(attachmentName)) {
            findImageAttachment(
                context,
                taskId,
                questionnaireName,
                attachmentName,
                Screen.getDensity(context)
            )
        } else {
            findNonImageAttachment(context, taskId, questionnaireName, attachmentName)
        }
    }

    private fun findNonImageAttachment(
        context: Context,
        taskId: String,
        questionnaireName: String,
        attachmentName: String
    ): File? {
        val taskAttachment = taskAttachment(context, taskId, questionnaireName, attachmentName)
        // Returns null when the file exists in neither folder, so callers must handle a missing
        // attachment.
        return if (taskAttachment.exists()) {
            taskAttachment
        } else {
            val questionnaireAttachment =
                questionnaireAttachment(context, questionnaireName, attachmentName)
            if (questionnaireAttachment.exists())
                questionnaireAttachment
            else
                null
        }
    }

    private fun findImageAttachment(
        context: Context,
        taskId: String,
        questionnaireName: String,
        attachmentName: String,
        targetScale: Float
    ): File? {
        for (i in ceil(targetScale).toInt() downTo 1) {
            val imageWithScale = fileNameWithScale(attachmentName, i)
            val taskAttachment = taskAttachment(context, taskId, questionnaireName, imageWithScale)
            if (taskAttachment.exists()) {
                return taskAttachment
            }
        }
        // Same descending scan in the questionnaire folder, reached only when no scaled or plain
        // variant exists for the task.
        for (i in ceil(targetScale).toInt() downTo 1) {
            val imageWithScale = fileNameWithScale(attachmentName, i)
            val questionnaireAttachment =
                questionnaireAttachment(context, questionnaireName, imageWithScale)
            if (questionnaireAttachment.exists()) {
                return questionnaireAttachment
            }
        }
        return null
    }

    private fun fileNameWithScale(fileName: String, scale: Int): String {
        if (scale == 1) {
            return fileName
        }
        var result = fileName
        val extPosition = fileName.lastIndexOf(".")
        // A name whose only dot is its first character, such as .png, is returned unchanged.
        if (extPosition != 0 && extPosition < fileName.length) {
            val ext = fileName.substring(extPosition + 1)
            result = "${fileName.removeSuffix(".$ext")}@${scale}x.$ext"
        }
        return result
    }

    fun isImageAttachment(name: String?): Boolean {
        name ?: return false
        return name.endsWith(".png", ignoreCase = true)
    }
}
