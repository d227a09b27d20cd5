/*
 * Checks the rules that BaseResponseBean.dataConvert and BaseViewModel.launch apply to server
 * replies. The reply helper parses JSON with Gson into a BaseResponseBean<String>. The failure
 * helper runs dataConvert and returns the message of the exception it throws, or null if none is
 * thrown. The tests cover four cases: errCode "0" returns the data, and any other code toasts and
 * throws. E0300 clears the stored login and posts token_expired. launch turns connection failures
 * into one network message, while other exceptions keep their own message.
 */
package com.melrirex.base

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.base.bean.LoadState
import com.melrirex.base.utils.SpUtil
import com.melrirex.base.viewmodel.BaseViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerReplyRuleTest {
    /**
     * The anonymous TypeToken keeps the String type argument, which a plain class literal would
     * lose to erasure.
     */
    private fun reply(json: String): BaseResponseBean<String> =
        Gson().fromJson(json, object : TypeToken<BaseResponseBean<String>>() {}.type)

    private fun failure(json: String): String? = try {
        reply(json).dataConvert()
        null
    } catch (e: Exception) {
        e.message
    }

    @Test
    fun successGivesDataAndOtherCodesToastAndThrow() {
        assertEquals("ok", reply("""{"errCode":"0","data":"ok"}""").dataConvert())
        // A non-zero code throws with errMsg as the message and also toasts errMsg.
        assertEquals("bad phone", failure("""{"errCode":"E1001","errMsg":"bad phone"}"""))
        assertEquals("bad phone", ShadowToast.getTextOfLatestToast())
        // For E03023 the exception still carries errMsg, but the toast shows the app's own fixed
        // text instead of the server's text.
        assertEquals("taken", failure("""{"errCode":"E03023","errMsg":"taken"}"""))
        assertEquals("账号已注册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredLoginClearsTheLoginAndPostsTokenExpired() {
        // All three stored login keys are seeded so the test can see each one cleared.
        SpUtil.set("user_token", "t")
        SpUtil.set("user_id", "7")
        SpUtil.set("com.melrirex.superApp.user.user", "{}")
        val posted = mutableListOf<String>()
        // observeForever needs no lifecycle owner, so the post is recorded without an activity.
        LiveEventBus.get("token_expired", String::class.java).observeForever { posted.add(it) }
        assertEquals("expired", failure("""{"errCode":"E0300","errMsg":"expired"}"""))
        // The main looper is idled before the checks, so anything the failure posted there has
        // run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", SpUtil.get("user_token", ""))
        assertEquals("", SpUtil.get("user_id", ""))
        assertEquals(null, SpUtil.getObject("com.melrirex.superApp.user.user", Any::class.java))
        // Exactly one event, with the value "1", must be posted.
        assertEquals(listOf("1"), posted)
    }

    @Test
    fun launchTurnsAFailedConnectionIntoTheNetworkMessage() {
        val viewModel = BaseViewModel()
        val looper = shadowOf(Looper.getMainLooper())
        var completed = 0
        viewModel.launch({
            // Port 1 on localhost normally refuses the connection, so execute throws an
            // IOException for launch to handle.
            OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:1/").build()).execute()
        }, onComplete = { completed++ })
        looper.idle()
        assertEquals("网络连接失败，请检查网络", viewModel.loadState.value!!.msg)
        assertEquals(1, completed)
        // The message of any other exception becomes the load-state message. No onComplete is
        // passed, so completed stays at 1 here.
        viewModel.launch { throw IllegalStateException("server said no") }
        looper.idle()
        assertEquals("server said no", viewModel.loadState.value!!.msg)
        // An UnknownHostException maps to the same network message as the refused connection; the
        // middle lambda is left empty.
        viewModel.launch(tryBlock = { throw java.net.UnknownHostException("Unable to resolve host") }, {}, { completed++ })
        looper.idle()
        assertTrue(viewModel.loadState.value is LoadState.Fail)
        assertEquals("网络连接失败，请检查网络", viewModel.loadState.value!!.msg)
        assertEquals(2, completed)
    }
}
