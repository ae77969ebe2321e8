/*
 * Starts the SDK reached through k_2.p, logs each state it emits, and keeps two values in the
 * SharedProxy store: "user_email" and "uid2_token". init runs setup and launches a coroutine that
 * copies the current advertising token into "uid2_token" whenever an l_2.a_2 state arrives.
 * generateIdentity sends a new email through C and, on a k_2.c_2.b_2 result, stores the email and
 * saves the token the same way.
 */
package com.minovex.adsdk.uid2plugin

import android.content.Context
import android.util.Log
import com.minovex.adsdk.common.SharedProxy
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wb.c_2
import wb.j_2
import wb.k_2
import wb.l_2
import xb.b_2

/**
 * UID2 单例，提供 SDK 的初始化和身份令牌的获取功能
 *
 * init 方法用于初始化 SDK：若 SDK 尚未初始化则进行初始化，并打印初始化所用的时间。
 * 接下来，通过 GlobalScope.launch 启动一个协程，收集 SDK 的状态流，根据不同的状态类型打印相应的日志。
 * getAdvertisingToken 方法用于获取广告标识符（身份令牌），并打印相应的日志，最后返回获取到的令牌值。
 */
object UID2 {
    private val TAG = "ADSDK.UID2"


    private val SubscriptionID = "YOUR_SUBSCRIPTION_ID"

    private val PublicKey =
        "YOUR_PUBLIC_KEY"


    @JvmStatic
    fun init(context: Context?) {
        try {
            Log.d(TAG, " UID2Manager.init ")
            val begintime = System.currentTimeMillis()
            val sdk = k_2.p
            // Setup through d runs only when e() returns false, so a repeated init skips it but
            // still logs the elapsed time.
            if (!sdk.e()) {
                sdk.d(context!!)
            }
            Log.d(TAG, " UID2Manager.init use ： " + (System.currentTimeMillis() - begintime))


            // launch returns at once, so the surrounding try does not cover errors thrown while
            // collecting, and each init call adds another collector.
            GlobalScope.launch {
                k_2.p.a().I().collect { state ->
                    Log.d(TAG, "State Update: $state")
                    when (state) {
                        is l_2.a_2 -> {
                            println("state Established : " + state.a())
                            // Only this state writes the token to storage; the other branches only
                            // print.
                            doSaveUID2Token(context)
                        }

                        is l_2.b_2 -> {
                            println("state Expired : " + state.a())
                        }

                        is l_2.e_2 -> {
                            println("state NoIdentity : ")
                        }

                        is l_2.f_2 -> {
                            println("state :OptOut ")
                        }

                        is l_2.h_2 -> {
                            println("state Refreshed : " + state.a())
                        }

                        is l_2.g_2 -> {
                            println("state : RefreshExpired")
                        }

                        is l_2.d -> {
                        }

                        else -> {
                            println("")
                        }
                    }
                }
            }

        } catch (ex: j_2) {
            ex.printStackTrace()
        }
    }


    /**
     * 获取广告标识符（身份令牌）
     */
    @JvmStatic
    fun getAdvertisingToken(): String? {
        val sdk = k_2.p
        // The value is read fresh on each call and may be null.
        val token = sdk.a().D()
        Log.d(TAG, "getToken token :$token")
        return token
    }

    @JvmStatic
    fun generateIdentity(context: Context?, email: String?) {
        try {
            // A null email does nothing.
            if (email != null) {
                // An unchanged email returns here. The email is stored only once its identity is
                // generated, so a failed generation is tried again on the next call.
                if (email == SharedProxy.getAdSdkSharedProxy(
                        context
                    )
                        .getString("user_email", "")
                ) {
                    return
                }
                k_2.p.a().C(
                    b_2.a_2(
                        email
                    ), SubscriptionID, PublicKey
                ) { result ->
                    Log.d(TAG, "generateIdentityResult :$result")
                    // Any other result leaves both stored values unchanged, so the next call with
                    // the same email tries again.
                    if (result is k_2.c_2.b_2) {
                        SharedProxy.getAdSdkSharedProxy(context).setString("user_email", email)
                        doSaveUID2Token(context)
                    }
                }
            }
        } catch (ex: c_2) {
            // c_2 is wrapped in an unchecked RuntimeException and thrown to the caller.
            throw RuntimeException(ex)
        }
    }

    private fun doSaveUID2Token(context: Context?) {
        val uid2Token = getAdvertisingToken()
        // The token may be null here, because getAdvertisingToken returns a nullable String.
        SharedProxy.getAdSdkSharedProxy(context).setString("uid2_token", uid2Token)
    }

}
