/*
 * Base for the user center's bind dialogs. It draws a translucent full-screen backdrop with a
 * centered, rounded white card holding a toolbar and a tips line, and subclasses add their own
 * controls to that card. Subclasses call initBase first, since setTitle and addPriceView use the
 * toolbar and card it creates. addPriceView optionally adds a PrivacyView under the bind button.
 * The privacy gates and isAdult then read that view, treating a missing view as agreed and as
 * unknown respectively.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.user_center.item.PrivacyView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

public class BaseBindView<T extends FunViewGroup<T>> extends FPCenterBaseView<T> {

    protected ToolbarView mToolbar;
    protected RelativeLayout groupLayout;
    protected TextView tipsView;
    protected OnToolbarListener toolbarExListener;
    protected FunSizeAdapter funSizeAdapter;

    /**
     * Stays null unless addPriceView runs; null means no privacy check applies.
     */
    public PrivacyView privacyView;

    public BaseBindView(Context context) {
        super(context);
        setSupportLayoutRtl(true);
        funSizeAdapter = getSizeAdapter();
    }

    /**
     * priceFlag picks the card height: 565 units if true, 473 if false. The width is 640 units
     * either way, and all sizes are scaled by funSizeAdapter.
     */
    public void initBase(String titleText, String tipsText, boolean priceFlag) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The 0x40 alpha lets whatever lies behind the dialog show through, dimmed.
        setBackgroundColor(Color.parseColor("#40000000"));
        //弹框尺寸
        int height = priceFlag ? funSizeAdapter.realSize(565) : funSizeAdapter.realSize(473);

        groupLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(640), height);
        groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(groupLayout, groupParams);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(funSizeAdapter.realSize(30));

        background.setColor(Color.parseColor("#FFFFFFFF"));
        groupLayout.setBackground(background);

        //标题
        mToolbar = new ToolbarView(getContext(), titleText, funSizeAdapter, false);
        mToolbar.setId(FunResUtil.generateViewId());
        // Close is forwarded to toolbarExListener when one is set; otherwise the tap has no
        // effect.
        mToolbar.setOnClosedListener((view) -> {
            if (null != toolbarExListener) {
                toolbarExListener.onToolbarClosed();
            }
        });
        groupLayout.addView(mToolbar);

        //提示
        tipsView = new TextView(getContext());
        tipsView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tips line sits below the toolbar, which is why the toolbar needs a generated id.
        tipsParams.addRule(RelativeLayout.BELOW, mToolbar.getId());
        tipsParams.setMarginStart(funSizeAdapter.realSize(40));
        tipsView.setText(tipsText);
        tipsView.setTextColor(Color.parseColor("#FF999999"));
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        groupLayout.addView(tipsView, tipsParams);
    }

    /**
     * Requires initBase to have run first; mToolbar is null before that.
     */
    public void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    public OnToolbarListener getToolbarExListener() {
        return toolbarExListener;
    }

    public void setToolbarExListener(OnToolbarListener toolbarExListener) {
        this.toolbarExListener = toolbarExListener;
    }

    /**
     * bindBtn must already be in groupLayout with an id, because the privacy view is placed 20
     * units below it and aligned to its start and end edges. The privacy view's refresh callback
     * forwards to refreshNextOnClick, an empty hook that subclasses override, and returns null.
     */
    protected void addPriceView(FPConfig.Minor minorConfig, ButtonView bindBtn) {
        privacyView = new PrivacyView(getContext(), minorConfig, funSizeAdapter);
        privacyView.setRefreshNextOnClick(() -> {
            refreshNextOnClick(bindBtn);
            return null;
        });
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        groupParams.addRule(RelativeLayout.BELOW, bindBtn.getId());
        groupParams.topMargin = funSizeAdapter.realSize(20);
        groupParams.addRule(RelativeLayout.ALIGN_START, bindBtn.getId());
        groupParams.addRule(RelativeLayout.ALIGN_END, bindBtn.getId());
        groupLayout.addView(privacyView, groupParams);
        // When default agreement is enabled in build info, every box starts checked.
        if (ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree) {
            privacyView.checkAll();
        }
    }

    /**
     * Builds a click listener that reports true at once when privacy is agreed or no privacy view
     * exists. Otherwise it shows the check dialog and reports true on confirm and false on cancel.
     * getButtonPrivacy does the same for ButtonView clicks.
     */
    public View.OnClickListener getClickPrivacy(ICommonCallback<Boolean> callback) {
        return v -> {
            if (isAgreePrivacy()) {
                callback.callback(true);
                return;
            }
            // privacyView is non-null here, because isAgreePrivacy returns true whenever it is
            // null.
            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    callback.callback(true);
                }

                @Override
                public void onCancel() {
                    callback.callback(false);
                }
            });
        };
    }

    public ButtonView.OnButtonClickListener getButtonPrivacy(ICommonCallback<Boolean> callback) {
        return v -> {
            if (isAgreePrivacy()) {
                callback.callback(true);
                return;
            }
            privacyView.showCheckDialog(new OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    callback.callback(true);
                }

                @Override
                public void onCancel() {
                    callback.callback(false);
                }
            });
        };
    }

    public boolean isAgreePrivacy() {
        if (privacyView == null) {
            return true;
        }
        return privacyView.isAgreePrivacy();
    }

    @Override
    public void initView(Context context) {

    }

    /**
     * Empty by default; called each time the privacy view requests a refresh, with the button
     * passed to addPriceView.
     */
    protected void refreshNextOnClick(ButtonView bindBtn) {

    }

    /**
     * Returns a boxed Boolean so that null can mean no privacy view exists; callers that unbox it
     * must check for null first.
     */
    public Boolean isAdult() {
        if(privacyView == null){
            return null;
        }
        return privacyView.isAdult();
    }
}
