/*
 * Every value is computed once in the constructor from the properties DAO, the gateway URL and the
 * connectivity, telephony and Wi-Fi services. Yes/no facts pass through yesNo, so they come out as
 * localized labels rather than booleans. A new instance is needed for current figures.
 */
package de.dalvorio.mQuestSurvey.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import java.text.DateFormat
import java.util.Date
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * What the system overview shows, read when it is made: the server settings, the device and its
 * connections.
 */
@SuppressLint("HardwareIds", "MissingPermission")
@Suppress("DEPRECATION")
class MQuestAppSummary(context: Context) {
    private val dao = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
    /**
     * This is null when the gateway URL does not parse; host is then null, port is an empty string
     * and sslInfo reads no.
     */
    private val url = ManagementControl.instance().gatewayUrl(context).toHttpUrlOrNull()
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val telephony = context.getSystemService(TelephonyManager::class.java)
    private val wifi = context.applicationContext.getSystemService(WifiManager::class.java)

    val mandator: String? = dao.mandator
    val host: String? = url?.host
    /**
     * This is an Int when the URL parsed and the empty string otherwise, so its type is Any.
     */
    val port = url?.port ?: ""
    val sslInfo = yesNo(url?.isHttps == true)
    val user: String? = dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true)

    val mquestVersion: String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    val deviceID: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    val manufacturer: String = Build.MANUFACTURER
    val deviceModel: String = Build.MODEL
    val androidVersion: String = Build.VERSION.RELEASE
    val date: String? = DateFormat.getDateTimeInstance().format(Date())

    /**
     * This holds the active network's type name, or the localized not-connected text when no
     * network is active.
     */
    val currentConnectionTypeAsString: String? = connectivity.activeNetworkInfo?.typeName ?: i18n("SUMMARY_MSG_NOT_CONNECTED")
    /**
     * All addresses of the active network are joined with the default comma separator. The value
     * is null when there is no active network or it has no link properties.
     */
    val ipAddress: String? = connectivity.getLinkProperties(connectivity.activeNetwork)?.linkAddresses
        ?.joinToString { it.address.hostAddress.orEmpty() }

    /**
     * Only a ready SIM reads yes; an absent or locked SIM reads no.
     */
    val mobileInfoEnabled: String? = yesNo(telephony.simState == TelephonyManager.SIM_STATE_READY)
    val mobileDataStateInfo: String? = i18n(
        if (telephony.dataState == TelephonyManager.DATA_CONNECTED) "SUMMARY_MSG_CONNECTED" else "SUMMARY_MSG_NOT_CONNECTED"
    )
    val mobileCarrier: String? = telephony.networkOperatorName
    /**
     * Any data activity other than none, including dormant, reads yes.
     */
    val dataTransmissionInfo: String? = yesNo(telephony.dataActivity != TelephonyManager.DATA_ACTIVITY_NONE)
    val mobileDataRoamingInfo: String? = yesNo(telephony.isNetworkRoaming)

    val wifiInfoEnabled: String? = yesNo(wifi.isWifiEnabled)
    val wifiSignalStrengthRaw = wifi.connectionInfo.rssi
    /**
     * calculateSignalLevel with 5 levels gives 0 to 4, so the text is 0, 25, 50, 75 or 100 %;
     * level 3, for example, shows 75 %.
     */
    val wifiSignalStrength = "${WifiManager.calculateSignalLevel(wifiSignalStrengthRaw, 5) * 25} %"
    val wifiMac: String? = wifi.connectionInfo.macAddress

    /**
     * This turns a boolean into the localized yes or no label.
     */
    private fun yesNo(value: Boolean) = i18n(if (value) "YES_LABEL" else "NO_LABEL")

    private fun i18n(key: String) = I18NTexts.getI18NText(key)
}
