/*
 * Builds a phone-number login panel with a dial-code picker, phone and verification-code inputs, a
 * send button, an enter-game button, third-party login icons and a privacy view, all created in
 * code by init from the constructor. Sending a code and logging in are both gated on privacy
 * agreement; on agreement they retry themselves, then forward to OnPhoneLoginListener with the
 * dial code stripped of its "+". isCountDownFinish is shared between the countdown callback and
 * sendCode, so a resend is refused until the timer reports it has finished. refreshNextOnClick
 * restyles the enter-game button after each phone edit.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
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
 * The generic argument is this class itself, so the base class is parameterised with the concrete
 * login view type.
 */
public class PhoneLoginView extends FPLoginBaseView<PhoneLoginView> {

    /**
     * Enter-game button; refreshNextOnClick changes its text colour and press-scale effect but
     * never disables it, so login() does its own validation.
     */
    ButtonView nextView;
    /**
     * Stays null unless guest login is listed and enabled; when set, init schedules the guest
     * popup on it.
     */
    View guestView = null;
    private EditText etVerifyCode;
    private TextView tvVerifyCode;
    private ImageView imgChecked;

    EditText etPhone;
    /**
     * Created lazily on the first showCscPop call and reused afterwards, so the country list is
     * bound to it only once.
     */
    PopupWindow popupWindow;
    /**
     * Holds the selected dial code with a leading "+", which login and sendCode strip before
     * calling the listener.
     */
    TextView cscText;
    /**
     * Read only in init, and only for FPXSDK builds, where the value 6 switches the tip text to
     * the guest tip instead of hiding it.
     */
    private final int pageType;
    OnPhoneLoginListener onPhoneLoginListener;

    /**
     * Backs the country popup; a tapped row's position indexes straight into this list.
     */
    private final List<FPConfig.CscCountry> cscCountries;
    private final String defaultCsc;

    /**
     * Stays "0" when no user is signed in at init time; it is only passed to the verification-code
     * click event.
     */
    private String fpUid = "0";
    /**
     * Starts true so the first send is allowed; only the startCountDownTimer callback changes it.
     */
    private boolean isCountDownFinish = true;

    public PhoneLoginView(Context context, String defCSC, List<FPConfig.CscCountry> countryList, List<ConstantInternal.LoginType> thirdData, int pageType, String screen_name) {
        super(context);
        setGroupAndViewId("fp-user-center", screen_name);
        // These fields must be assigned before init runs, because createCountryCode reads
        // defaultCsc while building the picker.
        defaultCsc = defCSC;
        cscCountries = countryList;
        this.pageType = pageType;
        init(context, thirdData);
    }

    /**
     * Views are added in a fixed order because each RelativeLayout BELOW rule refers to the id of
     * a view created earlier: toolbar, tip text, phone row, code row, enter-game button, OR
     * divider, third-party icons, privacy view.
     */
    public void init(Context context, List<ConstantInternal.LoginType> thirdData) {
        RelativeLayout mView = createView(650, 670);

        // Reads the user twice; fpUid is only overwritten when a user object exists.
        if(AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The guest popup is dismissed before the listener runs, so it does not outlive the closed
        // panel.
        toolbarView.setOnClosedListener(view -> {
            dismissGuestPop();
            if (onPhoneLoginListener != null) {
                onPhoneLoginListener.onToolbarClosed();
            }
        });
        mView.addView(toolbarView);

        //region 提示信息

        int paddingX = funSizeAdapter.realSize(43);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        layoutParams.setMargins(paddingX,0,paddingX,0);

        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        textView.setTextColor(Color.parseColor("#FF999999"));
        mView.addView(textView, layoutParams);

        //region FP Account服务协议和隐私政策提示

        String accountName;
        // The linked account name depends on the build's game area: CN gets its own string, every
        // other area gets the general one.
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            accountName = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            accountName = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        String otherTips = FunResUtil.getString("fp_account_ui__login_kg_tips");

        String fulltiptext;
        // The account name is the prefix of the full tip, so it is the part that becomes the link.
        fulltiptext = accountName + otherTips;

        final SpannableString s = new SpannableString(fulltiptext);
        ClickableSpan clickableSpan_termofservice = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);// Underline
            }
        };

        try {
            // Because the name is the prefix, indexOf normally returns 0; for a 10-character name
            // the link then covers characters 0 to 10. EXCLUSIVE_INCLUSIVE also extends the span
            // over text inserted at its end.
            int iStartIndex_termofservice = fulltiptext.indexOf(accountName);
            if (iStartIndex_termofservice >= 0) {
                s.setSpan(clickableSpan_termofservice, iStartIndex_termofservice, iStartIndex_termofservice + accountName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            // A failure here is only logged, and the tip is still shown without the link.
            FunLog.e("PhoneLoginView.init", throwable);
        }

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // link would not open the browser.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(s);

        //endregion

        //交叉联运游客登录提示信息
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            // Setting plain text here replaces the span text, so FPXSDK builds on page type 6 lose
            // the clickable account link.
            if (pageType == 6) {
                textView.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            }else {
                textView.setVisibility(GONE);
            }
        }

        //endregion

        LinearLayout loginLayout = new LinearLayout(context);

        // A horizontal LinearLayout row (the default orientation) holding the dial-code card on
        // the left and the phone card on the right.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        layoutParams.setMarginStart(paddingX);
        layoutParams.setMarginEnd(paddingX);
        layoutParams.topMargin = funSizeAdapter.realSize(20);
        layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
        loginLayout.setId(FunResUtil.generateViewId());
        mView.addView(loginLayout, layoutParams);

        ShadowViewCard3 shadowViewCard2 = new ShadowViewCard3(context);
        shadowViewCard2.setId(FunResUtil.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        layoutParams.setMarginEnd(funSizeAdapter.realSize(10));
        loginLayout.addView(shadowViewCard2, layoutParams);

        LinearLayout loginLayout2 = new LinearLayout(context);
        loginLayout2.setId(FunResUtil.generateViewId());
        loginLayout2.setOrientation(LinearLayout.HORIZONTAL);
        loginLayout2.setGravity(Gravity.CENTER);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(80));
        shadowViewCard2.addView(loginLayout2, layoutParams);

        View cscView = createCountryCode(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(120), funSizeAdapter.realSize(100));
        loginLayout2.addView(cscView, layoutParams1);

        ShadowViewCard3 shadowViewCard = new ShadowViewCard3(context);
        shadowViewCard.setId(FunResUtil.generateViewId());

        // MATCH_PARENT inside the row lets the phone card take the width left over after the
        // dial-code card.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        layoutParams.setMarginStart(0);

        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        etPhone.setSingleLine(true);
        // Replaces the IME options set in createPhone, so the keyboard action becomes SEND, which
        // the editor listener at the end of init maps to sendCode.
        etPhone.setImeOptions(EditorInfo.IME_ACTION_SEND);
        RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));

        loginLayout.addView(shadowViewCard, layoutParams);
        shadowViewCard.addView(etPhone, inputLayoutParams);

        ShadowViewCard3 cardView2 = new ShadowViewCard3(context);
        cardView2.setId(FunResUtil.generateViewId());

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        layoutParams.addRule(RelativeLayout.BELOW, loginLayout.getId());
        layoutParams.setMargins(paddingX, funSizeAdapter.realSize(12), paddingX, 0);

        LinearLayout layoutCode = new LinearLayout(context);
        layoutCode.setOrientation(LinearLayout.HORIZONTAL);
        layoutCode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutCode.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams codeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cardView2.addView(layoutCode, codeLayoutParams);

        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        etVerifyCode.setSingleLine(true);
        etVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The code input has a fixed width, followed by a 1-unit divider; the send text, set to
        // MATCH_PARENT, takes the rest of the row.
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(310), funSizeAdapter.realSize(80));

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), funSizeAdapter.realSize(50));

        tvVerifyCode = new TextView(context);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__send"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20));
        // Hides the keyboard first; the countdown, empty-phone, privacy and fast-click checks all
        // happen inside sendCode.
        tvVerifyCode.setOnClickListener(vi -> {
            hideAllKeyBoard();
            sendCode();
        });

        mView.addView(cardView2, layoutParams);
        layoutCode.addView(etVerifyCode, codeParams);
        layoutCode.addView(view, layoutParams11);
        layoutCode.addView(tvVerifyCode, layoutParams2);

        cscView.setOnClickListener(v -> {
            hideKeyBoard(etPhone);
            // Waits 100 ms after hiding the keyboard before showing the popup. Its width comes
            // from the code card, which spans the same margins as the phone row.
            cardView2.postDelayed(() -> showCscPop(cscView, cardView2.getWidth()), 100);
        });

//        region 进入游戏-提交 按钮
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        // Starts in the same colour refreshNextOnClick uses for the not-ready state.
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        layoutParams.addRule(RelativeLayout.BELOW, cardView2.getId());
        layoutParams.setMargins(paddingX, funSizeAdapter.realSize(34), paddingX, 0);
        mView.addView(nextView, layoutParams);

        nextView.setOnButtonClickListener(v -> {
            hideAllKeyBoard();
            login();
        });

//        endregion

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the phone number re-runs refreshNextOnClick, so the button style
                // follows whether the field is empty.
                refreshNextOnClick();
            }
        });

        etPhone.setOnTouchListener((v, event) -> {
            dismissGuestPop();
            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement after the popup is dismissed.
            return false;
        });

        //region OR 分隔线
        LinearLayout dots = new LinearLayout(context);
        dots.setId(FunResUtil.generateViewId());
        dots.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams dotsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsLayoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
        dotsLayoutParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(15), funSizeAdapter.realSize(40), 0);
        mView.addView(dots, dotsLayoutParams);

        View lineStart = new View(context);
        lineStart.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lineStartParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        // Both lines get weight 1, so they split the width left around "OR" equally.
        lineStartParams.weight = 1;
        lineStartParams.setMarginEnd(funSizeAdapter.realSize(34));
        dots.addView(lineStart, lineStartParams);

        TextView orText = new TextView(context);
        orText.setText("OR");
        orText.setTextColor(Color.parseColor("#FFC3C3C5"));
        orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
        dots.addView(orText);

        View lineEnd = new View(context);
        lineEnd.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lineEndParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        lineEndParams.weight = 1;
        lineEndParams.setMarginStart(funSizeAdapter.realSize(34));
        dots.addView(lineEnd, lineEndParams);
        //endregion

        //region 第三方登录
        ThirdView thirdView = new ThirdView();
        thirdView.createView(context, mView, dots.getId(), funSizeAdapter.realSize(48));
        thirdView.setOnThirdViewListener(() -> {
            hideAllKeyBoard();
            dismissGuestPop();
        });

        //添加phone以外的登录方式进来
        List<ConstantInternal.LoginType> loginTypeList = new ArrayList<>();
        // A null list is treated as empty. The phone type is removed because this panel is itself
        // the phone login; remove drops only its first occurrence.
        loginTypeList.addAll(null == thirdData ? new ArrayList<>() : thirdData);
        loginTypeList.remove(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
        // setVisibility(true) is always paired with hiding the divider, and setVisibility(false)
        // with showing it.
        if (loginTypeList.size() < 1) { //未添加任何信息，完全不需要显示 Third Layout
            thirdView.setVisibility(true);
            dots.setVisibility(GONE);
        } else if (loginTypeList.size() == 1 && loginTypeList.get(0) == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            // When guest is the only other method, the panel shows it only if the "isShowGuest"
            // preference (default true) and the config's showDeviceLogin flag both allow it.
            if (!FunSPref.getBool(context, "isShowGuest", true) || !ConfigManager.getInstance().getConfig().showDeviceLogin) { //游客登录需求关闭，或当前游戏不需要设备号登录的情况下，不需要显示 Third Layout
                thirdView.setVisibility(true);
                dots.setVisibility(GONE);
            } else {
                thirdView.setVisibility(false);
                dots.setVisibility(VISIBLE);
            }
        } else {
            thirdView.setVisibility(false);
            dots.setVisibility(VISIBLE);
        }

        // Each remaining type adds one icon. Email goes to mThirdBarLoginListener, guest goes to
        // guestLogin only when enabled, and every other type goes to thirdLogin.
        for (ConstantInternal.LoginType loginType : loginTypeList) {
            switch (loginType) {
                case KEY_LOGIN_TYPE_EMAIL:
                    // This call runs while the icons are being built, not when the email icon is
                    // tapped.
                    dismissGuestPop();
                    thirdView.addThird(loginType.icon, Gravity.CENTER, v -> {
                        if (mThirdBarLoginListener != null) {
                            mThirdBarLoginListener.onLogin(loginType);
                        }
                    });
                    break;
                case KEY_LOGIN_TYPE_GUEST:
                    if(FunSPref.getBool(context, "isShowGuest", true) && ConfigManager.getInstance().getConfig().showDeviceLogin) {
                        // The returned icon is kept so the guest popup can be anchored to it later
                        // in init.
                        guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, v -> {
                            guestLogin(context);
                        });
                    }
                    break;
                default:
                    thirdView.addThird(loginType.icon, Gravity.CENTER, v -> thirdLogin(loginType));
                    break;
            }
        }
        //endregion

        //region 隐私政策组件
        PrivacyView privacyView = drawPrivacy(ConfigManager.getInstance().getConfig().getMinor());
        RelativeLayout.LayoutParams privacyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLayoutParams.addRule(RelativeLayout.BELOW, thirdView.getId());
        privacyLayoutParams.topMargin = funSizeAdapter.realSize(20);
        privacyLayoutParams.setMarginStart(paddingX);
        privacyLayoutParams.setMarginEnd(paddingX);
        mView.addView(privacyView, privacyLayoutParams);

        // Builds flagged as default-agree start with every privacy box ticked, so the privacy
        // dialog is skipped.
        if (ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree) {
            privacyView.checkAll();
        }
        //endregion

        //region 游客显示（第一次免交互）
        if (guestView != null) {
            // The guest popup appears 500 ms after the layout is built, and only if a guest icon
            // was added.
            postDelayed(() -> showGuestPop(guestView), 500);
        }
        //endregion

        etPhone.setOnEditorActionListener((view1, actionId, keyEvent) -> {
            // Returning true consumes the SEND action so the keyboard does not handle it again.
            if(actionId == EditorInfo.IME_ACTION_SEND) {
                hideAllKeyBoard();
                sendCode();
                return true;
            }
            return false;
        });
        etVerifyCode.setOnEditorActionListener((view1, actionId, keyEvent) -> {
            // The keyboard DONE action on the code field runs the same path as the enter-game
            // button.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                hideAllKeyBoard();
                login();
                return true;
            }
            return false;
        });
    }

    /**
     * If privacy is not agreed, a dialog is shown; confirming calls login again, which re-checks
     * agreement, and cancelling does nothing. If agreed, it checks for a fast click, an empty
     * phone number and an empty code, then passes the values to the listener.
     */
    private void login() {
        hideKeyBoard(etVerifyCode);
        if (!privacyView.isAgreePrivacy()) {
            dismissGuestPop();

            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    hideAllKeyBoard();
                    login();
                }

                @Override
                public void onCancel() {

                }
            });
        }else {
            // A repeated tap inside FPClickUtils' default interval is dropped without any message.
            if (FPClickUtils.isFastClick()) {
                FunLog.e("[PhoneLoginView|getCode] fast click");
                return;
            }
            // Each empty-field case shows a toast and stops before the listener is called.
            if (etPhone == null || TextUtils.isEmpty(etPhone.getText())) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_empty_error"), false);
                return;
            }

            if (etVerifyCode == null || TextUtils.isEmpty(etVerifyCode.getText())) {
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
                return;
            }

            if (onPhoneLoginListener != null) {
                if (cscText != null && etPhone != null && etVerifyCode != null) {
                    // "+44" becomes "44"; the listener receives digits only, without the plus
                    // sign.
                    String csc = cscText.getText().toString().replace("+", "");
                    onPhoneLoginListener.onLogin(csc, etPhone.getText().toString(), etVerifyCode.getText().toString());
                }
            }
        }
    }

    /**
     * Checks run in this order: countdown still running, empty phone, privacy agreement, then a
     * 3000 ms fast-click window. Only after these does it log the event, show the loading view,
     * call the listener and move focus to the code field. Starting the countdown is left to
     * callers of startCountDownTimer.
     */
    private void sendCode() {
        if (!isCountDownFinish) {
            FunLog.d("tvVerifyCode is false");
            return;
        }

        if (etPhone == null || TextUtils.isEmpty(etPhone.getText())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__phone_empty_error"), false);
            return;
        }

        if (!privacyView.isAgreePrivacy()) {
            dismissGuestPop();
            hideKeyBoard(etVerifyCode);

            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    hideAllKeyBoard();
                    // After the dialog confirms, the send is retried and the button style
                    // refreshed, because agreement also changes whether the button looks ready.
                    sendCode();
                    refreshNextOnClick();
                }

                @Override
                public void onCancel() {

                }
            });
        }else {
            // Uses a longer 3000 ms window than login, so repeated taps on send within that time
            // are ignored.
            if (FPClickUtils.isFastClick(3000L)) {
                FunLog.w("tvVerifyCode fast click");
                return;
            }

            BIUtils.getVerificationCodeClick(fpUid, "login");

            if (onPhoneLoginListener != null && cscText != null) {
                // Checks the phone text again just before the request, even though the earlier
                // check already returned on empty.
                if (etPhone != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                    // The loading view is shown here, but it is not hidden anywhere in this class.
                    FPLoadingView.showView();
                    String csc = cscText.getText().toString().replace("+", "");
                    onPhoneLoginListener.onSendCode(csc, etPhone.getText().toString());

                    // 将焦点转移至验证码输入框
                    etVerifyCode.requestFocus();
                }
            }
        }
    }

    /**
     * Also assigns the cscText field as a side effect, so it must run before showCscPop, login or
     * sendCode read cscText.
     */
    private View createCountryCode(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackground(gradientDrawable);

        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);

        // Forcing LTR keeps the "+" in front of the digits in right-to-left locales.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        String defaultCscInfo = "+" + defaultCsc;
        cscText.setText(defaultCscInfo);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMarginStart(funSizeAdapter.realSize(18));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        ImageView imgCsc = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));

        ImgLoader.load("android_asset://fp_res/fp__down.png").into(imgCsc);

        layoutParams1.setMarginStart(funSizeAdapter.realSize(14));
        layoutParams1.topMargin = funSizeAdapter.realSize(14);
        layoutParams1.addRule(RelativeLayout.END_OF, cscText.getId());
        layoutParams1.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());

        relativeLayout.addView(cscText, layoutParams);
        relativeLayout.addView(imgCsc, layoutParams1);

        return relativeLayout;
    }

    /**
     * Builds the popup once, 10 units wider than parentWidth. With an x offset of -5, it overhangs
     * the anchor by 5 on each side when their left edges line up.
     */
    private void showCscPop(View anchor, int parentWidth) {

        if (popupWindow == null) {
            int width = parentWidth + funSizeAdapter.realSize(10);
            CscListView cscListView = new CscListView(getContext());
            cscListView.setData(cscCountries);
            popupWindow = new PopupWindow(cscListView, width, funSizeAdapter.realSize(460));
            // A focusable PopupWindow takes input focus, so the back key dismisses it instead of
            // reaching the view behind.
            popupWindow.setFocusable(true);

            cscListView.setOnItemClickListener((parent, view, position, id) -> {
                hideAllKeyBoard();
                if (cscText != null) {

                    // Uses the same list passed to setData, so the position maps directly to the
                    // country shown in that row.
                    String cscInfo = "+" + cscCountries.get(position).csc;
                    cscText.setText(cscInfo);
                }
                popupWindow.dismiss();
            });
        }

        popupWindow.showAsDropDown(anchor, -funSizeAdapter.realSize(5), funSizeAdapter.realSize(5));
    }

    /**
     * Builds a rounded white phone field with phone-number input type. init later overrides its
     * IME options and assigns a new id.
     */
    private EditText createPhone(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());

        editText.setSingleLine();
        editText.setBackground(gradientDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));

        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * The button counts as ready when privacy is agreed and the phone is non-empty; the code field
     * is not checked. Ready means white text and a 0.95 press scale over 150 ms; not ready means
     * the orange tint and a scale of 1 with no duration, which shows no effect.
     */
    @Override
    public void refreshNextOnClick() {
        super.refreshNextOnClick();
        // nextView is created after etPhone in init, so once this check passes, etPhone is also
        // set.
        if (nextView == null) return;

        if (!privacyView.isAgreePrivacy() || TextUtils.isEmpty(etPhone.getText())) {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1, 0);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        }
    }

    /**
     * 点击缩放特效
     */
    private void addClickScale(View view, final float scale, final long time) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.animate().scaleX(scale).scaleY(scale).setDuration(time).start();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    view.animate().scaleX(1).scaleY(1).setDuration(time).start();
                    break;
                }
            }
            return false;
        });
    }

    /**
     * Delegates to the button's stop(), and does nothing before the button exists.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * Hands tvVerifyCode to the base countdown. When the timer finishes, the callback cancels it
     * and copies isFinish into isCountDownFinish, which re-enables sendCode.
     */
    public void startCountDownTimer() {
        startCountDownTimer((isFinish, countDownTimer) -> {
            if (isFinish && countDownTimer != null) {
                countDownTimer.cancel();
            }
            PhoneLoginView.this.isCountDownFinish = isFinish;
        }, tvVerifyCode);
    }

    public void setOnPhoneLoginListener(OnPhoneLoginListener onPhoneLoginListener) {
        this.onPhoneLoginListener = onPhoneLoginListener;
    }

    /**
     * Forwards the captcha result to the listener's SmCaptcha method through a method reference.
     */
    public void showSmCaptchaView(EmailLoginView.OnSmCaptchaListener listener) {
        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), PhoneLoginView.this, getSizeAdapter(), listener::SmCaptcha);
    }

    /**
     * After the base close, the guest popup is dismissed and events are unregistered, so no popup
     * or event callback outlives the panel.
     */
    @Override
    public void closeCurrentView() {
        super.closeCurrentView();
        dismissGuestPop();
        unRegisterEvent();
    }

    /**
     * Null checks allow this to be called before both inputs are created.
     */
    @Override
    protected void hideAllKeyBoard() {
        if (etPhone != null) {
            hideKeyBoard(etPhone);
        }
        if (etVerifyCode != null) {
            hideKeyBoard(etVerifyCode);
        }
    }

    /**
     * Receives the dial code without "+", the raw phone text and the typed verification code.
     */
    public interface OnPhoneLoginListener extends OnToolbarListener {
        void onSendCode(String dialCode, String phone);

        void onLogin(String dialCode, String phone, String code);
    }

    /**
     * Left empty because the layout is built by init from the constructor instead.
     */
    @Override
    public void initView(Context context) {

    }

}
