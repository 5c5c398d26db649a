/*
 * Builds the centered privacy consent popup: a white card with a title, scrollable policy text
 * whose term names open in-app web pages, a list of checkable consent rows for the Korean locale,
 * and disagree and agree buttons along the bottom. The orientation read at construction picks the
 * design canvas in setSizeAdapter and the card size in initView, and every later size goes through
 * realSize on that canvas. All text comes from the PrivacyInfoManager fetched at the start of
 * initView. Choices are reported through mSelectedCallback: agreeing closes the popup directly,
 * while disagreeing goes through a confirmation dialog first.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.PrivacyInfoManager;
import com.obterex.sdk.privacy.PrivacyInternal;
import com.obterex.sdk.privacy.bean.FPPrivacyTerm;
import com.obterex.sdk.privacy.utils.SpanUtil;
import com.obterex.sdk.privacy_policy.res_global.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class PrivacyTipsViewImpl extends PrivacyTipsView {
    /**
     * Source of every string shown; assigned at the start of initView, so it is null before then.
     */
    private PrivacyInfoManager privacyInfoManager;
    /**
     * True only when the locale language is "ko"; it decides whether the consent list is filled
     * and shown, and whether agreeing checks every row.
     */
    private boolean isKo;
    /**
     * Created only in the Korean branch of initView, so it stays null otherwise; the agree handler
     * touches it only under the same isKo test.
     */
    private SelectPrivacyAdapter selectPrivacyAdapter;
    /**
     * Orientation source for both sizing methods; initView reads it without a null check, so it
     * relies on the constructor or setSizeAdapter having set it.
     */
    private Configuration configuration;

    protected PrivacyTipsViewImpl(Context context) {
        super(context);
        Version.print();
        configuration = FunSdk.getActivity().getResources().getConfiguration();
    }

    @Override
    protected void setSizeAdapter() {
        // If this runs before the constructor body has assigned configuration, for example when
        // called from the superclass constructor, the field is still null, so it is read here
        // instead.
        if (null == configuration) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Portrait uses a 750 by 1334 design canvas and landscape the swapped 1334 by 750, so the
        // numbers later passed to realSize are measured against the canvas that matches the
        // screen.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View rootView) {
        // Full-screen black at alpha 76 of 255, a dim layer behind the card.
        rootView.setBackgroundColor(Color.argb(76, 0, 0, 0));
    }

    @Override
    protected void initView(Context context) {
        privacyInfoManager = PrivacyInternal.Impl.getPrivacyInfo();
        String lang = FunLanguageUtils.getLocaleLang();
        isKo = "ko".equals(lang);
        int width;
        int height;
        // Portrait gets a 640 by 640 card; landscape gets a wider, shorter 920 by 600 one, both in
        // design units.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = realSize(640);
            height = realSize(640);
        } else {
            width = realSize(920);
            height = realSize(600);
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2.0f));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));

        /* 下层背景View */
        View backgroundView = new View(context);
        // Each child gets a generated id because RelativeLayout rules such as ALIGN_TOP and BELOW
        // refer to siblings by id.
        backgroundView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        contentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundView.setBackground(gradientDrawable);
        addView(backgroundView, contentViewLayoutParams);

        /* 标题 */
        TextView titleView = new TextView(context);
        titleView.setId(FunResUtil.generateViewId());
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(Color.parseColor("#111111"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        // The width is reduced by 100 raw pixels, not scaled through realSize, and autoFitText is
        // given this same box so the title text is fitted inside it.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(width - 100, realSize(80));
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
        addView(titleView, titleLayoutParams);
        FunTvUtil.autoFitText(titleView, privacyInfoManager.getPopTitle(), titleLayoutParams.width, titleLayoutParams.height);

        /* 标题下面一根线 灰色#E1E1E1 */
        View titleLineView = new View(context);
        titleLineView.setId(FunResUtil.generateViewId());
        titleLineView.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams titleLineViewLayoutParams = new RelativeLayout.LayoutParams(width, realSize(1));
        titleLineViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLineViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backgroundView.getId());
        // The 80-unit margin equals the title height, so the line sits right under the title
        // strip.
        titleLineViewLayoutParams.topMargin = realSize(80);
        addView(titleLineView, titleLineViewLayoutParams);

        /* 底部两个按钮上面的线 */
        View bottomButtonsLineView = new View(context);
        bottomButtonsLineView.setId(FunResUtil.generateViewId());
        bottomButtonsLineView.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams bottomButtonsLineViewLayoutParams = new RelativeLayout.LayoutParams(width, realSize(1));
        bottomButtonsLineViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomButtonsLineViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
        // The bottom strip is 109 units tall, the same as the button height, so this line marks
        // the strip's top edge.
        bottomButtonsLineViewLayoutParams.bottomMargin = realSize(109);
        addView(bottomButtonsLineView, bottomButtonsLineViewLayoutParams);

        float buttonTextSizePx = realSizeF(32);

        /* 底部左侧的不同意按钮 */
        TextView buttonDisagreeButton = new TextView(context);
        buttonDisagreeButton.setId(FunResUtil.generateViewId());
        buttonDisagreeButton.setIncludeFontPadding(false);
        buttonDisagreeButton.setTextColor(Color.parseColor("#666666"));
        buttonDisagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizePx);
        buttonDisagreeButton.setGravity(Gravity.CENTER);
        // Each button is half of the card width minus the 1-unit center divider, rounded down; for
        // example, a 641 px card with a 1 px divider gives two 320 px buttons.
        RelativeLayout.LayoutParams buttonDisagreeButtonLayoutParams = new RelativeLayout.LayoutParams((width - realSize(1)) / 2, realSize(109));
        buttonDisagreeButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, backgroundView.getId());
        buttonDisagreeButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
        addView(buttonDisagreeButton, buttonDisagreeButtonLayoutParams);
        buttonDisagreeButton.setText(privacyInfoManager.getPopDisagree());

        /* 底部右侧的同意按钮 */
        TextView buttonAgreeButton = new TextView(context);
        buttonAgreeButton.setId(FunResUtil.generateViewId());
        buttonAgreeButton.setIncludeFontPadding(false);
        buttonAgreeButton.setTextColor(Color.parseColor("#FF5A00"));
        buttonAgreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizePx);
        buttonAgreeButton.setGravity(Gravity.CENTER);
        // Reuses the disagree button's size so the two buttons stay equal.
        RelativeLayout.LayoutParams buttonAgreeButtonLayoutParams = new RelativeLayout.LayoutParams(buttonDisagreeButtonLayoutParams.width, buttonDisagreeButtonLayoutParams.height);
        buttonAgreeButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, backgroundView.getId());
        buttonAgreeButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
        addView(buttonAgreeButton, buttonAgreeButtonLayoutParams);
        buttonAgreeButton.setText(privacyInfoManager.getPopAgree(isKo));

        /* 底部两个按钮中间的线 */
        View buttonCenterLineView = new View(context);
        buttonCenterLineView.setId(FunResUtil.generateViewId());
        buttonCenterLineView.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams buttonCenterLineViewLayoutParams = new RelativeLayout.LayoutParams(realSize(1), realSize(50));
        buttonCenterLineViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonCenterLineViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundView.getId());
        // Centers the 50-unit divider vertically in the 109-unit strip: 29.5 + 50 + 29.5 = 109.
        buttonCenterLineViewLayoutParams.bottomMargin = realSize(29.5f);
        addView(buttonCenterLineView, buttonCenterLineViewLayoutParams);

        /* 内容区域的ScrollView容器 */
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(width, realSize(355));
        // Placed below the title line and fixed at 355 units tall; longer content scrolls inside
        // it.
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, titleLineView.getId());
        scrollViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, backgroundView.getId());
        addView(scrollView, scrollViewLayoutParams);

        /* ScrollView中的内容容器 */
        LinearLayout scrollViewContentLayout = new LinearLayout(context);
        scrollViewContentLayout.setId(FunResUtil.generateViewId());
        scrollViewContentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams scrollViewContentLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(scrollViewContentLayout, scrollViewContentLayoutParams);

        /* 实际内容对应的TextView */
        TextView contentView = new TextView(context);
        contentView.setId(FunResUtil.generateViewId());
        contentView.setIncludeFontPadding(false);
        contentView.setTextColor(Color.rgb(102, 102, 102));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        // Adds 10 units between lines with multiplier 1, keeping the normal line height.
        contentView.setLineSpacing(realSize(10), 1);
        contentView.setLinkTextColor(Color.rgb(102, 142, 206));
        // A transparent highlight keeps a tapped link from drawing a colored box.
        contentView.setHighlightColor(0);
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects added below;
        // without it the term names would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        int spaceSize = realSize(50);
        // No bottom padding, so the consent list follows the text closely.
        contentView.setPadding(spaceSize, spaceSize, spaceSize, 0);
        scrollViewContentLayout.addView(contentView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        //韩国勾选条款
        RecyclerView rcCheckList = new RecyclerView(getContext());
        rcCheckList.setId(FunResUtil.generateViewId());
        // Nested scrolling is off and the list wraps its content, so it grows to full height and
        // the outer ScrollView does all the scrolling.
        rcCheckList.setNestedScrollingEnabled(false);
        rcCheckList.setItemAnimator(null);
        rcCheckList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rcCheckList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        LinearLayout.LayoutParams rcListLayoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 50-unit left margin lines the rows up with the text's left padding.
        rcListLayoutParam.leftMargin = realSize(50);
        rcListLayoutParam.topMargin = realSize(8);
        scrollViewContentLayout.addView(rcCheckList, rcListLayoutParam);

        String content;
        // A first-time prompt shows the full content, passing whether a subscription exists;
        // otherwise the text for an updated policy is shown.
        if (privacyInfoManager.isPrivacyFirst()) {
            content = privacyInfoManager.getPopContent(PrivacyInternal.Impl.hasSubscription(), false);
        } else {
            content = privacyInfoManager.getPopUpdatedContent();
        }

        try {
            SpannableStringBuilder contentSpannable = new SpannableStringBuilder(content);
            // For each global term, SpanUtil gives its name a gray color span and a clickable
            // span; tapping opens the term's link in ShowHtmlView with the name as title.
            for (final FPPrivacyTerm privacyTerm : privacyInfoManager.getGlobalPrivacyTerms()) {
                SpanUtil.appendSpan(contentSpannable,
                        privacyTerm.getName(),
                        new ForegroundColorSpan(Color.rgb(153, 153, 153)));
                SpanUtil.appendSpan(contentSpannable,
                        privacyTerm.getName(),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                ShowHtmlView.show(FunSdk.getActivity(), privacyTerm.getName(), privacyTerm.getLink());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Paints in the link color set on contentView and skips super, so
                                // the name is not underlined.
                                ds.setColor(ds.linkColor);
                            }
                        });
            }

            contentView.setText(contentSpannable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isKo) {
            JSONArray privacyConsent = privacyInfoManager.getKrAgreeContent();
            List<SelectPrivacyAdapter.SelectPrivacyData> dataList = new ArrayList<>();
            //获取稍后填充的数据
            if (privacyConsent != null) {
                for (int i = 0; i < privacyConsent.length(); i++) {
                    String data = privacyConsent.optString(i);
                    SelectPrivacyAdapter.SelectPrivacyData selectPrivacyData = new SelectPrivacyAdapter.SelectPrivacyData(data);
                    dataList.add(selectPrivacyData);
                }
            }
            //创建适配器
            selectPrivacyAdapter = new SelectPrivacyAdapter(FunSdk.getActivity(), getSizeAdapter());
            rcCheckList.setAdapter(selectPrivacyAdapter);
            selectPrivacyAdapter.updateList(dataList);
        } else {
            // Outside the Korean locale the list is removed from layout, and its top margin goes
            // with it.
            rcCheckList.setVisibility(View.GONE);
        }

        buttonDisagreeButton.setOnClickListener(v -> {
            // Hides this view before the confirmation dialog opens; the view is closed only after
            // one of the dialog's two choices.
            hideInvisible();
            // The first listener reports true and the second reports false; both then close this
            // view.
            FPDialogView.show(((dialogView, clickedView) -> {
                mSelectedCallback.onSelected(true);
                closeCurrentView();
            }), ((dialogView, clickedView) -> {
                mSelectedCallback.onSelected(false);
                closeCurrentView();
            }));

        });
        buttonAgreeButton.setOnClickListener(v -> {
            // In the Korean locale, agreeing first checks every consent row, so the rows match the
            // answer being reported.
            if (isKo) {
                selectPrivacyAdapter.setAllChecked();
            }

            mSelectedCallback.onSelected(true);
            // The close is posted on the UI thread 100 ms after the callback rather than done at
            // once.
            ThreadUtil.runOnUI(this::closeCurrentView, 100);
        });
    }

}
