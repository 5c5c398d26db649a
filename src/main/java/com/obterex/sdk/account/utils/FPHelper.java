/*
 * Opens the configured privacy and user agreements, builds a service name from a URL, and checks
 * email strings. Both agreement openers read their URL from ConfigManager's config. They return
 * with a log when the context is null or the URL is null or empty, and otherwise hand the URL to
 * openBrowser, which sends an ACTION_VIEW intent.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.impl.ConfigManager;

import java.util.regex.Pattern;

public class FPHelper {

    @Deprecated
    private static final Pattern EMAIL_FORMAT = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public static void openPrivacyAgreement(Context context) {
        String url = ConfigManager.getInstance().getConfig().privacyAgreement;
        if (context == null) {
            FunLog.d("openPrivacyAgreement fail:context == null");
            return;
        }

        if (url == null || url.isEmpty()) {
            FunLog.d("openPrivacyAgreement fail:url == null || url is empty");
            return;
        }

        openBrowser(context,url);
    }

    public static void openUserAgreement(Context context) {
        String userAgreement = ConfigManager.getInstance().getConfig().userAgreement;
        if (context == null) {
            FunLog.d("openUserAgreement fail:context == null");
            return;
        }

        if (userAgreement == null || userAgreement.isEmpty()) {
            FunLog.d("openUserAgreement fail:url == null || url is empty");
            return;
        }

        openBrowser(context, userAgreement);
    }

    public static void openBrowser(Context context,String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Throwable t) {
            FunLog.e("FPHelper.openBrowser", t);
        }
    }

    public static String getService_name(String url){
        String ret = "";
        if (!TextUtils.isEmpty(url)){
            String[] urlInfo = url.split("/");
            // split drops trailing empty parts, so "a/b/" yields "fpa-b" and "/" yields an empty
            // array, which this check turns into "".
            if (urlInfo.length > 0){
                ret = "fpa-"+urlInfo[urlInfo.length-1];
            }
        }
        return ret;
    }

    @Deprecated
    public static boolean emailValid(CharSequence target) {
        return !TextUtils.isEmpty(target) && EMAIL_FORMAT.matcher(target).matches();
    }
    //简易的邮箱验证方式：不含空格，且以单个@分成两个非空部分
    public static boolean matchEmail(String target){
        if (TextUtils.isEmpty(target)) return false;
        if (target.contains(" ")) return false;
        // Spaces were already rejected, so strip only trims other edge whitespace; "a@" splits
        // into one part and "a@b@c" into three, both failing the length check.
        String[] emailCharacter = target.strip().split("@");
        if (emailCharacter.length != 2 || emailCharacter[0].isEmpty() || emailCharacter[1].isEmpty()) return false;
        return true;
    }
}
