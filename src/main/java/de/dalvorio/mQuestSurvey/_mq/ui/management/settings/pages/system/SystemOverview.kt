/*
 * Renders a read-only, vertically scrolling summary page from an MQuestAppSummary. SystemOverview
 * lays out five sections (server, device, connectivity, mobile and Wi-Fi). Each section has an
 * uppercased, localized header followed by BaseRow title/description pairs. A hairline divider and
 * a 12 dp spacer follow every section except the last. All labels except two pass through the
 * private i18n helper, which looks keys up in I18NTexts. Values are read straight from the model
 * and only joined with string templates.
 */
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
import de.dalvorio.mQuestSurvey.ui.theme.sectionHeader
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary

/**
 * Holds no state of its own besides the remembered scroll position, so what it shows changes only
 * when the caller passes a new model.
 */
@Composable
fun SystemOverview(model: MQuestAppSummary) {

	// The top bar is empty. The Scaffold's content padding is applied before the extra 12 dp top
	// padding and before verticalScroll, so both paddings sit outside the scrolling area.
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
					style = TextStyle.sectionHeader
				)
				BaseRow(title = i18n("CONFIG_DIALOG_MANDATOR_FIELD_LABEL"), description = model.mandator)
				BaseRow(title = i18n("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL"), description = model.host)
				// "Port/" is a literal and is not localized. The value joins port and SSL info, so
				// a port of 443 reads "443 / " followed by sslInfo.
				BaseRow(title = "Port/" + i18n("CONFIG_DIALOG_SSL_FIELD_LABEL"), description = "${model.port} / ${model.sslInfo}")
				BaseRow(title = i18n("CONFIG_DIALOG_USER_FIELD_LABEL"), description = model.user)

				// Divider and spacer close the server section and start the next header 12 dp
				// lower.
				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Device
				Text(
					i18n("SUMMARY_MSG_DEVICE_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.sectionHeader
				)
				// This label comes from the branding configuration rather than an i18n key, so its
				// text follows the branding.
				BaseRow(title = MQuestBrandingConfiguration.mQuestClientAboutDescription, description = model.mquestVersion)
				BaseRow(title = i18n("DEVICE_ID_CONFIG_TITLE"), description = model.deviceID)
				// Three labels are joined with " / " to match the three values in the same order.
				// Reordering one side without the other mislabels the values.
				BaseRow(
					title = i18n("DEVICE_VENDOR_TITLE") + " / " + i18n("DEVICE_MODEL_TITLE") + " / " + i18n("SUMMARY_MSG_DEVICE_ANDROID_VERSION_TITLE"),
					description = "${model.manufacturer} / ${model.deviceModel} / ${model.androidVersion}"
				)
				BaseRow(title = i18n("SUMMARY_MSG_DEVICE_DATE"), description = model.date)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Connectivity
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.sectionHeader
				)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTION_VIA_CURRENT"), description = model.currentConnectionTypeAsString)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_IP_TITLE"), description = model.ipAddress)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))
				// Mobile
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_MOBILE_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.sectionHeader
				)
				// The same status key is used again in the Wi-Fi section. Only the section header
				// tells the two rows apart.
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), description = model.mobileInfoEnabled)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTION_STATUS"), description = model.mobileDataStateInfo)
				BaseRow(title = i18n("SUMMARY_MSG_MOBILE_CARRIER_TITLE"), description = model.mobileCarrier)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_TRANSMISSION_TITLE"), description = model.dataTransmissionInfo)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_DATA_ROAMING_TITLE"), description = model.mobileDataRoamingInfo)

				Divider(thickness = Dp.Hairline)
				Spacer(modifier = Modifier.height(12.dp))

				// Wi-Fi
				Text(
					i18n("SUMMARY_MSG_CONNECTIVITY_WIFI_TITLE").uppercase(),
					modifier = Modifier.padding(horizontal = 16.dp),
					style = TextStyle.sectionHeader
				)

				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_STATUS"), description = model.wifiInfoEnabled)
				// Signal strength is shown twice, as the model's strength value and its raw value,
				// separated by " / ".
				BaseRow(
					title = i18n("DETAILS_DIALOG_SIGNAL_STRENGTH_TITLE"),
					description = "${model.wifiSignalStrength} / ${model.wifiSignalStrengthRaw}"
				)
				BaseRow(title = i18n("SUMMARY_MSG_CONNECTIVITY_MAC_TITLE"), description = model.wifiMac)

			}
		}
	)
}

/**
 * Every call site passes only the key, and whatever I18NTexts returns is displayed unchanged.
 */
private fun i18n(key: String): String = I18NTexts.getI18NText(key)
