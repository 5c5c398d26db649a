/*
 * Forwards JSON strings from Unity to FunStore after parsing them into objects. Each result from
 * the init callback goes back as text to the FunStoreCallback method of the game object set by
 * setGameObjectName, so that name should be set before init.
 */
package com.obterex.sdk.pay.fun_store.bridge

import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.pay.fun_store.FunStore
import com.unity3d.player.UnityPlayer

object UBridge {
    private var mGoName : String? = null

    @JvmStatic
    fun setGameObjectName(goName: String) {
        mGoName = goName
    }

    @JvmStatic
    fun init(configStr: String) {
        FunStore.get().initSdk(FunJson.toJObject(configStr)) { jo ->
            val msg = jo.toString()
            FunLog.d("[funStore] >> UBridge::init > sendToUnity, msg: {0}", msg)
            // A failed send to Unity is logged instead of thrown.
            kotlin.runCatching {
                UnityPlayer.UnitySendMessage(mGoName, "FunStoreCallback", msg)
            }.onFailure {
                FunLog.e("[funStore] >> UBridge::init > back data to unity fail", it)
            }
        }
    }

    @JvmStatic
    fun callSdk(dataJson: String) {
        FunStore.get().callSdk(FunJson.toJObject(dataJson))
    }
}
