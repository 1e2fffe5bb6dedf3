/*
 * Backs a survey question whose answer is text read from an NFC tag. Tapping the scan button turns
 * on foreground dispatch for the current activity and shows a hint dialog; the tag arrives through
 * onNewIntent, where the first text record of the first NDEF message is decoded into
 * data.response, the view is refreshed and reactions are triggered. The other button clears the
 * answer. initResponseSectionModel must run first, because it loads the stored answer and the NFC
 * adapter; onPause turns dispatch off and closes the dialog, and prepareSurveyElementResponse
 * copies data.response back into the survey element.
 */
package de.dalvorio.mQuestSurvey.survey.content

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.view.View
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.notification.NotificationUtil
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.GeneralNfcViewHolder

/**
 * The idea is to provide a NFC scan field, that will read the NFC content and write the ndef message as input text.
 */
class GeneralNfcContentProvider(val surveyElement: ISurveyElement) :
    AbstractSurveyElementContentProvider<String>(surveyElement) {

    /**
     * Re-read from the element properties on every access, and defaults to showing the scanned
     * text.
     */
    private val displayScanResult: Boolean
        get() {
            val reader = ElementPropertiesReader(surveyElement.elementProperties)
            return reader.getElementProperty("questioning_question_nfc_display_content", true)
        }

    /**
     * Stays null on devices without NFC, which makes a scan attempt show the error toast.
     */
    private var nfcAdapter: NfcAdapter? = null
    private var scanDialog: AlertDialog? = null

    /**
     * Any view other than the scan button, in practice the delete button, clears the answer and
     * notifies like a new scan.
     */
    override fun onResponseItemClicked(position: Int, view: View) {
        if (view.id == R.id.nfc_scan_button) {
            enableNfcForegroundDispatch()
        } else {
            data.response = ""
            notifyUpdateContentExceptText()
            triggerReaction()
        }
    }

    override fun onPause() {
        // Dispatch is turned off before super.onPause so the activity no longer claims tags once
        // it leaves the foreground.
        disableNfcForegroundDispatch()
        scanDialog?.dismiss()
        super.onPause()
    }

    override fun onNewIntent(intent: Intent?) {
        intent ?: return
        // The hint dialog is closed for every incoming intent, but only ACTION_NDEF_DISCOVERED
        // intents are decoded.
        scanDialog?.dismiss()
        if (intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {

            val rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // A missing EXTRA_NDEF_MESSAGES extra gives null here and leads to the error toast
            // instead of a crash.
            val messages = rawMessages?.map { it as NdefMessage }

            if (messages == null) {
                showErrorToast()
                log.info("Did not find any NFC messages")
            } else {
                try {
                    processNdefMessages(messages)
                } catch (e: Exception) {
                    showErrorToast()
                    log.error("Could not decode NFC payload", e)
                }
            }
        }
    }

    override fun canQuickClick(): Boolean {
        return true
    }

    override fun getResponseSectionViewCount(): Int {
        return 1
    }

    override fun getResponseViewType(indexInResponseSection: Int): Int {
        return 711
    }

    override fun initResponseSectionModel() {
        data.response = data.surveyElementResponseText
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    }

    override fun bindViewInResponseSectionAt(
        indexInResponseSection: Int,
        viewHolder: AbstractViewHolder
    ) {
        val holder = viewHolder as GeneralNfcViewHolder
        // An empty response counts as no scan, showing only the start-scan button and hiding the
        // delete button and last-scan text.
        if (data.response.isEmpty()) {
            holder.scanButton.text = super.getSurveyTextProperty("survey_nfc_start_scan", i18n("SURVEY_NFC_START_SCAN_ANDROID"))
            holder.deleteButton.visibility = View.GONE
            holder.lastScanTextView.text = ""
            holder.lastScanTextView.visibility = View.GONE
        } else {
            holder.scanButton.text = super.getSurveyTextProperty("survey_nfc_scan_again", i18n("SURVEY_NFC_SCAN_AGAIN_ANDROID"))
            holder.deleteButton.text = super.getSurveyTextProperty("survey_nfc_delete_scan", i18n("SURVEY_NFC_DELETE_SCAN_ANDROID"))
            holder.deleteButton.visibility = View.VISIBLE
            // The last-scan text is filled and shown only when the element property allows it.
            if (displayScanResult) {
                holder.lastScanTextView.text = "${super.getSurveyTextProperty("survey_nfc_last_scan", i18n("SURVEY_NFC_LAST_SCAN"))}:\n${data.response}"
                holder.lastScanTextView.visibility = View.VISIBLE
            }
        }
    }

    override fun resetChoiceForCoding(isCodedAnswerSelected: Boolean) {

    }

    override fun prepareSurveyElementResponse() {
        data.surveyElement.response.responseText = data.response
    }

    private fun enableNfcForegroundDispatch() {
        try {
            // Targets the current activity class with FLAG_ACTIVITY_SINGLE_TOP, so a scanned tag
            // is delivered to the running instance through onNewIntent instead of starting a new
            // one.
            val intent = Intent(activity.applicationContext, activity.javaClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }

            // The NFC system adds the tag extras to this intent when it fires, which needs a
            // PendingIntent that allows mutation.
            val nfcPendingIntent = PendingIntent.getActivity(activity.applicationContext, 0, intent, NotificationUtil.mutablePendingIntentFlag())
            val adapter = nfcAdapter

            if (adapter != null) {
                // Null filters and tech lists ask the adapter to send any tag to this activity
                // while dispatch is on.
                adapter.enableForegroundDispatch(activity, nfcPendingIntent, null, null)
                showScanDialog()
            } else {
                showErrorToast()
                log.error("Could not enable NFC because adapter is null")
            }
        } catch (e: UnsupportedOperationException) {
            toast(i18n("SURVEY_NFC_NOT_SUPPORTED"))
        }
        catch(e: IllegalStateException) {
            showErrorToast()
            log.error("Could not enable NFC", e)
        }
    }

    private fun disableNfcForegroundDispatch() {
        try {
            // Failures while disabling are only logged, because this runs from onPause and from
            // the dialog's cancel button.
            nfcAdapter?.disableForegroundDispatch(activity)
        } catch (e: Exception) {
            log.info("Could not disable NFC")
        }
    }

    private fun processNdefMessages(messages: List<NdefMessage>) {

        // We don't support multiple messages.
        val messageToDecode = messages.firstOrNull()!!

        // We only want the first record for now
        val recordToDecode = messageToDecode.records.firstOrNull() ?: throw IllegalArgumentException()
        // The record must have the NFC Forum text type; any other type throws and ends in the
        // error toast.
        val recordTypeBytes = recordToDecode.type ?: throw IllegalArgumentException()

        if (!recordTypeBytes.contentEquals(NdefRecord.RTD_TEXT)) {
            throw IllegalArgumentException()
        }

        // Number of leading payload bytes to skip before the content
        val bytesToSkip = getElementProperty("questioning_question_nfc_bytes_to_content", 3)
        // Text record payloads start with a status byte and the language code, so the default of 3
        // fits a two-letter code such as en; a payload of status byte, e, n, h, i becomes "hi". A
        // skip larger than the payload yields an empty answer, which the view shows as no scan.
        val decodedBytes = recordToDecode.payload.drop(bytesToSkip).toByteArray()
        data.response = String(decodedBytes, Charsets.UTF_8)
        notifyUpdateContentExceptText()
        triggerReaction()
    }

    /**
     * Displays a non-cancelable scan hint dialog while waiting for a tag.
     */
    private fun showScanDialog() {
        // The dialog cannot be dismissed by tapping outside; only its cancel button, onPause or an
        // incoming intent close it, and the reference is kept in scanDialog for the latter two.
        AlertDialog.Builder(context).apply {
            setTitle(i18n("SURVEY_NFC_SCAN_HINT_TITLE"))
            setMessage(i18n("SURVEY_NFC_SCAN_HINT"))
            setCancelable(false)
            setPositiveButton(i18n("CANCEL_COMMAND_LABEL")) { dialog, _ ->
                disableNfcForegroundDispatch()
                dialog.dismiss()
            }
            scanDialog = show()
        }
    }

    private fun showErrorToast() {
        toast(i18n("SURVEY_NFC_SCAN_FAILED"))
    }

    companion object {
        /**
         * A single logger is shared by all instances of this provider.
         */
        private val log: IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor("GeneralNfcContentProvider")
    }
}
