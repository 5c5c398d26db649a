/*
 * Builds an email and verification-code login panel entirely in code. From top to bottom it has a
 * toolbar, a tips line whose account word is a clickable link, an email field with a validity
 * icon, a code field with a send button, an enter button, an OR divider, a row of other login
 * options and a privacy block. The panel checks the input and the privacy agreement itself, then
 * hands the actual work to an OnEmailLoginListener through onSendCode and onLogin. sendCode is
 * blocked only while a countdown started through startCountDownTimer reports that it has not
 * finished. refreshNextOnClick recolors the enter button whenever the email text or the privacy
 * state changes.
 */
package com.obterex.sdk.account.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.user_center.item.PrivacyView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱登录View
 */
public class EmailLoginView extends FPLoginBaseView<EmailLoginView> {
    /**
     * Read only for builds that come from FPXSDK, and only compared with 6: that value swaps in
     * the guest tips text, and any other value hides the tips line.
     */
    private final int pageType;
    /**
     * Set only when init adds the guest option. When it is non-null, a guest pop is posted onto it
     * 500 ms after init.
     */
    View guestView = null;

    private EditText etEmail;
    private EditText etVerifyCode;
    private ImageView ivValid, imgChecked;
    private TextView tvVerifyCode;
    private ButtonView nextView;

    private OnEmailLoginListener onEmailLoginListener;

    /**
     * Stays "0" when no user is signed in; otherwise it holds the current user's fpUid as text. It
     * is passed to BIUtils each time a code is requested.
     */
    private String fpUid = "0";
    /**
     * Written only by the callback in startCountDownTimer, so it stays true until the owner starts
     * a countdown.
     */
    private boolean isCountDownFinish = true;// 倒计时是否结束,默认结束

    public EmailLoginView(Context context, List<ConstantInternal.LoginType> thirdPartLoginTypes, int pageType, String viewId) {
        super(context);
        FunLog.d("EmailLoginView::<init>");
        // 设置GroupID和ViewID
        setGroupAndViewId("fp-user-center", viewId);
        this.pageType = pageType;
        // init runs after pageType is assigned, because init reads pageType.
        init(context, thirdPartLoginTypes);
    }

    @Override
    public void initView(Context context) {

    }

    public void init(Context context, List<ConstantInternal.LoginType> thirdPartLoginTypes) {
        RelativeLayout rootLayout = createView(650, 670);
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        // -2 and -1 are WRAP_CONTENT for the width and MATCH_PARENT for the height.
        setLayoutParams(new ViewGroup.LayoutParams(-2, -1));

        ToolbarViewNew toolbarview = new ToolbarViewNew(context, funSizeAdapter, false);
        int toolbarViewId = FunResUtil.generateViewId();
        toolbarview.setId(toolbarViewId);
        // Closing dismisses the guest pop first so that it does not outlive the panel. The
        // listener is told only if one has been set.
        toolbarview.setOnClosedListener(view -> {
            dismissGuestPop();
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onToolbarClosed();
            }
        });
        rootLayout.addView(toolbarview);

        int margin = funSizeAdapter.realSize(43F);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.addRule(RelativeLayout.BELOW, toolbarViewId);
        layoutParams1.setMargins(margin, 0, margin, 0);
        TextView kgTips = new TextView(getContext());
        kgTips.setId(FunResUtil.generateViewId());
        kgTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24F));
        kgTips.setTextColor(Color.parseColor("#FF999999"));
        rootLayout.addView(kgTips, layoutParams1);
        String FPAccount;
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            FPAccount = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            FPAccount = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // kgString begins with FPAccount, so indexOf normally returns 0 and the span covers
        // exactly the account word. For example, a 7-character account word gets a span from 0 to
        // 7. The index check and the try block skip the link instead of failing when it cannot be
        // placed.
        String kgString = FPAccount + FunResUtil.getString("fp_account_ui__login_kg_tips");

        SpannableString spanKgString = new SpannableString(kgString);
        ClickableSpan kgSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (null != onEmailLoginListener){
                    onEmailLoginListener.onClickTips();
                } else {
                    FunLog.w("onEmailLoginListener is null");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        try {
            int start = kgString.indexOf(FPAccount);
            if (start >= 0) {
                spanKgString.setSpan(kgSpan, start, start + FPAccount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            FunLog.e("EmailLoginView", e);
        }

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        kgTips.setMovementMethod(LinkMovementMethod.getInstance());
        kgTips.setText(spanKgString);

        // In FPXSDK builds the linked text is replaced by a plain string or the line is hidden, so
        // the tips link never shows there.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (pageType == 6) {
                kgTips.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                kgTips.setVisibility(GONE);
            }
        }
        ShadowViewCard3 phoneCardView = new ShadowViewCard3(context);
        int phoneCardViewId = FunResUtil.generateViewId();
        phoneCardView.setId(phoneCardViewId);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80F));
        layoutParams2.addRule(RelativeLayout.BELOW, kgTips.getId());
        layoutParams2.setMargins(margin, funSizeAdapter.realSize(20F), margin, 0);

        // The SEND keyboard action set below is tied to sendCode by the editor listener at the end
        // of init.
        etEmail = createInput(context, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FunResUtil.getString("fp_account_ui__hint_login_email"));

        etEmail.setId(FunResUtil.generateViewId());
        etEmail.setSingleLine(true);
        etEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
        ViewGroup.LayoutParams layoutParamsPhone = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80F));
        rootLayout.addView(phoneCardView, layoutParams2);
        phoneCardView.addView(etEmail, layoutParamsPhone);

        ivValid = new ImageView(context);
        RelativeLayout.LayoutParams layoutParamsValid = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(44F), funSizeAdapter.realSize(44F));
        layoutParamsValid.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsValid.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsValid.setMarginEnd(funSizeAdapter.realSize(28F));
        phoneCardView.addView(ivValid, layoutParamsValid);
        // 设置是否显示
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        ivValid.setVisibility(GONE);

        ShadowViewCard3 codeCardView = new ShadowViewCard3(context);
        int codeCardViewId = FunResUtil.generateViewId();
        codeCardView.setId(codeCardViewId);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80F));
        layoutParams3.addRule(RelativeLayout.BELOW, phoneCardView.getId());
        layoutParams3.setMargins(margin, funSizeAdapter.realSize(12F), margin, 0);

        LinearLayout layoutInput = new LinearLayout(context);
        layoutInput.setOrientation(LinearLayout.HORIZONTAL);
        layoutInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        layoutInput.setId(FunResUtil.generateViewId());
        ViewGroup.LayoutParams layoutInputParams = new RelativeLayout.LayoutParams(-1, -1);
        codeCardView.addView(layoutInput, layoutInputParams);
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));

        etVerifyCode.setId(FunResUtil.generateViewId());
        etVerifyCode.setSingleLine(true);
        etVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The code field has a fixed width, then comes a thin separator, and the send text fills
        // the rest of the row.
        ViewGroup.LayoutParams layoutParamsEip = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(320F), funSizeAdapter.realSize(80F));
        View fenge = new View(context);
        fenge.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        ViewGroup.LayoutParams layoutParamsFenge = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1F), funSizeAdapter.realSize(50F));

        tvVerifyCode = new TextView(context);
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__send"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20F));
        // sendCode hides the keyboard again itself, so that the IME SEND action path behaves the
        // same as a tap.
        tvVerifyCode.setOnClickListener(view -> {
            hideAllKeyBoard();
            sendCode();
        });
        ViewGroup.LayoutParams layoutParamsTv = new RelativeLayout.LayoutParams(-1, -1);
        rootLayout.addView(codeCardView, layoutParams3);
        layoutInput.addView(etVerifyCode, layoutParamsEip);
        layoutInput.addView(fenge, layoutParamsFenge);
        layoutInput.addView(tvVerifyCode, layoutParamsTv);

        // The button starts in its dimmed color; refreshNextOnClick switches it once the email is
        // valid and privacy is agreed.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80F));
        layoutParams.addRule(RelativeLayout.BELOW, codeCardView.getId());
        layoutParams.setMargins(margin, funSizeAdapter.realSize(34F), margin, 0);
        rootLayout.addView(nextView, layoutParams);
        nextView.setOnButtonClickListener(view -> {
            hideAllKeyBoard();
            login();
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneContent = etEmail.getText().toString();
                ivValid.setVisibility(FPHelper.matchEmail(phoneContent) ? VISIBLE : GONE);
                refreshNextOnClick();
            }
        });
        etEmail.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the field still take focus and place the cursor after the
                // pop is dismissed.
                dismissGuestPop();
                return false;
            }
        });
        LinearLayout lyOr = new LinearLayout(context);
        int orLayoutId = FunResUtil.generateViewId();
        lyOr.setId(orLayoutId);
        lyOr.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParamsOr = new RelativeLayout.LayoutParams(-1, -2);
        layoutParamsOr.addRule(RelativeLayout.BELOW, nextView.getId());
        layoutParamsOr.setMargins(funSizeAdapter.realSize(40F), funSizeAdapter.realSize(15F), funSizeAdapter.realSize(40F), 0);
        rootLayout.addView(lyOr, layoutParamsOr);
        View orLine = new View(context);
        orLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams layoutParamsOrLine = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1F));
        // The two lines have equal weight, so they split the spare width around the "OR" text; the
        // first keeps a gap before the text.
        layoutParamsOrLine.weight = 1;
        layoutParamsOrLine.setMarginEnd(funSizeAdapter.realSize(34F));
        lyOr.addView(orLine, layoutParamsOrLine);
        TextView orText = new TextView(context);
        orText.setText("OR");
        orText.setTextColor(Color.parseColor("#FFC3C3C5"));
        orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15F));
        lyOr.addView(orText);
        View orLine2 = new View(context);
        orLine2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams layoutParamsOrLine2 = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1F));
        layoutParamsOrLine2.weight = 1;
        lyOr.addView(orLine2, layoutParamsOrLine2);

        ThirdView thirdView = new ThirdView();
        thirdView.createView(context, rootLayout, orLayoutId, funSizeAdapter.realSize(48F));
        thirdView.setOnThirdViewListener(this::dismissGuestPop);
        if (thirdPartLoginTypes == null) {
            thirdPartLoginTypes = new ArrayList<>();
        }
        // The list is copied so that removing the email type leaves the caller's list untouched; a
        // null list was already replaced with an empty one above. remove(Object) drops only the
        // first email entry.
        List<ConstantInternal.LoginType> typesExceptFacebook = new ArrayList<>(thirdPartLoginTypes);
        typesExceptFacebook.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        // With no other types left, true is passed to thirdView and the OR divider is hidden. A
        // lone guest type with the isShowGuest preference off is handled the same way when
        // showDeviceLogin is off. Any other mix passes false and shows the divider.
        if (typesExceptFacebook.size() < 1) {
            thirdView.setVisibility(true);
            lyOr.setVisibility(View.GONE);
        } else if (typesExceptFacebook.size() == 1 && typesExceptFacebook.get(0) == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST && !FunSPref.getBool(context, "isShowGuest", true)) {
            if (!ConfigManager.getInstance().getConfig().showDeviceLogin) {
                thirdView.setVisibility(true);
                lyOr.setVisibility(View.GONE);
            }
        } else {
            thirdView.setVisibility(false);
            lyOr.setVisibility(View.VISIBLE);
        }

        // Each remaining type adds one option. Guest is added only when the isShowGuest preference
        // (true by default) and showDeviceLogin both hold, and it is kept in guestView. Phone goes
        // to mThirdBarLoginListener, and all other types go to thirdLogin.
        for (ConstantInternal.LoginType loginBean : typesExceptFacebook) {
            switch (loginBean) {
                case KEY_LOGIN_TYPE_GUEST:
                    if (FunSPref.getBool(context, "isShowGuest", true)) {
                        if (ConfigManager.getInstance().getConfig().showDeviceLogin)
                            guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, view -> guestLogin(context));
                    }
                    break;
                case KEY_LOGIN_TYPE_PHONE:
                    thirdView.addThird(loginBean.icon, Gravity.CENTER, view -> {
                        dismissGuestPop();
                        if (null != mThirdBarLoginListener) {
                            mThirdBarLoginListener.onLogin(loginBean);
                        }
                    });
                    break;
                default:
                    thirdView.addThird(loginBean.icon, Gravity.CENTER, view -> thirdLogin(loginBean));
                    break;
            }
        }

        // The privacy block sits below the options row and starts fully checked when the build's
        // isDefaultPrivacyAgree is set.
        PrivacyView privacyView = drawPrivacy(ConfigManager.getInstance().getConfig().getMinor());
        RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(-1, -2);
        layoutParamsBottom.addRule(RelativeLayout.BELOW, thirdView.getId());
        layoutParamsBottom.topMargin = funSizeAdapter.realSize(20F);
        layoutParamsBottom.setMarginStart(margin);
        layoutParamsBottom.setMarginEnd(margin);
        rootLayout.addView(privacyView, layoutParamsBottom);

        if (ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree) {
            privacyView.checkAll();
        }

        if (guestView != null) {
            postDelayed(() -> showGuestPop(guestView), 500L);
        }
        // The keyboard actions mirror the buttons: SEND on the email field runs sendCode and DONE
        // on the code field runs login. Any other action returns false so the default handling
        // runs.
        etEmail.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEND) {
                sendCode();
                return true;
            }
            return false;
        });
        etVerifyCode.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                login();
                return true;
            }
            return false;
        });
    }

    private void login() {
        hideAllKeyBoard();
        // The privacy check comes first. Confirming the dialog calls login again, so every later
        // check runs again on the retry, and cancelling does nothing.
        if (!privacyView.isAgreePrivacy()) {
            dismissGuestPop();
            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    login();
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }

        // Repeated taps inside FPClickUtils' default window stop here, before any validation toast
        // shows.
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[EmailLoginView|getCode] fast click");
            return;
        }
        if (TextUtils.isEmpty(etEmail.getText())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__email_empty_error"), false);
            return;
        }
        String email = etEmail.getText().toString();
        if (!FPHelper.matchEmail(email)) {
            FPToast.show(FunResUtil.getString("fp_account_ui__format_error"), false);
            return;
        }
        // The code must be exactly 6 characters long; for example "12345" or "1234567" shows the
        // input prompt toast and goes no further.
        if (etVerifyCode == null || etVerifyCode.length() != 6) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
            return;
        }

        // The email passed here has already matched FPHelper.matchEmail. Without a listener, a
        // valid form does nothing.
        if (onEmailLoginListener != null) {
            onEmailLoginListener.onLogin(email, etVerifyCode.getText().toString());
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        hideAllKeyBoard();
        // The checks run in this order: countdown, then email, then privacy, then repeat taps.
        // This is unlike login, where privacy is checked first.
        if (!isCountDownFinish) {// 倒计时未完毕,不允许点击
            FunLog.d("tvVerifyCode is false");
            return;
        }
        if (etEmail == null || TextUtils.isEmpty(etEmail.getText())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__email_empty_error"), false);
            return;
        } else if (!FPHelper.matchEmail(etEmail.getText().toString())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__format_error"), false);
            return;
        }
        if (!privacyView.isAgreePrivacy()) {
            dismissGuestPop();
            hideAllKeyBoard();
            // Confirming sends again through the full checks, then refreshes the enter button
            // because the agreement state has just changed.
            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    sendCode();
                    refreshNextOnClick();
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }

        // 滤重
        if (FPClickUtils.isFastClick(3000L)) {
            // This uses a 3000 ms window, wider than the default interval used in login.
            FunLog.w("EmailLoginView::sendCode > fast click...");
            return;
        }

        // The analytics event is recorded before the listener is called. Focus moves to the code
        // field only when a listener exists to send the code.
        BIUtils.getVerificationCodeClick(fpUid, "login");
        if (onEmailLoginListener != null) {
            onEmailLoginListener.onSendCode(etEmail.getText().toString());
            etVerifyCode.requestFocus();
        }
    }

    @Override
    public void refreshNextOnClick() {
        // The base refresh runs first, and then this view's own button state is applied.
        super.refreshNextOnClick();
        if (nextView == null) {
            // 未初始化完成，直接返回
            return;
        }
        String phoneContent = etEmail.getText().toString();
        // Only an agreed privacy box together with a matching email gives the white text and a
        // 0.95 press scale over 150 ms. Otherwise the button is dimmed, and a scale of 1 over 0 ms
        // means a press shows no shrink.
        if (privacyView.isAgreePrivacy() && FPHelper.matchEmail(phoneContent)) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150L);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0L);
        }
    }

    /**
     * Each call replaces the view's previous touch listener, so the latest state wins. Returning
     * false leaves the view's own click handling in place.
     */
    private void addClickScale(View view, float scale, long animationDuration) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(animationDuration)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(animationDuration)
                            .start();
                    break;
            }
            return false;
        });
    }

    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }

    public void showSmCaptchaView(OnSmCaptchaListener onSmCaptchaListener){
        // The method reference is bound at once, so a null listener throws here before the captcha
        // is shown.
        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(), onSmCaptchaListener::SmCaptcha);
    }
    public void startCountDownTimer() {
        // When the countdown ends, the timer is cancelled and isCountDownFinish turns true, which
        // lets sendCode run again. Ticks that have not finished keep sendCode blocked.
        startCountDownTimer((isFinish, countDownTimer) -> {
            if (isFinish && countDownTimer != null) {
                countDownTimer.cancel();
            }
            isCountDownFinish = isFinish;
        }, tvVerifyCode);
    }

    @Override
    public void closeCurrentView() {
        // After the base close, the pending guest pop is dismissed and events are unregistered, so
        // nothing fires on a closed panel.
        super.closeCurrentView();
        dismissGuestPop();
        unRegisterEvent();
    }


    @Override
    protected void hideAllKeyBoard() {
        if (etEmail != null) {
            hideKeyBoard(etEmail);
        }
        if (etVerifyCode != null) {
            hideKeyBoard(etVerifyCode);
        }
    }

    /**
     * onSendCode receives an email that passed matchEmail; onLogin receives such an email and a
     * 6-character code; onClickTips fires from the account link. onToolbarClosed, from
     * OnToolbarListener, fires when the toolbar is closed.
     */
    public interface OnEmailLoginListener extends OnToolbarListener {
        void onLogin(String email, String code);

        void onSendCode(String email);

        void onClickTips();
    }

    /**
     * Its single callback is handed to SMCaptchaManager by showSmCaptchaView.
     */
    public interface OnSmCaptchaListener {
        void SmCaptcha();
    }
}
