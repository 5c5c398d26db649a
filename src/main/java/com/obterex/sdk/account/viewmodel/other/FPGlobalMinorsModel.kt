/*
 * Runs the minor-age check flow. A confirmation dialog asks whether the user is an adult, and a
 * non-adult answer leads to a parent verification view; onCreate reports the outcome as a JSON
 * result. onCreate chains both views through the local realCreate function, while showConfirm and
 * showVerify each show one view alone with the caller's raw Boolean callback. sendEmail passes the
 * parent's email straight to the account API, and the model hands itself to the send view.
 */
package com.obterex.sdk.account.viewmodel.other

import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.account.api.FPAccountAPI
import com.obterex.sdk.account.callback.ApiCallback
import com.obterex.sdk.account.impl.ConfigManager
import com.obterex.sdk.account.view.other.GlobalMinorsConfirmView
import com.obterex.sdk.account.view.other.GlobalMinorsSendView
import com.obterex.sdk.account.viewmodel.UIManager
import org.json.JSONObject

class FPGlobalMinorsModel(val context: Context) {

    /**
     * A non-null result carries either is_adult=1 or child_finish_valid=1, and any cancel or
     * failed verification yields null.
     */
    fun onCreate(jsonObject: JSONObject, msg: String, callback: ICommonCallback<JSONObject>) {
        // null: cancelled, true: adult, false: ask for parent verification
        fun realCreate(sendSucceed: Boolean?) {
            if (sendSucceed == null) {
                callback.callback(null)
            } else if (sendSucceed) {
                val jsObjResult = JSONObject()
                FunJson.put(jsObjResult, "is_adult", 1)
                callback.callback(jsObjResult)
            } else {
                // Inside the local function, this is the enclosing model, not a view.
                val view = GlobalMinorsSendView(context, this)
                view.setData(jsonObject)
                view.setConfirmCallback { valid ->
                    if (valid == true) {
                        val jsObjResult = JSONObject()
                        FunJson.put(jsObjResult, "child_finish_valid", 1)
                        callback.callback(jsObjResult)
                    } else {
                        callback.callback(null)
                    }
                }
                UIManager.getInstance().showView(view)
            }
        }

        // An is_adult key in the input skips the confirmation and goes straight to parent
        // verification, whatever the key's value.
        if (jsonObject.has("is_adult")) {
            realCreate(false)
        } else {
            val confirmView = GlobalMinorsConfirmView(context)
            confirmView.setData(msg)
            confirmView.setConfirmCallback { realCreate(it) }
            UIManager.getInstance().showView(confirmView)
        }
    }

    fun sendEmail(email: String, jsonObject: JSONObject?, callback: ApiCallback<Boolean>) {
        FPAccountAPI.sendGlobalMinorsParent(email, jsonObject, callback)
    }

    fun showConfirm(msg: String, callback: ICommonCallback<Boolean>) {
        val confirmView = GlobalMinorsConfirmView(context)
        // A non-empty configured popConfirmText overrides the msg argument.
        if (TextUtils.isEmpty(ConfigManager.getInstance().config.minor.popConfirmText))
            confirmView.setData(msg)
        else
            confirmView.setData(ConfigManager.getInstance().config.minor.popConfirmText)
        confirmView.setConfirmCallback(callback)
        UIManager.getInstance().showView(confirmView)
    }

    fun showVerify(jsonObject: JSONObject, callback: ICommonCallback<Boolean>) {
        val view = GlobalMinorsSendView(context, this)
        view.setData(jsonObject)
        view.setConfirmCallback(callback)
        UIManager.getInstance().showView(view)
    }
}
