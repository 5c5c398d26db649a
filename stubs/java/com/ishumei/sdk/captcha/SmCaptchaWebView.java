/*
 * A tap on the plain green text view passes at once, with no web captcha loaded.
 */
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Ishumei slide captcha (not in this build): a button with the tip text; a tap
 * on it passes the captcha and answers a new rid.
 */
public class SmCaptchaWebView extends TextView {

    public static final int SMCAPTCHA_SUCCESS = 0;

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence ret, boolean isPass);
    }

    public static class SmOption {
        private String tipMessage = "";

        /**
         * Organization, app id, mode and extra options are ignored; only the tip text is kept.
         */
        public void setOrganization(String organization) {
        }

        public void setAppId(String appId) {
        }

        public void setMode(String mode) {
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
        }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#FF2E7D32"));
    }

    public int initWithOption(SmOption option, ResultListener listener) {
        setText(option.tipMessage);
        setOnClickListener(v -> {
            String rid = "sm-rid-" + UUID.randomUUID();
            System.out.println("[Ishumei captcha stand-in] passed, rid " + rid);
            listener.onSuccess(rid, true);
        });
        post(listener::onReady);
        return SMCAPTCHA_SUCCESS;
    }

    public void reloadCaptcha() {
    }
}
