/*
 * Builds one game card in code: a round icon, the game name, a role-count line, and a check that
 * appears when the card's game is the running app. setData stores the FPGame, loads its icon and
 * rounds it, fills the texts, installs the click handler and then calls updateBack. updateBack
 * compares the stored game's appId with the build info's AppId to show or hide the check and to
 * set the selected state. Because updateBack reads the game stored by setData, setData must run
 * first.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class GameItemView extends RelativeLayout {
    private OnGameClickListener roleClickListener;
    private ImageView ivHead;
    private TextView tvName;
    private ImageView ivSelect;

    private FPGame currentRole;
    private TextView tvDetail;
    /**
     * Unlike the account row, this basis is fixed at 1332 by 750 whatever the orientation, and
     * every realSize call below reads against it.
     */
    private FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public GameItemView(Context context, OnGameClickListener roleClickListener) {
        super(context);
        this.roleClickListener = roleClickListener;
        // The card is 121 units high, with 24 units of margin at each side and 12 above and below.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView(context);
    }

    private void initView(Context context) {
        int listMarginL = realSize(20);
        int listTextSize = realSize(20);

        int textItemH = realSize(30);

        {
            // The check is added hidden at the end edge, centred vertically; only updateBack makes
            // it visible.
            ivSelect = new ImageView(context);
            LayoutParams params = new LayoutParams(realSize(22), realSize(22));
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMarginEnd(realSize(26));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(ivSelect, params);
            ivSelect.setVisibility(GONE);
            ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png").into(ivSelect);
        }

        ivHead = new ImageView(context);
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams layoutParams3 = new LayoutParams(realSize(80), realSize(80));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams3.setMarginStart(listMarginL);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivHead, layoutParams3);

        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        // The name is a fixed 30 units tall and starts 27 units from the top, so on a 121-unit
        // card it spans units 27 to 57. That leaves room for the detail line below it, which sits
        // 27 units above the bottom edge.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textItemH);
        layoutParams.addRule(RelativeLayout.END_OF, ivHead.getId());
        layoutParams.setMarginStart(realSize(16));
        layoutParams.topMargin = realSize(27);
        addView(tvName, layoutParams);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The detail line lines up with the name's start edge rather than the icon's end, so both
        // texts share one start edge.
        layoutParams2.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.bottomMargin = realSize(27);
        addView(tvDetail, layoutParams2);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    public void setData(FPGame gameItem) {
        this.currentRole = gameItem;


        ImgLoader.load(gameItem.icon)
                .transformDrawable(new ITransformDrawable() {
                    @Override
                    public Drawable transform(Request request, Bitmap bitmap) {
                        // The loaded bitmap is wrapped as a circular drawable using the resources
                        // of the activity that FunSdk returns, so the icon shows as a circle.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                        drawable.setCircular(true);
                        return drawable;
                    }

                    @Override
                    public String getKey(Request request) {
                        return null;
                    }

                    @Override
                    public boolean isCreateBitmap() {
                        return false;
                    }
                }).asDrawable().into(ivHead);
        tvName.setText(gameItem.name);
        // The role count is formatted into a localised string resource looked up by name.
        String format = FunStrUtil.format(FunResUtil.getString("fp_account_ui__game_role_count"), gameItem.role_count);
        tvDetail.setText(format);
        // The listener from the constructor is called without a null check, so it must be non-null
        // once a card can be tapped.
        setOnClickListener(v -> roleClickListener.onGameClick(gameItem));
        updateBack();
    }

    public void updateBack() {
        // The stored game's appId must be non-null here; a match with the build info's AppId marks
        // the card as the current game.
        if (currentRole.appId.equals(ConfigManager.getInstance().getBuildInfo().AppId)) {
            ivSelect.setVisibility(VISIBLE);
            setSelected(true);
        } else {
            ivSelect.setVisibility(GONE);
            setSelected(false);
        }
    }

    private int realSize(int px) {
        return funSizeAdapter.realSize(px);
    }

    private float realSizeF(int px) {
        return funSizeAdapter.realSizeF(px);
    }

    public interface OnGameClickListener {
        void onGameClick(FPGame gameItem);
    }
}
