package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.system

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.BaseRow
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import de.dalvorio.mQuestSurvey.ui.theme.SectionHeader
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary

/**
 * Shows the values of the passed model as they are; nothing here reads the device or refreshes the
 * rows.
 */
@Composable
fun SystemOverview(model: MQuestAppSummary) {

	Scaffold(
		topBar = {},
		content = { contentPadding ->
			Column(
				modifier = Modifier
					.padding(contentPadding)
					.padding(top = 12.dp)
					.verticalScroll(state = rememberScrollState()),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
			) {
				// ===== Server =====
				Text(
					i18n("SUMMARY_MSG_QUESTSERVER_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.SectionHeader
				)
				BaseRow(text1 = i18n("CONFIG_DIALOG_MANDATOR_FIELD_LABEL"), text2 = model.mandator)
				BaseRow(text1 = i18n("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL"), text2 = model.host)
				// "Port" is a literal and is not translated; only the SSL part of the label comes
				// from I18NTexts.
				BaseRow(text1 = "Port/" + i18n("CONFIG_DIALOG_SSL_FIELD_LABEL"), text2 = "${model.port} / ${model.sslInfo}")
				BaseRow(text1 = i18n("CONFIG_DIALOG_USER_FIELD_LABEL"), text2 = model.user)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Device
				Text(
					i18n("SUMMARY_MSG_DEVICE_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.SectionHeader
				)
				// This label comes from the branding configuration, not from I18NTexts, so it
				// follows the brand rather than the language.
				BaseRow(text1 = MQuestBrandingConfiguration.mQuestClientAboutDescription, text2 = model.mquestVersion)
				BaseRow(text1 = i18n("DEVICE_ID_CONFIG_TITLE"), text2 = model.deviceID)
				// The three label parts and the three values are joined in the same order, so
				// reorder both together.
				BaseRow(
					text1 = i18n("DEVICE_VENDOR_TITLE") + " / " + i18n("DEVICE_MODEL_TITLE") + " / " + i18n("SUMMARY_MSG_DEVICE_ANDROID_VERSION_TITLE"),
					text2 = "${model.manufacturer} / ${model.deviceModel} / ${model.androidVersion}"
				)
				BaseRow(text1 = i18n("SUMMARY_MSG_DEVICE_DATE"), text2 = model.date)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Connectivity
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.SectionHeader
				)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTION_VIA_CURRENT"), text2 = model.currentConnectionTypeAsString)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_IP_TITLE"), text2 = model.ipAddress)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))
				// Mobile
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_MOBILE_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.SectionHeader
				)
				// The same status key is reused in the Wi-Fi section; only the section header
				// tells the two rows apart.
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), text2 = model.mobileInfoEnabled)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTION_STATUS"), text2 = model.mobileDataStateInfo)
				BaseRow(text1 = i18n("SUMMARY_MSG_MOBILE_CARRIER_TITLE"), text2 = model.mobileCarrier)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_TRANSMISSION_TITLE"), text2 = model.dataTransmissionInfo)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_ROAMING_TITLE"), text2 = model.mobileDataRoamingInfo)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Wi-Fi
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_WIFI_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.SectionHeader
				)

				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), text2 = model.wifiInfoEnabled)
				// Shows the formatted strength first, then the raw value.
				BaseRow(
					text1 = i18n("DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE"),
					text2 = "${model.wifiSignalStrength} / ${model.wifiSignalStrengthRaw}"
				)
				BaseRow(text1 = i18n("SUMMARY_MSG_CONNECTIVITY_MAC_TITLE"), text2 = model.wifiMac)

			}
		}
	)
}

/**
 * Every key used above is looked up in I18NTexts on each recomposition.
 */
private fun i18n(key: String): String = I18NTexts.getI18NText(key)
