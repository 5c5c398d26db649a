/*
 * Builds a phone-binding form in the user-center layout: a country-code picker beside a phone
 * field, a verification-code field with a send-code label, and a confirm button. The page type
 * given to a constructor picks the toolbar title, privacy text, button label and which fields are
 * locked. setData can apply that per-type state again later. User actions leave through
 * OnBindPhoneViewListener: tapping the send-code label calls onGetCode, and the button calls
 * onNext, each with the country code stripped of its "+". After a code request the host calls
 * startCountDownTimer, which unhooks the send-code label until the 60-second countdown ends or the
 * view detaches.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.login.CscListView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class BindPhoneView extends BaseBindView<BindPhoneView> {

    /**
     * Page-type values tested by the if/else chains in init and setData. A value outside 1 to 4
     * falls into the final else of each chain.
     */
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_NEW_BIND_ACTION = 3;
    public static final int TYPE_CHECK_BIND_ACTION = 4;

    /**
     * Fixed at construction. setData takes its own pageType and does not change this field, so
     * onGetCode and onNext still report the value given to the constructor.
     */
    private final int mPageType;
    private EditText codeEdit;
    private TextView sendCodeTxt;
    /**
     * Kept so that stopCountDown can attach the same privacy-wrapped listener again after
     * startCountDown has removed it.
     */
    private View.OnClickListener sendCodeListener;
    private ButtonView nextBtn;
    private EditText phoneEdit;
    private ShadowViewCard3 phoneSdw;
    private TextView cscText;
    private View downClick;
    private ImageView downImg;
    /**
     * At most one countdown is held here. startCountDownTimer cancels the previous one first, and
     * onFinish and onDetached set it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both fields come from the config. They stay null if the constructor returned early because
     * no config was loaded.
     */
    private List<FPConfig.CscCountry> cscCountries;
    private String defaultCsc;
    /**
     * Created on the first showCscPop call and reused on later calls.
     */
    PopupWindow popupWindow;
    private OnBindPhoneViewListener mOnBindPhoneViewListener;

    /**
     * A non-empty phone is prefilled and locked in init. If ConfigManager has no config, the
     * constructor returns before init and no child views are built. The public methods below
     * null-check the views, so in that case they change nothing on screen.
     */
    public BindPhoneView(Context context, String groupId, int pageType, String phone) {
        super(context);
        setGroupAndViewId("fp-user-center", groupId);
        mPageType = pageType;

        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }

        defaultCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        cscCountries = ConfigManager.getInstance().getConfig().getCscList();

        init(phone, false, null);
    }

    /**
     * Starts with an empty phone, so the field stays editable unless the page type locks it.
     * isShowPrice and minorConfig are passed on so that init can add the price view under the
     * button.
     */
    public BindPhoneView(Context context, String groupId, int pageType, boolean isShowPrice, FPConfig.Minor minorConfig) {
        super(context);

        setGroupAndViewId("fp-user-center", groupId);

        mPageType = pageType;
        if(ConfigManager.getInstance().getConfig() == null) {
            return;
        }

        defaultCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        cscCountries = ConfigManager.getInstance().getConfig().getCscList();
        init("", isShowPrice, minorConfig);
    }

    /**
     * Builds the views in the order the RelativeLayout rules need. Each rule refers to the ID of a
     * view created earlier: the phone box sits below tipsView, the code box below the phone box,
     * and the button below the code box.
     */
    private void init(String phone, boolean isShowPrice, FPConfig.Minor minorConfig) {
        String toolBarText;
        String privacyText;

        // 绑定手机号
        if (mPageType == TYPE_BIND_ACTION) {
            toolBarText = FunResUtil.getString("fp_account_ui__bind_phone");
        } else if (mPageType == TYPE_CHECK_BIND_ACTION) {
            toolBarText = FunResUtil.getString("fp_account_ui__user_center_authenticate_mobile");
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            toolBarText = FunResUtil.getString("fp_account_ui__switch_bind_phone");
        } else {
            toolBarText = FunResUtil.getString("fp_account_ui__switch_bind_phone_new");
        }
        if (mPageType == TYPE_NEW_BIND_ACTION) {
            privacyText = (FunResUtil.getString("fp_account_ui__bind_phone_new_confirm"));
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            privacyText = (FunResUtil.getString("fp_account_ui__bind_phone_confirm"));
        } else {
            privacyText = "";
        }
        // Runs before the phone box is built, because boxParams reads tipsView's ID.
        initBase(toolBarText, privacyText,isShowPrice);

        // 是否有已经绑定的手机号信息
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);

        ShadowViewCard3 box = new ShadowViewCard3(getContext());
        int boxId = FunResUtil.generateViewId();
        box.setId(boxId);
        int boxHeight = realSize(80F);
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxHeight);
        boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        boxParams.addRule(RelativeLayout.BELOW, tipsView.getId());
        boxParams.setMarginStart(realSize(40f));
        boxParams.setMarginEnd(realSize(40f));
        boxParams.topMargin = realSize(15f);
        groupLayout.addView(box, boxParams);
        this.phoneSdw = box;

        cscText = new TextView(getContext());
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.BLACK);
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30f));
        // Forcing left-to-right keeps the "+" in front of the digits in right-to-left locales.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        RelativeLayout.LayoutParams cscParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cscParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cscParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        cscParams.setMarginStart(realSize(18f));
        box.addView(cscText, cscParams);

        downImg = new ImageView(getContext());
        downImg.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(realSize(18f), realSize(11f));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(downImg);
        itemParams.setMarginStart(realSize(8f));
        itemParams.topMargin = realSize(14f);
        itemParams.addRule(RelativeLayout.END_OF, cscText.getId());
        itemParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());
        box.addView(downImg, itemParams);

        // 透明点击区域，覆盖区号文本和下拉箭头
        downClick = new View(getContext());
        downClick.setBackgroundColor(0);
        // Matches the box height and spans horizontally from the start of the code text to the end
        // of the arrow, so both are one tap target. A click listener is attached only for the bind
        // and new-phone page types.
        itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemParams.addRule(RelativeLayout.ALIGN_START, cscText.getId());
        itemParams.addRule(RelativeLayout.ALIGN_END, downImg.getId());
        box.addView(downClick, itemParams);

        // 分割线
        final View dividerV = new View(getContext());
        dividerV.setId(FunResUtil.generateViewId());
        dividerV.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        int size1 = realSize(1f);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size1, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.END_OF, downImg.getId());
        params1.setMargins(realSize(20f), realSize(25f), realSize(20f), realSize(25f));
        box.addView(dividerV, params1);

        phoneEdit = new EditText(getContext());
        phoneEdit.setBackground(null);
        phoneEdit.setSingleLine(true);
        phoneEdit.setMaxLines(1);

        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30f));
        phoneEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        phoneEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        phoneEdit.setTextColor(Color.parseColor("#FF001111"));
        phoneEdit.setHintTextColor(Color.parseColor("#FF999999"));
        // A phone passed to the constructor is shown read-only. It is disabled and unfocusable, so
        // the keyboard never opens for it.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setFocusableInTouchMode(false);
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
        }
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(realSize(370f), ViewGroup.LayoutParams.MATCH_PARENT);
        editParams.addRule(RelativeLayout.END_OF, dividerV.getId());
        box.addView(phoneEdit, editParams);

        ShadowViewCard3 box1 = new ShadowViewCard3(getContext());
        int box1Id = FunResUtil.generateViewId();
        box1.setId(box1Id);
        int box1Height = realSize(80f);
        RelativeLayout.LayoutParams box1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, box1Height);
        box1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box1Params.addRule(RelativeLayout.BELOW, boxId);
        box1Params.setMarginStart(realSize(40f));
        box1Params.setMarginEnd(realSize(40f));
        box1Params.topMargin = realSize(20f);
        groupLayout.addView(box1, box1Params);

        codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(realSize(20f), 0, realSize(20f), 0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30f));
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        codeEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Caps the verification code at six characters. Input type NUMBER limits the keyboard to
        // digits.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setTextColor(Color.parseColor("#FF001111"));
        codeEdit.setHintTextColor(Color.parseColor("#FF999999"));
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(realSize(330f), ViewGroup.LayoutParams.MATCH_PARENT);
        box1.addView(codeEdit, codeParams);

        // 分割线
        final View dividerV1 = new View(getContext());
        dividerV1.setId(FunResUtil.generateViewId());
        dividerV1.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        int size2 = realSize(1f);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size2, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.END_OF, codeEdit.getId());
        params2.setMargins(realSize(20f), realSize(25f), realSize(20f), realSize(25f));
        box1.addView(dividerV1, params2);

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30f));
        sendCodeTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(realSize(160f), realSize(80f));
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.END_OF, dividerV1.getId());
        box1.addView(sendCodeTxt, params3);
        // Fits the label into the 160 by 80 scaled box given by params3. stopCountDown and
        // refreshCountDownText later read the same size back from the view's layout params.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), params3.width,
                params3.height);


        nextBtn = new ButtonView(getContext(), "", funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32f));
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        int nextBtnHeight = realSize(80f);
        RelativeLayout.LayoutParams codeBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nextBtnHeight);
        codeBtnParams.addRule(RelativeLayout.BELOW, box1.getId());
        codeBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        codeBtnParams.topMargin = realSize(40f);
        codeBtnParams.setMarginStart(realSize(40f));
        codeBtnParams.setMarginEnd(realSize(40f));
        groupLayout.addView(nextBtn, codeBtnParams);


        // Per-type state. setData repeats these branches so the same page can be reconfigured
        // after construction.
        if (mPageType == TYPE_BIND_ACTION) {
            // 绑定
            cscText.setText("+" + defaultCsc);
            downClick.setOnClickListener(v -> {
                showCscPop(phoneSdw, phoneSdw.getWidth());
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            // 更换绑定手机号流程.
            if (bindInfo != null) {
                phoneEdit.setText(bindInfo.displayName);
                phoneEdit.setTextColor(Color.parseColor("#FF999999"));
                phoneEdit.setEnabled(false);

                // The bound entry's info.name is shown as the country code, with a "+" in front so
                // that onNext can strip it in the same way as a picked code.
                cscText.setText("+" + bindInfo.info.name + "");
            }
            cscText.setTextColor(Color.parseColor("#FF999999"));
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else if (mPageType == TYPE_CHECK_BIND_ACTION) {
            // 身份认证
            if (bindInfo != null) {
                phoneEdit.setText(bindInfo.displayName);
                cscText.setText("+" + bindInfo.info.name + "");
                cscText.setTextColor(Color.parseColor("#FF999999"));
                nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
            }
            phoneEdit.setTextColor(Color.parseColor("#FF999999"));
            phoneEdit.setEnabled(false);
            downImg.setEnabled(false);
            // Disabling the click area stops the picker from opening, although this branch
            // attaches no listener to it anyway.
            downClick.setEnabled(false);

        } else {
            // 输入新手机号
            cscText.setText("+" + defaultCsc);
            downClick.setOnClickListener(v -> {
                showCscPop(phoneSdw, phoneSdw.getWidth());
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }

        // Each edit to the code field recomputes the button color through refreshNextOnClick.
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

        // getButtonPrivacy passes a boolean to this callback, and onNext fires only when it is
        // true and a listener is set. The country code is read back from the label, so "+852" is
        // sent as "852". The phone and code go out exactly as typed.
        nextBtn.setOnButtonClickListener(getButtonPrivacy(result -> {
            if (result && mOnBindPhoneViewListener != null) {
                String csc = cscText.getText().toString().replace("+", "");
                mOnBindPhoneViewListener.onNext(
                        mPageType,
                        csc,
                        phoneEdit.getText().toString(),
                        codeEdit.getText().toString()
                );
            }
        }));

        // The keyboard is hidden before the result is checked. A fast repeat click stops the
        // button animation and returns without asking for a code, so one tap results in at most
        // one onGetCode.
        sendCodeListener = getClickPrivacy(result -> {
            hideKeyBoard();
            if (result) {
                if (FPClickUtils.isFastClick()) {
                    stopButtonAnimation();
                    return;
                }
                if (mOnBindPhoneViewListener != null) {
                    String csc = cscText.getText().toString().replace("+", "");
                    mOnBindPhoneViewListener.onGetCode(mPageType, csc, phoneEdit.getText().toString());
                }
            }
        });
        // startCountDown and stopCountDown detach and reattach this listener. This is the only
        // guard against tapping during the countdown.
        sendCodeTxt.setOnClickListener(sendCodeListener);

        if (isShowPrice) {
            addPriceView(minorConfig, nextBtn);
        }
    }

    public void setButtonText(String text) {
        if (nextBtn != null) {
            nextBtn.setText(text);
        }
    }

    /**
     * Turns the text white only when privacy is agreed and both the phone and code fields are
     * non-empty. Otherwise it returns to the pale orange set in init. Only the color changes here;
     * the click callback still checks the privacy result by itself.
     */
    @Override
    protected void refreshNextOnClick(ButtonView nextBtn) {
        super.refreshNextOnClick(nextBtn);
        if (nextBtn == null || phoneEdit == null || codeEdit == null) {
            return;
        }
        if (isAgreePrivacy() && !TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(codeEdit.getText())) {
            nextBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else {
            nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        }
    }

    /**
     * Applies the per-type state for pageType and returns early when bindInfo is null, even for
     * the bind and new-phone types that never read it. Only the display changes: the type reported
     * to the listener is still mPageType.
     */
    public void setData(int pageType, FPUser.BindInfo bindInfo) {
        if (bindInfo == null || cscText == null) {
            return;
        }

        if (pageType == TYPE_BIND_ACTION) {
            cscText.setText("+" + defaultCsc);
            downClick.setOnClickListener(v -> {
                showCscPop(phoneSdw, phoneSdw.getWidth());
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        } else if (pageType == TYPE_CHANGE_BIND_ACTION) {
            // 更换绑定手机号流程.
            phoneEdit.setText(bindInfo.displayName);
            phoneEdit.setTextColor(Color.parseColor("#FF999999"));
            phoneEdit.setEnabled(false);
            cscText.setText("+" + bindInfo.info.name + "");
            cscText.setTextColor(Color.parseColor("#FF999999"));
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else if (pageType == TYPE_CHECK_BIND_ACTION) {
            phoneEdit.setText(bindInfo.displayName);
            phoneEdit.setTextColor(Color.parseColor("#FF999999"));
            phoneEdit.setEnabled(false);
            downImg.setEnabled(false);
            downClick.setEnabled(false);
            cscText.setText("+" + bindInfo.info.name + "");
            cscText.setTextColor(Color.parseColor("#FF999999"));
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else {
            // 输入新手机号
            cscText.setText("+" + defaultCsc);
            downClick.setOnClickListener(v -> {
                showCscPop(phoneSdw, phoneSdw.getWidth());
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }
    }

    /**
     * Hides the keyboard so the list is not covered. The list is filled from cscCountries when the
     * popup is first created, so later calls show that same data. The popup is as wide as the
     * anchor and 350 scaled units tall.
     */
    private void showCscPop(View view, int width) {
        hideKeyBoard();

        if (popupWindow == null) {
            CscListView listView = new CscListView(getContext());
            listView.setData(cscCountries);
            popupWindow = new PopupWindow(listView, width, realSize(350f));
            // Being focusable lets the popup take input focus while it is shown.
            popupWindow.setFocusable(true);
            // Writes the picked code as "+" plus the entry's csc, the same format the click
            // callbacks strip, then closes the popup.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                if (cscText != null) {
                    cscText.setText("+" + cscCountries.get(position).csc);
                }
                popupWindow.dismiss();
            });
        }

        // Opens just under the anchor box with a 5-unit scaled gap.
        popupWindow.showAsDropDown(view, 0, realSize(5f));
    }

    /**
     * Only removes the click listener so that taps do nothing during the countdown. The label text
     * is changed by the timer's onTick.
     */
    public void startCountDown() {
        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Re-arms sending a code with the listener set in init. It re-fits the default label into the
     * same width and height the view was laid out with.
     */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            String sendStr = FunResUtil.getString("fp_account_ui__get_code");
            ViewGroup.LayoutParams params3 = sendCodeTxt.getLayoutParams();
            FunTvUtil.autoFitMoreLine(sendCodeTxt, sendStr, params3.width, params3.height);
            sendCodeTxt.setOnClickListener(sendCodeListener);
        }
    }

    /**
     * Sets the text and then fits it again into the view's current layout-param width and height,
     * so a longer label such as a seconds count still fits the fixed box.
     */
    public void refreshCountDownText(String text) {
        if(this.sendCodeTxt != null) {
            sendCodeTxt.setText(text);
            ViewGroup.LayoutParams params3 = sendCodeTxt.getLayoutParams();
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, params3.width, params3.height);
        }
    }

    public void stopButtonAnimation() {
        if (nextBtn != null) {
            nextBtn.stop();
        }
    }

    /**
     * Cancels any earlier timer first, so two timers never write to the label at once. The
     * countdown runs 60000 ms in 1000 ms ticks.
     */
    public void startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long time) {
                // Whole seconds left followed by the unit string. For example, 59400 ms left gives
                // 59400 / 1000 = 59.
                String sendStr = (time / 1000) + FunResUtil.getString("fp_account_ui__unit_second");
                refreshCountDownText(sendStr);
            }

            @Override
            public void onFinish() {
                // Clearing the field means onDetached will not try to cancel or re-arm this timer
                // again.
                countDownTimer.cancel();
                countDownTimer = null;
                // Re-arms the send-code listener and fits the get-code label. The next line then
                // replaces that label with the send string, so after the first countdown the label
                // shows the send text.
                stopCountDown();
                String sendStr = FunResUtil.getString("fp_account_ui__send");
                refreshCountDownText(sendStr);
            }
        };
        countDownTimer.start();
        startCountDown();
    }

    /**
     * The same object is also registered as the toolbar listener, since OnBindPhoneViewListener
     * extends OnToolbarListener.
     */
    public void setOnBindPhoneViewListener(OnBindPhoneViewListener onBindPhoneViewListener) {
        mOnBindPhoneViewListener = onBindPhoneViewListener;
        setToolbarExListener(onBindPhoneViewListener);
    }

    /**
     * Covers both fields, because the keyboard may belong to either one when a popup or request
     * starts.
     */
    private void hideKeyBoard() {
        if (phoneEdit != null) {
            hideKeyBoard(phoneEdit);
        }

        if (codeEdit != null) {
            hideKeyBoard(codeEdit);
        }

    }

    /**
     * Cancels a running countdown and re-arms the send-code label, so a view that is attached
     * again is not left with a dead button. The keyboard is hidden first.
     */
    @Override
    protected void onDetached() {
        hideKeyBoard();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            stopCountDown();
        }
        super.onDetached();
    }

    /**
     * Both callbacks receive the page type fixed at construction and the country code without "+".
     * onNext also carries the code field's text, which is at most six characters.
     */
    public interface OnBindPhoneViewListener extends OnToolbarListener {
        void onGetCode(int pageType, String csc, String phone);

        void onNext(int pageType, String csc, String phone, String code);
    }
}
