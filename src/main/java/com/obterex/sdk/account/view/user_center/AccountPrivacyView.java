/*
 * Builds the privacy screen of the user center. It is a gray full-size column with a toolbar
 * followed by two tappable white rows, one for the privacy policy and one for the user agreement.
 * The toolbar's close and back buttons and both row taps are forwarded to an
 * OnAccountPrivacyListener set through setAccountPrivacyView. The view itself neither closes nor
 * opens anything. Each callback checks the listener at tap time, so taps made before a listener is
 * set do nothing.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountPrivacyView extends FPCenterBaseView<AccountPrivacyView> {

    private OnAccountPrivacyListener mOnAccountPrivacyListener;
    private LinearLayout llContainer;
    FunSizeAdapter sizeAdapter;

    public AccountPrivacyView(Context context, String viewId) {
        super(context);
        setGroupAndViewId("fp-user-center", viewId);
        sizeAdapter = getSizeAdapter();
        init(context);
    }

    @Override
    public void initView(Context context) {

    }

    private void init(Context context) {
        //标题
        UserCenterToolbarView llToolbar = new UserCenterToolbarView(context, sizeAdapter, FunResUtil.getString("fp_privacy_policy__privacy_policy"));
        // No animation is played here; closing or going back is entirely up to the listener.
        llToolbar.setOnClosedListener(v -> {
            if (mOnAccountPrivacyListener != null)
                mOnAccountPrivacyListener.onToolbarClosed();
        });
        llToolbar.setOnBackListener(v -> {
            if (mOnAccountPrivacyListener != null)
                mOnAccountPrivacyListener.onToolbarBacked();
        });

        //列表
        llContainer = new LinearLayout(getContext());
        llContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llContainer.setOrientation(LinearLayout.VERTICAL);
        llContainer.setBackgroundColor(Color.parseColor("#FFF8F8F8"));

        // The toolbar goes in first so it stays above the rows that addItemView appends
        // afterwards.
        llContainer.addView(llToolbar);
        this.addView(llContainer);

        // Rows appear in call order: privacy policy first, then user agreement.
        addItemView(context, "android_asset://fp_res/fp__account_privacy_policy.png", FunResUtil.getString("fp_account_ui__setting_privacy"), (v) -> {
            if (mOnAccountPrivacyListener != null) {
                mOnAccountPrivacyListener.openPrivacyAgreement();
            }
        });
        addItemView(context,"android_asset://fp_res/fp__account_agreement.png", FunResUtil.getString("fp_account_ui__setting_user_agree"), (v) -> {
            if (mOnAccountPrivacyListener != null) {
                mOnAccountPrivacyListener.openUserAgreement();
            }
        });
    }

    /**
     * Builds one row and appends it to llContainer, so init must create the container before
     * calling this. All sizes go through sizeAdapter.realSize. A row is 100 units tall, with a
     * 54-unit icon at the start, a bold title next to it, a 25-unit arrow at the end and a 1-unit
     * divider along the bottom.
     */
    private void addItemView(Context context, String imgUrl, String title, View.OnClickListener listener) {
        //item
        RelativeLayout itemLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(100));
        itemLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        llContainer.addView(itemLayout, itemParams);

        ImageView imageView = new ImageView(getContext());
        // A generated id lets the title anchor itself to the icon with END_OF.
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(sizeAdapter.realSize(54), sizeAdapter.realSize(54));
        imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageParam.setMarginStart(sizeAdapter.realSize(36));
        ImgLoader.load(imgUrl).into(imageView);
        itemLayout.addView(imageView, imageParam);

        TextView accountTip = new TextView(context);
        accountTip.setId(FunResUtil.generateViewId());
        accountTip.setText(title);
        accountTip.setTextColor(Color.parseColor("#FF14171A"));
        accountTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        accountTip.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, sizeAdapter.realSize(42));
        groupParams.setMarginStart(realSize(7));
        groupParams.setMarginStart(sizeAdapter.realSize(18));
        groupParams.addRule(RelativeLayout.CENTER_VERTICAL);
        groupParams.addRule(RelativeLayout.END_OF, imageView.getId());
        itemLayout.addView(accountTip, groupParams);

        ImageView arrowImage = new ImageView(getContext());
        arrowImage.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams arrowParam = new RelativeLayout.LayoutParams(sizeAdapter.realSize(25), sizeAdapter.realSize(25));
        arrowParam.setMarginEnd(realSize(36));
        arrowParam.bottomMargin = realSize(21);
        arrowParam.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        // autoMirrored flips the arrow in right-to-left layouts, matching the start and end rules
        // used to place it.
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").autoMirrored().into(arrowImage);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(1));
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemLayout.addView(divider, dividerParams);

        itemLayout.addView(arrowImage, arrowParam);
        // The whole row is the click target, not just the icon or the text.
        itemLayout.setOnClickListener(listener);
    }

    /**
     * May be replaced at any time; the most recently set listener receives later taps.
     */
    public void setAccountPrivacyView(OnAccountPrivacyListener onAccountPrivacyListener) {
        mOnAccountPrivacyListener = onAccountPrivacyListener;
    }

    public interface OnAccountPrivacyListener extends OnToolbarExListener {
        void openUserAgreement();

        void openPrivacyAgreement();
    }
}
