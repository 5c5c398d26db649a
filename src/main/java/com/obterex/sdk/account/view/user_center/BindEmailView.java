/*
 * Builds the email screen of the user center, used to bind, change, re-bind or verify an email
 * with a numeric code. Each constructor stores the page type and then runs init, which picks the
 * title, tips and button text from that type and stacks an email row, a code row with a send-code
 * label, and a confirm button under the base class's tips view. Taps on the send-code label and
 * the confirm button go out through OnBindEmailListener as onGetCode and onNext. The host then
 * calls startCountDownTimer, which locks the label for sixty seconds and restores a click handler
 * when the countdown ends. onDetached hides the keyboard and cancels any running countdown.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;

/**
 * The type parameter passes this class itself to BaseBindView. Layout fields such as groupLayout,
 * tipsView and funSizeAdapter come from the base class, and initBase must run before anything is
 * placed below tipsView.
 */
public class BindEmailView extends BaseBindView<BindEmailView> {
    /**
     * Page types steer the title, tips, button text and email validation in init. Type 4 gets its
     * own title; types 2, 3 and any other value share the switch-email title.
     */
    public static final int TYPE_BIND_ACTION = 1;              //绑定
    public static final int TYPE_CHANGE_BIND_ACTION = 2;       //更换绑定
    public static final int TYPE_NEW_BIND_ACTION = 3;          //绑定新的邮箱
    public static final int TYPE_CHECK_BIND_ACTION = 4;

    private EditText emailEdit;
    private EditText codeEdit;
    private TextView sendCodeTxt;
    private ButtonView nextBtn;

    private CountDownTimer countDownTimer;
    private OnBindEmailListener mOnBindEmailListener;

    /**
     * Every constructor must set this before init runs, because init and both send-code handlers
     * branch on it.
     */
    int mPageType;

    /**
     * A non-empty email fills the email field and locks it, so the user cannot edit it. This
     * constructor never shows the price view.
     */
    public BindEmailView(Context context, String groupId, int pageType, String email) {
        super(context);
        setGroupAndViewId("fp-user-center", groupId);
        mPageType = pageType;
        init(email, false, null);
    }


    /**
     * Starts with an empty email, so the field stays editable. When isShowPrice is true, init
     * passes minor to addPriceView, anchored to the confirm button.
     */
    public BindEmailView(Context context, String groupId, int pageType, boolean isShowPrice, FPConfig.Minor minor) {
        super(context);
        setGroupAndViewId("fp-user-center", groupId);
        mPageType = pageType;
        init("", isShowPrice, minor);
    }

    private void init(String email, boolean isPriceShow, FPConfig.Minor minor) {
        String title = "";
        if (mPageType == TYPE_BIND_ACTION) {
            title = FunResUtil.getString("fp_account_ui__bind_email");
        } else if (mPageType == TYPE_CHECK_BIND_ACTION) {
            title = FunResUtil.getString("fp_account_ui__user_center_authenticate_email");
        } else {
            title = FunResUtil.getString("fp_account_ui__switch_bind_email");
        }
        //初始化标题和tips数据
        String tips = "";
        // Only types 3 and 2 get a tips text; types 1 and 4 pass an empty string to initBase.
        if (mPageType == TYPE_NEW_BIND_ACTION) {
            tips = FunResUtil.getString("fp_account_ui__bind_email_new_confirm");
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            tips = FunResUtil.getString("fp_account_ui__bind_email_confirm");
        }
        initBase(title, tips, isPriceShow);
        // The current email bind info is fetched for every page type, but only the type 2 branch
        // below reads it, using its displayName.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        //输入item 输入框
        ShadowViewCard3 emailItem = new ShadowViewCard3(getContext());
        emailItem.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams emailItemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        emailItemParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        emailItemParams.addRule(RelativeLayout.BELOW, tipsView.getId());
        emailItemParams.setMarginStart(funSizeAdapter.realSize(40));
        emailItemParams.setMarginEnd(funSizeAdapter.realSize(40));
        emailItemParams.topMargin = funSizeAdapter.realSize(15);
        groupLayout.addView(emailItem, emailItemParams);
        //邮箱输入框
        emailEdit = new EditText(getContext());
        emailEdit.setBackground(null);
        emailEdit.setSingleLine(true);
        emailEdit.setMaxLines(1);
        emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        emailEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_email"));
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        emailEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        emailEdit.setTextColor(Color.parseColor("#FF001111"));
        emailEdit.setHintTextColor(Color.parseColor("#FF999999"));
        // A supplied email is shown read-only. The first send-code handler also skips format
        // checks when this constructor argument was non-empty.
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
            emailEdit.setFocusableInTouchMode(false);
            emailEdit.setEnabled(false);
            emailEdit.setFocusable(false);
        }
        RelativeLayout.LayoutParams emailEditParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emailEditParams.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        emailItem.addView(emailEdit, emailEditParams);

        //验证码item
        ShadowViewCard3 passwordItem = new ShadowViewCard3(getContext());
        passwordItem.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams passwordItemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        passwordItemParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        passwordItemParams.addRule(RelativeLayout.BELOW, emailItem.getId());
        passwordItemParams.topMargin = funSizeAdapter.realSize(20);
        passwordItemParams.setMarginStart(funSizeAdapter.realSize(40));
        passwordItemParams.setMarginEnd(funSizeAdapter.realSize(40));
        groupLayout.addView(passwordItem, passwordItemParams);
        //4.2 输入框col
        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // Typing and pasting are both capped at six characters by the filter; the numeric input
        // type only sets the keyboard.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        codeEdit.setFilters(filters);
        codeEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        codeEdit.setTextColor(Color.parseColor("#FF001111"));
        codeEdit.setHintTextColor(Color.parseColor("#FF999999"));
        // The code row is laid out left to right. The code field is 330 scaled units wide,
        // followed by a 1-unit divider with 20-unit side margins, then the 160 by 80 send-code
        // label. Each piece is anchored with END_OF, so they must be added in this order and with
        // generated ids.
        RelativeLayout.LayoutParams codeEditParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(330), ViewGroup.LayoutParams.MATCH_PARENT);
        passwordItem.addView(codeEdit, codeEditParams);
        //4.3间隔线
        View horizontalLine2 = new View(getContext());
        horizontalLine2.setId(FunResUtil.generateViewId());
        horizontalLine2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams horizontalLine2Params = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalLine2Params.addRule(RelativeLayout.END_OF, codeEdit.getId());
        horizontalLine2Params.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
        passwordItem.addView(horizontalLine2, horizontalLine2Params);

        //4.4获取验证码按钮
        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
        sendCodeTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams sendCodeTxtParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(80));
        sendCodeTxtParams.addRule(RelativeLayout.END_OF, horizontalLine2.getId());
        sendCodeTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordItem.addView(sendCodeTxt, sendCodeTxtParams);
        // The label's text is fitted to its fixed 160 by 80 box, so longer translations shrink or
        // wrap rather than overflow. Later label changes reuse the same width and height from its
        // layout params.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxtParams.width, sendCodeTxtParams.height);
        //确认按钮
        nextBtn = new ButtonView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextBtnParams.addRule(RelativeLayout.BELOW, passwordItem.getId());
        nextBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        nextBtnParams.setMarginStart(funSizeAdapter.realSize(40));
        nextBtnParams.setMarginEnd(funSizeAdapter.realSize(40));
        nextBtnParams.topMargin = funSizeAdapter.realSize(40);
        groupLayout.addView(nextBtn, nextBtnParams);
        // For type 2 the field shows the currently bound address in grey and is disabled, and the
        // button reads next step. Type 1 keeps the bind label, and types 3 and 4 read confirm.
        if (mPageType == TYPE_BIND_ACTION) {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            emailEdit.setText(bindInfo.displayName);
            emailEdit.setTextColor(Color.parseColor("#FF999999"));
            emailEdit.setEnabled(false);
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }

        // Only changes to the code field recolor the confirm button. Edits to the email field do
        // not trigger refreshNextOnClick here.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick(nextBtn);
            }
        });

        // onNext receives the raw text of both fields with no validation in this class. The only
        // gate is the privacy flag supplied by getButtonPrivacy.
        nextBtn.setOnButtonClickListener(getButtonPrivacy(agree -> {
            hideKeyBoard();
            if (agree && mOnBindEmailListener != null) {
                mOnBindEmailListener.onNext(mPageType, emailEdit.getText().toString(), codeEdit.getText().toString());
            }
        }));

        //获取验证码
        sendCodeTxt.setOnClickListener(getClickPrivacy(agree -> {
            hideKeyBoard();
            if (agree) {
                // A repeated tap within FPClickUtils' fast-click window stops the confirm button
                // and sends no request.
                if (FPClickUtils.isFastClick()) {
                    nextBtn.stop();
                    return;
                }
                String emailStr = emailEdit.getText().toString();
                // Email format is checked only when the page is not type 2 and no email was passed
                // to the constructor. A locked, preset address therefore goes straight to
                // onGetCode.
                if (mPageType != TYPE_CHANGE_BIND_ACTION && TextUtils.isEmpty(email)) {
                    //绑定和新邮箱 需要验证格式
                    if (TextUtils.isEmpty(emailStr)) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__email_empty_error"), false);
                        return;
                    }
                    if (!FPHelper.matchEmail(emailStr)) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__format_error"), false);
                        return;
                    }
                }
                if (mOnBindEmailListener != null)
                    mOnBindEmailListener.onGetCode(mPageType, emailStr);
            }
        }));
        // Runs after nextBtn has been added, because the price view is positioned relative to the
        // button.
        if (isPriceShow) {
            addPriceView(minor, nextBtn);
        }
    }

    /**
     * Lets the host relabel the confirm button after init, overriding the text chosen from the
     * page type.
     */
    public void setButtonText(String text) {
        nextBtn.setText(text);
    }

    /**
     * 刷新NEXT 按钮状态
     */
    @Override
    protected void refreshNextOnClick(ButtonView nextBtn) {
        // Beyond the base behavior, only the text color changes here. White means privacy is
        // accepted, the code is non-empty and the email matches FPHelper.matchEmail; otherwise it
        // stays the faded orange used at creation.
        super.refreshNextOnClick(nextBtn);
        // Guards against a call from the base class before init has created the fields.
        if (null == nextBtn || null == codeEdit || null == emailEdit) {
            return;
        }
        String emailStr = emailEdit.getText().toString();
        if (!isAgreePrivacy() || TextUtils.isEmpty(codeEdit.getText()) || !FPHelper.matchEmail(emailStr)) {
            nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
            return;
        }
        nextBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
    }

    /**
     * Called on every countdown tick with strings like 59 plus the seconds unit, refitted into the
     * label's fixed box.
     */
    public void refreshCountDownText(String text) {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Restores the get-code label and installs a new click handler. Unlike the handler set in
     * init, this one is not wrapped by getClickPrivacy, skips the fast-click check, and validates
     * the email on every page type except 2, even when a preset email was given.
     */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            //重新获取验证码
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(v -> {
                hideKeyBoard();
                //step 1: 邮箱 验证
                String emailStr = emailEdit.getText().toString();
                if (mPageType != TYPE_CHANGE_BIND_ACTION) {
                    //绑定和新邮箱 需要验证格式
                    if (TextUtils.isEmpty(emailStr)) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__email_empty_error"), false);
                        return;
                    }
                    if (!FPHelper.matchEmail(emailStr)) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__format_error"), false);
                        return;
                    }
                }
                if (mOnBindEmailListener != null)
                    mOnBindEmailListener.onGetCode(mPageType, emailStr);
            });
        }
    }

    /**
     * Lets the host stop the confirm button's animation once a bind request has finished.
     */
    public void stopButtonAnimation() {
        if (nextBtn != null)
            nextBtn.stop();
    }

    /**
     * Removing the listener keeps the label from firing onGetCode while the countdown runs.
     * stopCountDown installs the listener again.
     */
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    public void startCountDownTimer() {
        // Sixty seconds in one-second steps. The first tick arrives with just under 60000 ms left,
        // and integer division floors it, so the label typically shows 59 first.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                if (sendCodeTxt != null) {
                    refreshCountDownText(sec + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                stopCountDown();
                refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        };
        // The timer starts before the listener is removed. Both run on the calling thread, so the
        // label is locked before any tick can be delivered.
        countDownTimer.start();
        startCountDown();
    }


    /**
     * The listener is also registered as the toolbar listener, since OnBindEmailListener extends
     * OnToolbarExListener.
     */
    public void setBindEmailView(OnBindEmailListener l) {
        mOnBindEmailListener = l;
        super.setToolbarExListener(mOnBindEmailListener);
    }

    /**
     * Hides the keyboard for both input fields, because either one may hold focus when a button is
     * tapped.
     */
    private void hideKeyBoard() {
        if (emailEdit != null) {
            hideKeyBoard(emailEdit);
        }
        if (codeEdit != null) {
            hideKeyBoard(codeEdit);
        }
    }

    @Override
    protected void onDetached() {
        // The keyboard is hidden and any running countdown is cancelled before the base class
        // detaches the view.
        hideKeyBoard();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetached();
    }

    /**
     * Callbacks from this view to its host. Both methods receive the page type, so one listener
     * can serve bind, change and verify pages, and toolbar events arrive through the inherited
     * OnToolbarExListener methods.
     */
    public interface OnBindEmailListener extends OnToolbarExListener {
        /**
         * 获取按钮event
         *
         * @param type  页面类型
         * @param email 邮箱
         */
        void onGetCode(int type, String email);

        /**
         * 完成按钮
         *
         * @param type 页面类型
         */
        void onNext(int type, String email, String code);
    }
}
