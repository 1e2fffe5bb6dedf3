package de.dalvorio.mQuestSurvey

import android.os.Looper
import androidx.core.content.FileProvider
import com.sun.net.httpserver.HttpServer
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import gateway.GatewayStub
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Starts the gateway stand-in on a free port as the app's server, with user and password demo. */
fun startGatewayAsServer(): HttpServer {
    val gateway = GatewayStub.start(0)
    val dao = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
    dao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "http://127.0.0.1:" + gateway.address.port, true)
    dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "demo", true)
    dao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, CxStringEncoder(dao).encrypt("demo"), true)
    return gateway
}

/** Lets the main looper run, its clock going on, until the condition holds (the requests run on threads). */
fun waitFor(condition: () -> Boolean) {
    repeat(100) {
        if (condition()) return
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
    fail("timed out")
}

/** FileProvider keeps the folders of the first app it served, and each test's app has folders of its own. */
fun forgetFileProviderFolders() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
