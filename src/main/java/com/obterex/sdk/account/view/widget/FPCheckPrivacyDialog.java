/*
 * Asks the user to accept the privacy and user agreements, reusing FPNoTitleDialog with agree and
 * cancel labels. getPrivacyText takes the non-agreement string and makes the parts that match the
 * privacy note and user note strings clickable, each opening its agreement through FPHelper.
 * showView builds the dialog on the UI thread from FunSdk's current activity and shows it through
 * UIManager.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPCheckPrivacyDialog extends FPNoTitleDialog<FPCheckPrivacyDialog>{

    public FPCheckPrivacyDialog(Context context, OnDialogClickListener listener) {
        super(context, listener);
    }

    public static void showView(OnDialogClickListener listener){
        ThreadUtil.runOnUI(() -> {
            FPCheckPrivacyDialog dialog = new FPCheckPrivacyDialog(FunSdk.getActivity(), listener);
            // The dialog is created first because getPrivacyText is an instance method whose link
            // handlers use the dialog's context.
            dialog.setContentText(dialog.getPrivacyText())
                    .setOkText(FunResUtil.getString("fp_account_ui__agree"))
                    .setCancelText(FunResUtil.getString("fp_account_ui__social_bind_cancel"));
            UIManager.getInstance().showView(dialog);
        });
    }

    public CharSequence getPrivacyText(){
        String nonAgreementToastText = FunResUtil.getString("fp_account_ui__non_agreement_toast");
        String privacyNote = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyUserNote = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString styledText = new SpannableString(nonAgreementToastText);

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in blue with no underline.
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };

        try {
            // indexOf finds only the first match; e.g. the text "Agree to Privacy Policy" with the
            // note "Privacy Policy" gives index 9 and a span from 9 to 23. When the note is absent
            // the text stays plain.
            int privacyNoteIndex = nonAgreementToastText.indexOf(privacyNote);
            if (privacyNoteIndex > -1){
                styledText.setSpan(privacy,privacyNoteIndex,privacyNoteIndex + privacyNote.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        }catch (Throwable e){
            // Any failure here, such as a null string, is logged and the text is returned without
            // this link.
            FunLog.e("FPCheckPrivacyDialog.setPrivacyText",e);
        }


        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };

        try {
            // Same lookup for the user-agreement link; the two spans are set apart from each
            // other, so either, both or neither may be applied.
            int termsOfServiceIndex = nonAgreementToastText.indexOf(privacyUserNote);
            if(termsOfServiceIndex > -1){
                styledText.setSpan(terms, termsOfServiceIndex, termsOfServiceIndex + privacyUserNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            FunLog.e("FPCheckPrivacyDialog.setPrivacyText",e);
        }
        return styledText;
    }
}
