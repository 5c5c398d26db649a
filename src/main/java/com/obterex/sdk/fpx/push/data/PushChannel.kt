/*
 * Lists the push channels, each with the string that ApiInfo.channel() returns for it.
 */
package com.obterex.sdk.fpx.push.data

enum class PushChannel(val value: String) {

    FCM("gcm"),

    HuaWei("huawei"),

    JPush("jpush")

}
