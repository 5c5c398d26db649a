/*
 * Builds a user-center page listing the privacy policy and user agreement as tappable rows.
 * showView creates it on the UI thread for FunSdk's activity, passes it to UIManager and slides it
 * in from the right. The page is a vertical LinearLayout holding a UserCenterToolbarView followed
 * by one row per addRlView call, and each row's click opens its agreement through FPHelper. The
 * toolbar's close button closes the whole fp-user-center group, while back runs closeCurrentView,
 * which slides the page out and then detaches it.
 */
package com.obterex.sdk.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.screenutil.INotchScreen;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.UserCenterToolbarView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPPrivacyView extends FunViewGroup<FPPrivacyView> {
    /**
     * The vertical column holding the toolbar and rows; addRlView appends to it, so it must be set
     * in initView before any row is added.
     */
    private LinearLayout linearLayout;
    /**
     * Scales design units of the same 1332 by 750 canvas; it is shared with the toolbar, while
     * some sizes below use the inherited realSize instead.
     */
    FunSizeAdapter funSizeAdapter;
    private static final String PAGE_ID = "fp-user-center-privacy-view";

    public FPPrivacyView(Context context) {
        super(context);
        super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Rows use start/end rules and margins, so with RTL support they mirror in right-to-left
        // locales.
        super.setSupportLayoutRtl(true);
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        setCancelable(true);
        initView(context);
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPPrivacyView privacyView = new FPPrivacyView(FunSdk.getActivity());
            UIManager.getInstance().showView(privacyView);
            privacyView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView(Context context) {
        //有刘海时，按第一个刘海区域的右边界设置左右内边距
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // hasNotch is relied on to mean at least one rect is present, since get(0)
                    // throws on an empty list; the same right edge pads both sides so content
                    // stays centered.
                    Rect rect = notchScreenInfo.notchRects.get(0);
                    setPadding(rect.right, 0, rect.right, 0);
                }
            }
        });
        UserCenterToolbarView userCenterToolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_privacy_policy__privacy_policy"));
        //点击退出按钮
        userCenterToolbarView.setOnClosedListener(v->FunViewManager.closeAllView("fp-user-center") );
        //点击返回按钮
        userCenterToolbarView.setOnBackListener(v-> closeCurrentView() );
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        linearLayout.addView(userCenterToolbarView);
        addView(linearLayout);
        // Call order sets row order: privacy first, then user agreement, both under the toolbar.
        addRlView(context, Constant.image.IMG_ACCOUNT_PRIVACY_POLICY, FunResUtil.getString("fp_account_ui__setting_privacy"),
                v-> FPHelper.openPrivacyAgreement(getContext()));
        addRlView(context, Constant.image.IMG_ACCOUNT_AGREEMENT, FunResUtil.getString("fp_account_ui__setting_user_agree"),
                v-> FPHelper.openUserAgreement(getContext()));
    }
    //展示功能条目
    private RelativeLayout addRlView(Context context, String lImg, String tv, OnClickListener listener) {
        // This local RelativeLayout shadows the linearLayout field, which is why the column is
        // reached as this.linearLayout.
        RelativeLayout linearLayout = new RelativeLayout(getContext());
        // Each row is full width and 100 design units tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        this.linearLayout.addView(linearLayout,params);
        //介绍图标
        ImageView imgLeft = new ImageView(getContext());
        // Generated ids are needed because the title's END_OF rule refers to the icon by id.
        imgLeft.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(54),funSizeAdapter.realSize(54));
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        lParams.setMarginStart(funSizeAdapter.realSize(36));
        ImgLoader.load(lImg).into(imgLeft);
        linearLayout.addView(imgLeft,lParams);
        //介绍文字
        TextView textLeft = new TextView(context);
        textLeft.setId(FunResUtil.generateViewId());
        textLeft.setText(tv);
        textLeft.setTextColor(Color.parseColor("#FF14171A"));
        textLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        textLeft.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(42.0F));
        layoutParams.setMarginStart(realSize(7));
        layoutParams.setMarginStart(funSizeAdapter.realSize(18));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // END_OF puts the title right after the icon, which is on the left in LTR and on the right
        // in RTL.
        layoutParams.addRule(RelativeLayout.END_OF,imgLeft.getId());
        linearLayout.addView(textLeft,layoutParams);
        //箭头图标
        ImageView rightImg = new ImageView(getContext());
        rightImg.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(25),funSizeAdapter.realSize(25));
        rParams.setMarginEnd(realSize(36));
        rParams.bottomMargin = realSize(21);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ImgLoader.load(Constant.image.IMG_ARROW).into(rightImg);
        //底部线
        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,funSizeAdapter.realSize(1.0F));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayout.addView(bottomLine,lineParams);

        // Added after the divider, so the arrow draws above it where they overlap.
        linearLayout.addView(rightImg,rParams);
        // The listener is on the whole row, so a tap anywhere on it triggers the action.
        linearLayout.setOnClickListener(listener);
        return linearLayout;
    }

    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup){
                ((ViewGroup) viewParent).removeView(viewImpl());
            }
        });
    }
}
