/*
 * Builds one account row in code: an icon at the start, a bold title beside it, an arrow at the
 * end, a one-line subtitle between title and arrow, and a thin divider along the bottom. The
 * constructor picks a size adapter from the screen orientation, and every dimension goes through
 * realSize against that basis. setData then fills the icon, the texts and the arrow's visibility
 * from an AccountData.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountItemView extends RelativeLayout {
    private final FunSizeAdapter sizeAdapter;
    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivArrow;
    private TextView tvSubtitle;

    public AccountItemView(Context context) {
        super(context);

        // Landscape uses a 1332 by 750 basis and portrait 750 by 1332, so the numbers below are
        // read against the basis that matches the current orientation.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            sizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(101)));
        initView();
    }

    private void initView() {
        Context context = getContext();
        ivIcon = new ImageView(context);
        // Ids are generated because the title and subtitle anchor to the icon, the title and the
        // arrow through END_OF and START_OF rules, which need real ids.
        ivIcon.setId(FunResUtil.generateViewId());
        int iconSize = realSize(54);
        LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.setMarginStart(realSize(36));
        addView(ivIcon, layoutParams);

        tvTitle = new TextView(context);
        tvTitle.setId(FunResUtil.generateViewId());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        tvTitle.setTextColor(Color.parseColor("#FF14171A"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.addRule(RelativeLayout.END_OF, ivIcon.getId());
        layoutParams2.setMarginStart(realSize(16));
        addView(tvTitle, layoutParams2);

        ivArrow = new ImageView(context);
        ivArrow.setId(FunResUtil.generateViewId());
        int iconSize2 = realSize(25);
        LayoutParams layoutParams3 = new LayoutParams(iconSize2, iconSize2);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_END);
        // The start margin keeps a gap between the arrow and the subtitle, which is anchored to
        // the arrow's start.
        layoutParams3.setMarginStart(realSize(10));
        layoutParams3.setMarginEnd(realSize(36));
        addView(ivArrow, layoutParams3);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").asDrawable().autoMirrored().into(ivArrow);

        tvSubtitle = new TextView(context);
        // The subtitle's width is bounded by the title on one side and the arrow on the other, so
        // a long subtitle stays on one line and is cut with an ellipsis at its end. Its text
        // direction is forced left-to-right even in right-to-left locales, and the view-end
        // alignment places the text toward the arrow.
        tvSubtitle.setSingleLine();
        tvSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        tvSubtitle.setTextDirection(TEXT_DIRECTION_LTR);
        tvSubtitle.setTextColor(Color.parseColor("#FF14171A"));
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(30));
        tvSubtitle.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams4.addRule(RelativeLayout.END_OF, tvTitle.getId());
        layoutParams4.addRule(RelativeLayout.START_OF, ivArrow.getId());
        layoutParams4.setMarginStart(realSize(30));
        addView(tvSubtitle, layoutParams4);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        // One unit high and pinned to the bottom edge, this view draws the divider between stacked
        // rows.
        LayoutParams layoutParams5 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(1));
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(line,layoutParams5);
    }

    public void setData(AccountData fpAccountData, boolean isJump) {
        tvTitle.setText(fpAccountData.getTitle());

        ImgLoader.load(fpAccountData.loginType.icon).asDrawable().into(ivIcon);
        tvSubtitle.setText(fpAccountData.getSubTitle());
        // INVISIBLE rather than GONE keeps the arrow's space, so the subtitle's end edge stays in
        // the same place whether or not the arrow shows.
        ivArrow.setVisibility(isJump ? VISIBLE : INVISIBLE);
    }

    private int realSize(int px) {
        return sizeAdapter.realSize(px);
    }

    private float realSizeF(int px) {
        return sizeAdapter.realSizeF(px);
    }
}
