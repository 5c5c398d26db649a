/*
 * Picks images from the camera or gallery, saves images to the system album and uploads images for
 * review, reporting each outcome through onPluginCallback. Public entry points parse loosely typed
 * map arguments, then either use a given imagePath directly or open a picker whose result is
 * passed on to uploadImage or upload. The pickers take an optional Avatar.Callback: with one, the
 * path flows on into an upload; without one, the path is reported as a getCustomPic result. All
 * results go out through sendBaseWrapperCallBack, with code 1 for success.
 */
package com.obterex.sdk.fpx.tools.base.impl

import android.os.Build
import android.text.TextUtils

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools
import com.obterex.sdk.tool.FPPictureSelector
import com.obterex.sdk.tool.callback.Callback
import com.obterex.sdk.tool.util.FunFileUtil
import com.obterex.sdk.tool.util.PermissionUtils
import com.obterex.sdk.upload.Uploader
import com.obterex.sdk.upload.avatar.Avatar
import com.obterex.sdk.upload.image.Image

import java.io.File

import org.json.JSONObject

class FPXToolsImage(private val onPluginCallback: OnPluginCallback) {

    /**
     * Only String values are parsed; an Int or non-numeric value leaves that field at 0. Width is
     * assigned before height is read, so a width of "300" with a missing height gives 300 and 0.
     */
    fun getCustomPic(params: MutableMap<String?, Any?>) {
        var width = 0
        var height = 0
        var type = 0
        try {
            width = (params.get("width") as String).toInt()
            height = (params.get("height") as String).toInt()
        } catch (e: Exception) {
        }
        try {
            type = (params.get("type") as String).toInt()
        } catch (e: Exception) {
        }
        // Only type 1 opens the camera; 0, any other number or an unparsable type opens the
        // gallery.
        if (type == 1) {
            selectPicFromCamera(width, height)
        } else {
            selectPicFromSystem(width, height)
        }
    }

    fun savePicToAlbum(params: MutableMap<String, Any>?) {
        // A missing or non-String imagePath is only logged, and no callback is sent.
        if (params != null && params.containsKey("imagePath") && params.get("imagePath") is String) {
            val file = File(params.get("imagePath").toString())
            try {
                // From Android 13 (TIRAMISU), the save goes ahead without asking for write-storage
                // permission; older versions request it first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savePicToAlbum(file)
                    return
                }
                PermissionUtils.checkOrRequestPermissions(
                    FunSdk.getActivity(),
                    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
                ) { requestCode, items ->
                    if (requestCode == 0) {
                        savePicToAlbum(file)
                    } else {
                        sendBaseWrapperCallBack(
                            "savePicToAlbum",
                            -1,
                            "savePicToAlbum  no permission",
                            JSONObject()
                        )
                    }
                }
            } catch (e: Exception) {
                sendBaseWrapperCallBack(
                    "savePicToAlbum",
                    -1,
                    "savePicToAlbum fail:$e",
                    JSONObject()
                )
            }
        } else {
            FunLog.d("[FPXToolsApi|savePicToAlbum] params is null or imagePath is null")
        }
    }

    private fun savePicToAlbum(file: File) {
        // The save and its callback run on the UI thread: code 1 on success, -1 when
        // saveImageToSystemAlbum returns false.
        FunSdk.getActivity().runOnUiThread {
            if (FunFileUtil.saveImageToSystemAlbum(FunSdk.getActivity(), file)) {
                sendBaseWrapperCallBack(
                    "savePicToAlbum",
                    1,
                    "savePicToAlbum success",
                    JSONObject()
                )
            } else {
                sendBaseWrapperCallBack("savePicToAlbum", -1, "savePicToAlbum fail", JSONObject())
            }
        }
    }

    fun uploadImageCheckPic(params: MutableMap<String, Any>?) {
        if (params == null) {
            sendBaseWrapperCallBack(
                "uploadImageCheckPic",
                -1,
                "[FPXToolsApi|uploadImageCheckPic] params is null",
                null
            )
            return
        }
        // The upload endpoint comes from the "pic_upload_review" domain config; an empty result
        // ends the call with -1.
        val baseUrl = ConfigTools.getHttpDomainUrl("pic_upload_review")
        val uri = params["imagePath"] as String?
        if (TextUtils.isEmpty(baseUrl)) {
            FunLog.d("[FPXToolsApi|uploadImageCheckPic] baseUrl is null")
            sendBaseWrapperCallBack(
                "uploadImageCheckPic",
                -1,
                "[FPXToolsApi|uploadImageCheckPic] baseUrl is null",
                null
            )
            return
        }
        // A non-empty imagePath is uploaded directly, and the picker is skipped.
        if (!TextUtils.isEmpty(uri)) {
            uploadImage(baseUrl, uri)
            return
        }

        var type = 0
        var width = 0
        var height = 0
        // Each of type, width and height accepts an Int or a numeric String. A parse failure
        // leaves that field and the later ones at 0 but keeps earlier ones, so type "1" with width
        // "abc" gives type 1, width 0 and height 0.
        try {
            type = if (params.containsKey("type")) {
                if (params["type"] is Int) {
                    params["type"] as Int
                } else {
                    (params["type"] as String).toInt()
                }
            } else {
                0
            }
            width = if (params.containsKey("width")) {
                if (params["width"] is Int) {
                    params["width"] as Int
                } else {
                    (params["width"] as String).toInt()
                }
            } else {
                0
            }
            height = if (params.containsKey("height")) {
                if (params["height"] is Int) {
                    params["height"] as Int
                } else {
                    (params["height"] as String).toInt()
                }
            } else {
                0
            }
        } catch (e: Exception) {
            FunLog.w("[FPXToolsApi|uploadImageCheckPic] params parse error", e)
        }
        // A picker failure reports the picker's error code; on success, the returned path is
        // uploaded.
        if (type == 1) {
            selectPicFromCamera(width, height
            ) { status, errorCode, url ->
                if (status) {
                    uploadImage(baseUrl, url)
                } else {
                    sendBaseWrapperCallBack("uploadImageCheckPic", errorCode, "open camera fail", null)
                }
            }
        } else {
            selectPicFromSystem(width, height
            ) { status, errorCode, url ->
                if (status) {
                    uploadImage(baseUrl, url)
                } else {
                    sendBaseWrapperCallBack("uploadImageCheckPic", errorCode, "open album fail", null)
                }
            }
        }
    }

    /**
     * Unlike uploadImageCheckPic, a null params or an empty endpoint here is only logged, and no
     * callback is sent.
     */
    fun uploadCheckPic(params: MutableMap<String?, Any?>?) {
        if (params == null) {
            FunLog.d("[FPXToolsApi|uploadAvatar] params is null")
            return
        }
        val baseUrl = ConfigTools.getHttpDomainUrl("pic_upload_review")
        val uri = params["imagePath"] as String?
        val payload = params["payload"] as String?
        var level = params["level"] as String?
        var payment = params["payment"] as String?
        var isManualReview = params["isManualReview"] as String?
        if (TextUtils.isEmpty(payment)) {
            payment = "0"
        }
        if (TextUtils.isEmpty(level)) {
            level = "0"
        }
        if (TextUtils.isEmpty(isManualReview)) {
            isManualReview = "0"
        }
        if (TextUtils.isEmpty(baseUrl)) {
            FunLog.d("[FPXToolsApi|uploadAvatar] baseUrl is null")
            return
        }
        if (!TextUtils.isEmpty(uri)) {
            upload(baseUrl, payload, uri, isManualReview, level, payment)
            return
        }
        var type = 0
        var width = 0
        var height = 0
        try {
            // Type, width and height accept only Strings here, as in getCustomPic; an Int value
            // leaves the field at 0.
            type = (params["type"] as String).toInt()
        } catch (e: Exception) {
        }
        try {
            width = (params["width"] as String).toInt()
            height = (params["height"] as String).toInt()
        } catch (e: Exception) {
        }
        if (type == 1) {
            // The picker choice and the upload that follows mirror uploadImageCheckPic, but
            // failures report under uploadCheckPic with empty data.
            selectPicFromCamera(width, height
            ) { status, errorCode, url ->
                if (status) {
                    upload(
                        baseUrl,
                        payload,
                        url,
                        isManualReview,
                        level,
                        payment
                    )
                } else {
                    sendBaseWrapperCallBack("uploadCheckPic", errorCode, "open camera fail", JSONObject())
                }
            }
        } else {
            selectPicFromSystem(width, height
            ) { status, errorCode, url ->
                if (status) {
                    upload(
                        baseUrl,
                        payload,
                        url,
                        isManualReview,
                        level,
                        payment
                    )
                } else {
                    sendBaseWrapperCallBack("uploadCheckPic", errorCode, "open album fail", JSONObject())
                }
            }
        }
    }

    /**
     * Uploads through Uploader.uploadImage with the app id and secret taken from the plugin
     * config. Success forwards the server response; failure forwards the uploader's code and
     * message with empty data.
     */
    private fun uploadImage(baseUrl: String?, uri: String?) {
        val file = File(uri)
        val config = Image.Config().apply {
            this.appId = ConfigTools.getFpxConfigByKey("app_id").toString()
            appKey = ConfigTools.getFpxConfigByKey("app_secret").toString()
            this.baseUrl = baseUrl
        }
        Uploader.uploadImage(config, file) { isSuccess, errorCode, msg, response ->
            if (isSuccess) {
                sendBaseWrapperCallBack("uploadImageCheckPic", 1, "success", response)
            } else {
                sendBaseWrapperCallBack("uploadImageCheckPic", errorCode, msg, null)
            }
        }
    }

    private fun upload(
        baseUrl: String?,
        payload: String?,
        uri: String?,
        isManualReview: String?,
        level: String?,
        payment: String?
    ) {
        // User and game data must both already be set; if either is null, the upload stops with
        // only a log line and no callback.
        val userData = FPXData.getInstance().userData
        val gameData = FPXData.getInstance().gameData
        if (userData == null) {
            FunLog.d("[FPXToolsApi|upload] userData is null")
            return
        }
        if (gameData == null) {
            FunLog.d("[FPXToolsApi|upload] gameData is null")
            return
        }

        val config = Avatar.Config()
        config.roleId = gameData.roleId
        config.accountId = userData.accountId
        config.serverId = gameData.serverId
        config.channelId = ConfigTools.getFpxConfigByKey("channel_id").toString()
        config.appId = ConfigTools.getFpxConfigByKey("app_id").toString()
        config.appKey = ConfigTools.getFpxConfigByKey("app_secret").toString()
        // The endpoint and payload keep the Avatar.Config defaults unless non-empty values are
        // given.
        if (!TextUtils.isEmpty(baseUrl)) {
            config.baseUrl = baseUrl
        }
        if (!TextUtils.isEmpty(payload)) {
            config.payload = payload
        }
        try {
            if (!TextUtils.isEmpty(level)) {
                // level must parse as Int and payment as Double; a non-numeric value ends the
                // upload with a failure callback.
                config.level = level!!.toInt()
            }
            if (!TextUtils.isEmpty(payment)) {
                config.payment = payment!!.toDouble()
            }
        } catch (e: NumberFormatException) {
            sendBaseWrapperCallBack("uploadCheckPic", -1, "uploadCheckPic invalid level or payment:$e", JSONObject())
            return
        }
        // Only the exact string "1" enables manual review; "0", "true" or anything else disables
        // it.
        if (!TextUtils.isEmpty(isManualReview) && "1" == isManualReview) {
            config.isManualReview = true
        } else {
            config.isManualReview = false
        }
        val file = File(uri)
        // A failed upload always reports -1 with the uploader's message, whatever the uploader's
        // errorCode.
        Uploader.uploadAvatar(
            config,
            file
        ) { isSuccess, errorCode, msg ->
            if (isSuccess) {
                sendBaseWrapperCallBack("uploadCheckPic",1, "success", JSONObject())
            } else {
                sendBaseWrapperCallBack("uploadCheckPic",-1, msg, JSONObject())
            }
        }
    }

    /**
     * Wraps the camera picker: success yields code 1 and the file path, and failure yields the
     * picker's code and message. With a callback, these go to it as status, code and path or
     * message.
     */
    private fun selectPicFromCamera(width: Int, height: Int, callback: Avatar.Callback?) {
        FPPictureSelector.camera(
            FunSdk.getActivity(), width, height,
            object : Callback<String> {
                // 没有传入回调时，结果直接回传给 getCustomPic
                override fun onSuccess(path: String?) {
                    if (callback != null) {
                        callback.onResult(true, 1, path)
                    } else {
                        sendBaseWrapperCallBack("getCustomPic", 1, "success", JSONObject().put("path", path))
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (callback != null) {
                        callback.onResult(false, code, msg)
                    } else {
                        sendBaseWrapperCallBack("getCustomPic", code, msg, null)
                    }
                }
            }
        )
    }

    /**
     * The no-callback form, used by getCustomPic, so results are reported under that function's
     * name.
     */
    private fun selectPicFromCamera(width: Int, height: Int) {
        selectPicFromCamera(width, height, null)
    }


    /**
     * Follows the same contract as the camera wrapper, but picks from the gallery.
     */
    private fun selectPicFromSystem(width: Int, height: Int, callback: Avatar.Callback?) {
        FPPictureSelector.selectPicture(
            FunSdk.getActivity(),
            width,
            height,
            object : Callback<String> {
                // 没有传入回调时，结果直接回传给 getCustomPic
                override fun onSuccess(path: String?) {
                    if (callback != null) {
                        callback.onResult(true, 1, path)
                    } else {
                        sendBaseWrapperCallBack("getCustomPic", 1, "success", JSONObject().put("path", path))
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    if (callback != null) {
                        callback.onResult(false, code, msg)
                    } else {
                        sendBaseWrapperCallBack("getCustomPic", code, msg, null)
                    }
                }
            }
        )
    }

    /**
     * The no-callback form, used by getCustomPic, so gallery results are reported under that
     * function's name.
     */
    private fun selectPicFromSystem(width: Int, height: Int) {
        selectPicFromSystem(width, height, null)
    }

    /**
     * Replaces null data with an empty JSONObject, so listeners always receive an object. Its four
     * parameters keep it out of the plugin's reflective registration, which takes only methods
     * with no argument or a single map.
     */
    fun sendBaseWrapperCallBack(funName: String?, code: Int, msg: String?, jsonObject: JSONObject?) {
        onPluginCallback.callback(funName, code, msg, jsonObject ?: JSONObject())
    }
}
