/*
 * Builds the survey screen's list as one flat run of rows. Each question, or each sub-question of
 * a composite, gets a content provider. The rows table maps each list position to a provider index
 * and a row number, with negative numbers for the question text and the attachment button. View
 * types come from that table, creating a holder picks its widget by type, and binding hands the
 * holder to its provider.
 */
package de.dalvorio.mQuestSurvey.survey

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao
import de.dalvorio.mQuestSurvey.survey.content.AbstractUserInputContentProvider
import de.dalvorio.mQuestSurvey.survey.content.ChoiceContentProvider
import de.dalvorio.mQuestSurvey.survey.content.GeneralNfcContentProvider
import de.dalvorio.mQuestSurvey.survey.content.TextInputContentProvider
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.GeneralNfcViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.TextViewHolder
import de.dalvorio.mQuestSurvey.ui.activities.SurveyActivity
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen

/**
 * The rows of the element shown: for each question (each sub-question of a composite) its text with
 * its messages and image attachment, a button for another attachment, then the rows of its content
 * provider.
 */
class SurveyViewAdapter(val activity: SurveyActivity, element: ISurveyElement) : RecyclerView.Adapter<AbstractViewHolder>() {

    /**
     * The adapter is set on each provider before initResponseSectionModel, so a provider may
     * already use activity or context there. A plain element yields one provider; a composite
     * yields one per sub-question, in list order.
     */
    val providers = (if (element is ICompositeQuestion) element.compositeQnList.map { it as ISurveyElement } else listOf(element))
        .map(::contentProvider).onEach { it.adapter = this; it.initResponseSectionModel() }

    /** The attachment file of each provider's question, if it has one on the device. */
    private val attachments = providers.map { p -> (p.surveyElementModel as? IBQuestion)?.attachment?.let { activity.attachmentFile(it) } }

    /** Each row as its provider's index and the index in its response section (-1: the text, -2: the attachment's button). */
    private val rows = providers.flatMapIndexed { i, p ->
        val button = attachments[i]?.takeUnless { AttachmentDao.instance.isImageAttachment(it.name) }?.let { listOf(i to -2) }.orEmpty()
        // Example: two sub-questions give seven rows, (0,-1), (0,-2), (0,0), (0,1), (0,2), (1,-1),
        // (1,0), when the first has a non-image attachment and three choices and the second is a
        // text input. An image attachment gets no button row; it is drawn under the question text
        // instead.
        listOf(i to -1) + button + (0 until p.getResponseSectionViewCount()).map { i to it }
    }

    val contentProviderCount get() = providers.size

    fun getContentProvider(index: Int) = providers[index]

    /**
     * Finds the position of the provider's first response row and redraws as many rows as its
     * section holds, leaving the text row untouched.
     */
    fun notifyContentProviderResponseSectionChanged(index: Int) =
        notifyItemRangeChanged(rows.indexOf(index to 0), providers[index].getResponseSectionViewCount())

    override fun getItemCount() = rows.size

    /**
     * Example: (0,-2) gives ATTACHMENT, (0,-1) gives TEXT, and (1,0) asks provider 1 for the type
     * of its first row.
     */
    override fun getItemViewType(position: Int) =
        rows[position].let { (i, row) -> if (row == -2) ATTACHMENT else if (row < 0) TEXT else providers[i].getResponseViewType(row) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        // This is 16 dp in pixels; rows get it left and right and half of it above and below.
        val padding = Screen.dpToPixel(16f, activity).toInt()
        return when (viewType) {
            711 -> GeneralNfcViewHolder(LayoutInflater.from(activity).inflate(R.layout.mq_survey_nfc, parent, false))
            // The listener looks up holder.provider on every change, so once the holder is
            // rebound, its edits go to the new provider.
            INPUT -> TextViewHolder(EditText(activity)).apply {
                textView.doAfterTextChanged { (provider as? AbstractUserInputContentProvider)?.data?.response = it.toString() }
            }
            CHOICE -> TextViewHolder(RadioButton(activity))
            ATTACHMENT -> TextViewHolder(Button(activity))
            else -> TextViewHolder(TextView(activity).apply { textSize = 18f })
        }.apply {
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.setPadding(padding, padding / 2, padding, padding / 2)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        val (i, row) = rows[position]
        // The provider and index are set before binding, so text a provider puts into an input
        // field during bind is written back into that same provider's data.
        holder.provider = providers[i]
        holder.index = row
        if (row >= 0) return providers[i].bindViewInResponseSectionAt(row, holder)
        val attachment = attachments[i]
        // A -2 row exists only when the attachment is non-null, which the non-null assertion
        // relies on.
        if (row == -2) return (holder as TextViewHolder).textView.run {
            text = attachment!!.name
            setOnClickListener { activity.openAttachment(attachment) }
        }
        val element = providers[i].surveyElementModel
        // decodeFile gives null for a file it cannot decode, which leaves the text row without a
        // drawable.
        val image = attachment?.let { BitmapFactory.decodeFile(it.path) }
        (holder as TextViewHolder).textView.apply {
            text = (listOfNotNull(element.text) + element.messages.map { it.message }).joinToString("\n")
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, image?.let { BitmapDrawable(resources, it) })
        }
    }

    companion object {
        const val TEXT = 0
        const val CHOICE = 1
        const val INPUT = 2
        const val ATTACHMENT = 3

        /** The provider of an element: NFC scan, text input (types 3 and 4) or choices. */
        fun contentProvider(element: ISurveyElement): AbstractSurveyElementContentProvider<*> = when {
            // The NFC property is checked first, so it wins even for elements of type 3 or 4.
            ElementPropertiesReader(element.elementProperties).getElementProperty("questioning_question_nfc", false) ->
                GeneralNfcContentProvider(element)
            element.type == 3 || element.type == 4 -> TextInputContentProvider(element)
            else -> ChoiceContentProvider(element)
        }
    }
}
