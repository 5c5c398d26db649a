/*
 * Builds and launches the RichAuth one-tap login page as a small window whose content is a custom
 * RichLoginView: a toolbar, an "other phone number" link, an OR divider and a scrollable ThirdView
 * row of alternate login icons. onCreate stores the login types, notch value and listener first,
 * because constructing RichLoginView reads them right away. It then configures number, button,
 * privacy and window styling and starts the login with the caller's TokenCallback. Page-shown
 * results, close, other-login and icon picks are reported through OnAuthLoginViewListener. A guest
 * icon, when added, is kept in guestView as the anchor for a delayed guest popup.
 */
package com.obterex.sdk.account.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.widget.RichToolbarView;
import com.obterex.sdk.platforms.obterex_account.R;
import com.rich.oauth.callback.AuthLoginClickListener;
import com.rich.oauth.callback.AuthPageInListener;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.AuthConstants;

import java.util.List;

import org.json.JSONObject;

public class RichAuthLoginView extends FPLoginBaseView<RichAuthLoginView> {

    /**
     * Each use checks it for null first; the RichAuth page callbacks and icon clicks only log when
     * it is absent.
     */
    private OnAuthLoginViewListener mClickCallBack;
    /**
     * Must be set before RichLoginView is constructed, because its initView iterates this list; a
     * null list would throw there.
     */
    private List<ConstantInternal.LoginType> bindSupportTypeList;

    /**
     * Set only when the guest icon is actually added, and used as the anchor for the delayed guest
     * popup.
     */
    View guestView = null;
    // notch 值
    int notch = 0;

    /**
     * The token result goes straight to mTokenCallback through RichAuth; this class only handles
     * page events and clicks.
     */
    public void onCreate(List<ConstantInternal.LoginType> bindSupportTypeList, int notch,
                         TokenCallback mTokenCallback, OnAuthLoginViewListener clickCallBack) {
        this.bindSupportTypeList = bindSupportTypeList;
        this.notch = notch;
        this.mClickCallBack = clickCallBack;
        Activity activity = FunSdk.getActivity();
        // With no activity, the fields are still stored but nothing is built or shown, so no
        // listener callback will ever fire.
        if (activity == null) {
            FunLog.w("RichAuthManager startLogin context is null");
            return;
        }

        // The custom content view is built here, before the page exists, so its icon row and the
        // guest-popup timer are already set up when RichAuth shows it.
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        // 自定义视图
        builder.setAuthContentView(new RichLoginView(activity, clickCallBack));

        // 状态栏
        builder.setStatusBar(Color.TRANSPARENT, true);
        // 根布局是否 setFitsSystemWindows(true)
        builder.setFitsSystemWindows(true);

        // 手机号码 样式
        builder.setNumberColor(Color.parseColor("#FF14171A"));
        builder.setNumberSize(20, true);
        builder.setNumberOffsetX(0);
        builder.setNumberOffsetY(60);
        // 一键登录按钮
        builder.setLoginBtnBg(R.drawable.fp__account_selector_button_cucc);
        builder.setLoginBtnText("一键登录");
        builder.setLoginBtnTextSize(15);
        builder.setLoginBtnTextBold(false);
        builder.setLoginBtnWidth(300);
        builder.setLoginBtnHight(40);
        builder.setLoginBtnTextColor(Color.parseColor("#ffffffff"));
        builder.setLogBtnOffsetY_B(200);
        builder.setLogBtnOffsetY(100);
        builder.setLogBtnMarginLeft(40);
        builder.setLogBtnMarginRight(40);

        // 协议选中
        builder.setProtocolSelected(ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree);
        // 协议跳转url
        builder.setProtocol("隐私协议", FunSPref.getStr(FunSdk.getActivity(), "privacy_agreement", ""));
        builder.setSecondProtocol("用户协议", FunSPref.getStr(FunSdk.getActivity(), "user_agreement", ""));
        // 协议说明文案
        String appName = "";
        // The app label is put into the privacy text below; if the package lookup fails, the stack
        // trace is printed and appName keeps its initial value.
        PackageManager packageManager = FunSdk.getActivity().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FunSdk.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        builder.setPrivacyContentText("我已阅读并同意隐私协议、用户协议和$$运营商条款$$并授权" + appName + "进行本机号码登录");

        builder.setPrivacyBookSymbol(true);
        builder.setPrivacyAnimationBoolean(true);
        builder.setPrivacyColor(Color.parseColor("#FF0085D0"), Color.parseColor("#FF666666"));
        builder.setPrivacyOffsetY(30);
        builder.setPrivacyOffsetY_B(35);
        // 隐私条款文字左右边距
        builder.setPrivacyMarginLeft(20);
        builder.setPrivacyMarginRight(30);
        builder.setPrivacyTextSize(12);
        builder.setClauseBaseColor(Color.parseColor("#FF666666"));
        builder.setClauseColor(Color.parseColor("#FF0085D0"));
        builder.setIsGravityCenter(false);
        // 复选框的位置
        builder.setCheckBoxLocation(0);
        builder.setCheckBoxImageWidth(12);
        builder.setCheckBoxImageheight(12);
        builder.setPrivacyNavBgColor(Color.BLUE);
        builder.setPrivacyNavTextColor(Color.BLUE);
        builder.setPrivacyNavTextSize(15);
        builder.setPrivacyNavReturnBackClauseLayoutResID(R.layout.fp__account_title_layout);
        // A login attempt with the box unchecked shows a toast with the tip text set on the next
        // line.
        builder.setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_TOAST);
        builder.setCheckTipText("请勾选同意服务条款");

        // Window mode with 372 by 340 size; the X offset is the negated notch, so a notch of 40
        // gives an offset of -40.
        builder.setAuthPageWindowMode(true)
                .setAuthPageWindowWith(372)
                .setAuthPageWindowHight(340)
                .setAuthPageWindowOffsetX(-notch)
                .setAuthPageWindowOffsetY(0)
                .setAuthPageWindowThemeId(R.style.fp_login_quick_dialog)
                .setAuthPageWindowBottom(0)
                .setBackButton(false);

        builder.setAutoClosAuthPage(true);
        // 设置全局语言
        builder.setAppLanguageType(0);
        // 授权页拉起 回调
        builder.setAuthLoginPageInListener(new AuthPageInListener() {
            @Override
            public void onAuthPageInSuccess(JSONObject jsonObject) {
                if (mClickCallBack != null) {
                    mClickCallBack.isShowSuccess(true);
                } else {
                    FunLog.d("onAuthPageInSuccess mClickCallBack is null");
                }
            }

            @Override
            public void onAuthPageInFailure(JSONObject jsonObject) {
                if (mClickCallBack != null) {
                    mClickCallBack.isShowSuccess(false);
                } else {
                    FunLog.d("onAuthPageInFailure mClickCallBack is null");
                }
            }
        });

        // 点击回调
        builder.setAuthLoginClickListener(new AuthLoginClickListener() {
            // Reports the click_login event and closes any guest popup before the one-tap login
            // proceeds.
            @Override
            public void onLoginClickStart(Context context, JSONObject jsonObject) {
                // 上报 点击登录按钮
                BIUtils.richAuthOnClick("click_login");
                dismissGuestPop();
            }

            @Override
            public void onLoginClickComplete(Context context, JSONObject jsonObject) {

            }

        });
        // 监听复选框
        builder.setOnCheckboxCheckedChange(isCheck -> {
            // 更新主页面 协议选中状态
            updateStatusByRichauth(isCheck);
            // By this point updateStatusByRichauth has already pushed the checkbox state to the
            // main page.
            FunLog.d("onCheckboxCheckedChange", "onCheckboxCheckedChange: " + isCheck);
        });
        // Back press only reports close_page; onCloseView is not called on this path.
        builder.setOnPressBackListener(() -> {
            // 上报 关闭授权页面
            BIUtils.richAuthOnClick("close_page");
        });

        UIConfigBuild build = builder.build();
        RichAuth.getInstance().login(activity, build, mTokenCallback);
    }

    /**
     * Only passes the context up; all real setup happens in onCreate.
     */
    public RichAuthLoginView(Context context) {
        super(context);
    }

    /**
     * Left empty because the content is built by RichLoginView inside onCreate.
     */
    @Override
    public void initView(Context context) {

    }

    /**
     * Content view handed to RichAuth; it uses the outer class's bindSupportTypeList,
     * mClickCallBack and guestView.
     */
    public class RichLoginView extends RelativeLayout {
        private final OnAuthLoginViewListener listener;
        private final Context context;
        FunSizeAdapter funSizeAdapter;
        /**
         * Picks the (1332, 750) size pair in landscape and (750, 1332) otherwise, so every
         * realSize value below follows the current orientation.
         */
        public RichLoginView(Context context, OnAuthLoginViewListener listener) {
            super(context);
            this.listener = listener;

            this.context = context;
            // 获取屏幕方向
            int orientation = FunSdk.getAppContext().getResources().getConfiguration().orientation;
            // 判断屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
            } else {
                // 竖屏
                this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
            }
            // Must run after funSizeAdapter is assigned, since every size in initView goes through
            // it.
            initView();
        }

        private void initView() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams relativeLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            relativeLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(relativeLayout, relativeLayoutParam);

            RichToolbarView toolbarView = new RichToolbarView(getContext(), "登录", funSizeAdapter, false, true);
            toolbarView.setId(FunResUtil.generateViewId());
            // If listener is null, neither onCloseView nor the popup dismissal happens.
            toolbarView.setOnClosedListener(view -> {
                if (listener != null) {
                    listener.onCloseView();
                    dismissGuestPop();
                }
            });
            relativeLayout.addView(toolbarView);

            TextView otherPhoneNumberLogin = new TextView(getContext());
            otherPhoneNumberLogin.setId(FunResUtil.generateViewId());
            LayoutParams otherPhoneLoginLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            otherPhoneLoginLayout.addRule(CENTER_HORIZONTAL);
            // Horizontally centred, with its top margin at realSize(342); the divider and the icon
            // row are both placed below this link.
            otherPhoneLoginLayout.topMargin = funSizeAdapter.realSize(342);
            otherPhoneNumberLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
            otherPhoneNumberLogin.setTextColor(Color.parseColor("#FFFE6918"));
            otherPhoneNumberLogin.setText("其他手机号登录");
            otherPhoneNumberLogin.getPaint().setAntiAlias(true);
            relativeLayout.addView(otherPhoneNumberLogin, otherPhoneLoginLayout);
            // Calls onOtherLogin and then dismisses the guest popup, but only when listener is
            // non-null.
            otherPhoneNumberLogin.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onOtherLogin();
                    dismissGuestPop();
                }
            });

            // The divider row sits below the link; the two lines share weight 1 each, so they
            // split the width left over by the OR text equally.
            LinearLayout orGroup = new LinearLayout(context);
            orGroup.setId(FunResUtil.generateViewId());
            orGroup.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams orGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            orGroupParams.addRule(BELOW, otherPhoneNumberLogin.getId());
            orGroupParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(20), funSizeAdapter.realSize(40), 0);
            relativeLayout.addView(orGroup, orGroupParams);

            View leftLine = new View(context);
            leftLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams leftLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            leftLineParams.weight = 1;
            leftLineParams.setMarginEnd(funSizeAdapter.realSize(34));
            orGroup.addView(leftLine, leftLineParams);

            TextView orTxt = new TextView(context);
            orTxt.setText("OR");
            orTxt.setTextColor(Color.parseColor("#FFC3C3C5"));
            orTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
            orGroup.addView(orTxt);

            View rightLine = new View(context);
            rightLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams rightLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            rightLineParams.setMarginStart(funSizeAdapter.realSize(34));
            rightLineParams.weight = 1;
            orGroup.addView(rightLine, rightLineParams);

            // Arrow start margin realSize(650) and top margin realSize(50); the row anchors below
            // the same link and uses the default side margin realSize(100).
            ThirdView thirdView = new ThirdView(650, 50);
            thirdView.createView(context, relativeLayout, otherPhoneNumberLogin.getId());

            // Icons are added in list order.
            for (ConstantInternal.LoginType loginType : bindSupportTypeList) {
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                    // The guest icon appears only when the isShowGuest preference (default true)
                    // and the config's showDeviceLogin are both true; otherwise guestView stays
                    // null.
                    boolean isFree = FunSPref.getBool(context, "isShowGuest", true);
                    boolean isDeviceLogin = ConfigManager.getInstance().getConfig().showDeviceLogin;
                    if (isFree && isDeviceLogin) {
                        guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, view -> {
                            if (mClickCallBack != null) {
                                // Guest clicks pass the build-info default-agree flag as isCheck.
                                mClickCallBack.onCallBackNext(ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree, loginType);
                            } else {
                                FunLog.d("AuthLoginView FPClickUtils KEY_LOGIN_TYPE_GUEST  mClickCallBack is null");
                            }
                        });
                    }
                } else if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL || loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
                    // Email and phone clicks always pass true as isCheck, whatever the
                    // default-agree flag is.
                    thirdView.addThird(loginType.icon, Gravity.CENTER, view -> {
                        if (mClickCallBack != null) {
                            mClickCallBack.onCallBackNext(true, loginType);
                        } else {
                            FunLog.d("AuthLoginView FPClickUtils  mClickCallBack is null" + loginType);
                        }
                    });

                } else {
                    // All other login types pass the build-info default-agree flag, the same as
                    // the guest icon.
                    thirdView.addThird(loginType.icon, Gravity.CENTER, view -> {
                        if (mClickCallBack != null) {
                            mClickCallBack.onCallBackNext(ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree, loginType);
                        } else {
                            FunLog.d("AuthLoginView FPClickUtils  mClickCallBack is null" + loginType);
                        }
                    });
                }
            }

            // setVisibility(true) hides the row, so an empty list shows neither icons nor the OR
            // divider.
            if (bindSupportTypeList.size() < 1) {
                thirdView.setVisibility(true);
                orGroup.setVisibility(View.GONE);
            } else {
                // 过滤游客
                boolean isFree = FunSPref.getBool(context, "isShowGuest", true);
                boolean isDeviceLogin = ConfigManager.getInstance().getConfig().showDeviceLogin;
                // With only guest in the list and either the preference or showDeviceLogin false,
                // no icon was added above, so the row and the OR divider are hidden.
                if (bindSupportTypeList.size() == 1 && bindSupportTypeList.get(0) == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST && !(isFree && isDeviceLogin)) {
                    thirdView.setVisibility(true);
                    orGroup.setVisibility(View.GONE);
                } else {
                    thirdView.setVisibility(false);
                    orGroup.setVisibility(View.VISIBLE);
                }
            }

            // Both scrolling the row and tapping its arrow close the guest popup.
            thirdView.setOnThirdViewListener(() -> {
                dismissGuestPop();
            });

            // The popup is posted 500 ms later, so it is shown after this view has been attached
            // and laid out.
            if (guestView != null) {
                // 延迟 500 显示游客提示
                postDelayed(() -> showGuestPop(guestView), 500);
            }
        }

        /**
         * Time of the last click that passed the check; rejected clicks leave it unchanged.
         */
        private long lastClickTime = 0L;

        /**
         * Example: a click at 1000 ms passes and stores 1000; a click at 1400 is rejected (400 <
         * 600); a click at 1700 passes (700 ≥ 600) and stores 1700.
         */
        public boolean isFastClick() {
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 600) {
                FunLog.d("AuthLoginView FPClickUtils  fast click");
                return true;
            }
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Implemented by the caller of onCreate; receives page-shown results, close, other-login and
     * icon selections.
     */
    public interface OnAuthLoginViewListener {
        void onCloseView();

        void onOtherLogin();

        /**
         * isCheck is true for email and phone, and the build-info default-agree flag for all other
         * types.
         */
        void onCallBackNext(boolean isCheck, ConstantInternal.LoginType loginType);

        void isShowSuccess(boolean isShowSuccess);
    }
}
