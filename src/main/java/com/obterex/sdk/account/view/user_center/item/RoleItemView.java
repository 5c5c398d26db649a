/*
 * Builds one role card in code: a round avatar, the role name, a last-login time at the end, a
 * level and server line, a small check in the top-start corner, and a full-card placeholder for an
 * empty slot. When fpid is 0, setData switches the card to its empty state. Otherwise it loads the
 * avatar, fills the texts, installs the click handler and calls updateBack with the current fpid.
 * updateBack shows the check and sets the selected state only when the stored role's fpid equals
 * the id passed in. A new id can later be passed to updateBack to refresh the selection without
 * rebinding.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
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
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

/*
 * 角色列表
 */
public class RoleItemView extends RelativeLayout {
    private OnRoleClickListener roleClickListener;
    private ImageView ivHead;
    private TextView tvName;
    private ImageView ivSelect;

    private FPGameRole currentRole;
    private TextView tvDetail;
    private TextView tvLoginTime;
    private TextView tvEmpty;
    /**
     * This basis is fixed at 1332 by 750 whatever the orientation; every realSize call in the card
     * reads against it.
     */
    private FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        this.roleClickListener = roleClickListener;
        // The card has the same size and margins as the game card: 121 units high, 24 units at the
        // sides and 12 above and below.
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
            // The check sits 7 units in from the card's top and start edges and stays hidden until
            // updateBack finds a matching fpid.
            ivSelect = new ImageView(context);
            LayoutParams params = new LayoutParams(realSize(18), realSize(18));
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.setMarginStart(realSize(7));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = realSize(7);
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
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textItemH);
        layoutParams.addRule(RelativeLayout.END_OF, ivHead.getId());
        layoutParams.setMarginStart(realSize(16));
        layoutParams.topMargin = realSize(27);
        addView(tvName, layoutParams);

        tvLoginTime = new TextView(context);
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textItemH);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams1.setMarginEnd(realSize(17));
        // Top-aligning with the name puts the login time on the name's line, pushed to the card's
        // end edge with 17 units of margin.
        layoutParams1.addRule(RelativeLayout.ALIGN_TOP, tvName.getId());
        addView(tvLoginTime, layoutParams1);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.bottomMargin = realSize(27);
        addView(tvDetail, layoutParams2);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));

        {
            // The placeholder fills the card inside a 12-unit margin. It is added last, so when
            // visible it draws over the other children.
            tvEmpty = new TextView(context);
            tvEmpty.setGravity(Gravity.CENTER);
            tvEmpty.setText(FunResUtil.getString("fp_account_ui__role_empty"));
            tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
            tvEmpty.setTextColor(Color.parseColor("#FF111111"));
            tvEmpty.setVisibility(GONE);

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = realSize(12);
            params.setMargins(margin, margin, margin, margin);
            addView(tvEmpty, params);
        }
    }

    public void setData(FPGameRole roleItem, long mCurrFpid) {
        this.currentRole = roleItem;
        // An fpid of 0 marks an empty slot. The texts, avatar, click listener and selection are cleared so a
        // reused view shows nothing from the role it held before. It returns before loading an
        // avatar, setting a click listener or calling updateBack.
        if (roleItem.fpid == 0) {
            tvEmpty.setVisibility(VISIBLE);
            tvName.setText("");
            tvName.setText("");
            tvLoginTime.setText("");
            tvDetail.setText("");
            ivHead.setImageDrawable(null);
            setOnClickListener(null);
            ivSelect.setVisibility(GONE);
            setSelected(false);
            return;
        }
        // A filled slot must hide the placeholder again, since a reused card may have shown it for
        // an earlier empty slot.
        tvEmpty.setVisibility(GONE);

        ImgLoader.load(roleItem.avatar)
                .transformDrawable(new ITransformDrawable() {
                    @Override
                    public Drawable transform(Request request, Bitmap bitmap) {
                        // The loaded bitmap is wrapped as a circular drawable using the resources
                        // of the activity that FunSdk returns, so the avatar shows as a circle.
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
        tvName.setText(roleItem.role_name);
        // getTime turns lastlogin into a month, day and time string, which is then inserted into a
        // localised template looked up by name.
        tvLoginTime.setText(FunStrUtil.format(FunResUtil.getString("fp_role_management__login_time"), getTime(roleItem.lastlogin)));
        String format = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"), roleItem.level);
        String format2 = FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), roleItem.server_name);
        // Level and server are joined on one line as the formatted level text, four spaces, then
        // the formatted server text.
        String detail = format + "    " + format2;
        tvDetail.setText(detail);
        // The constructor's listener is called without a null check, so it must be non-null for a
        // filled card to be tapped; empty slots have no click handler at all.
        setOnClickListener(v -> roleClickListener.onRoleClick(roleItem));
        updateBack(mCurrFpid);
    }



    public void updateBack(long mCurrFpid) {
        // fpid values are compared as longs. For example, with mCurrFpid 5, a card holding fpid 5
        // shows its check and is selected, while every other card hides it.
        if (currentRole.fpid == mCurrFpid) {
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

    // lastlogin is in seconds
    private static String getTime(long time) {
        // The time is formatted in the device's default time zone, with no year. In UTC, a time of
        // 3600 becomes 3600000 ms and shows as 01-01 01:00:00.
        return DateFormat.format("MM-dd HH:mm:ss", time * 1000L).toString();
    }

    public interface OnRoleClickListener {
        void onRoleClick(FPGameRole item);
    }
}
