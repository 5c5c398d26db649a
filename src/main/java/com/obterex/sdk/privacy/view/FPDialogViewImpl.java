/*
 * Builds the privacy consent dialog. During the base constructor, initView reads all texts and the
 * list of terms from PrivacyInternal.Impl.getPrivacyInfo(). It lays out a centered panel with a
 * fitted title, a body text, and a bottom row with cancel and confirm buttons. In the body, each
 * term's name becomes a tappable span that opens ShowHtmlView with that term's link. Callers
 * attach the button callbacks after construction. Each button runs its callback and then closes
 * the view.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.privacy.PrivacyInfoManager;
import com.obterex.sdk.privacy.PrivacyInternal;
import com.obterex.sdk.privacy.bean.FPPrivacyTerm;
import com.obterex.sdk.privacy.listener.FPClickListener;
import com.obterex.sdk.privacy.utils.SpanUtil;
import com.obterex.sdk.privacy_policy.res_global.Version;

/**
 * 协议 UI
 */
public class FPDialogViewImpl extends FPDialogView {
    /**
     * These fields are assigned inside initView, which runs from the super constructor before this
     * class's field initializers. They have no initializer, so the assigned views survive; adding
     * "= null" would wipe them after initView and break the listener setters.
     */
    private TextView tv_confirm;
    private TextView tv_cancel;

    public FPDialogViewImpl() {
        // Uses the SDK's current activity as the context.
        this(FunSdk.getActivity());
    }

    public FPDialogViewImpl(Context context) {
        super(context);
        // By this point, initView has already built the whole layout.
        Version.print();
        FunLog.v("FPDialogViewImpl.<init>");
    }

    @Override
    protected void initView() {
        // 获取协议信息
        PrivacyInfoManager privacy = PrivacyInternal.Impl.getPrivacyInfo();

        int width, height;
        // The panel is realSize(640) square in portrait and realSize(920) by realSize(600) in
        // landscape.
        if (!isLandscape) {
            width = realSize(640);
            height = realSize(640);
        } else {
            width = realSize(920);
            height = realSize(600);
        }

        // 背景
        setBackgroundColor(Color.parseColor("#50000000"));

        final RelativeLayout contentView = new RelativeLayout(getContext());
        contentView.setId(FunResUtil.generateViewId());
        contentView.setId(FunResUtil.generateViewId());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(realSize(2));
        shape.setColor(Color.parseColor("#F9F9F9"));
        contentView.setBackground(shape);
        // The top padding of realSize(12) moves the title down from the panel's upper edge.
        contentView.setPadding(0,realSize(12),0,0);
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        contentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentView, contentViewLayoutParams);

        // Title
        int popupTitleTextColor = Color.parseColor("#333333");
        TextView popupTitle = new TextView(getContext());
        popupTitle.setId(FunResUtil.generateViewId());
        popupTitle.setIncludeFontPadding(false);
        popupTitle.setSingleLine();
        popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(32));
        popupTitle.setTextColor(popupTitleTextColor);
        popupTitle.setGravity(Gravity.CENTER);
        popupTitle.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams popupTitleLayoutParams = new RelativeLayout.LayoutParams(width - realSize(20), realSize(80));
        popupTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.addView(popupTitle, popupTitleLayoutParams);
        // The title text is fitted to the box set just above. In portrait that box is
        // realSize(640) minus realSize(20) wide and realSize(80) tall.
        FunTvUtil.autoFitText(popupTitle, privacy.getPopTitle(), popupTitleLayoutParams.width, popupTitleLayoutParams.height);

        View popupTitleLine = new View(getContext());
        popupTitleLine.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams popupTitleLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(0.5f));
        popupTitleLineLayoutParams.addRule(RelativeLayout.BELOW, popupTitle.getId());
        popupTitleLine.setBackgroundColor(Color.parseColor("#E1E1E1"));
        contentView.addView(popupTitleLine, popupTitleLineLayoutParams);

        LinearLayout popupBtnLayout = new LinearLayout(getContext());
        popupBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
        popupBtnLayout.setId(FunResUtil.generateViewId());
        // The button row is realSize(110) tall and pinned to the panel's bottom. Cancel and
        // confirm each have weight 1, so they split the width left over by the divider between
        // them.
        RelativeLayout.LayoutParams popupBtnLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(110));
        popupBtnLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(popupBtnLayout, popupBtnLayoutLayoutParams);

        tv_cancel = new TextView(getContext());
        tv_cancel.setId(FunResUtil.generateViewId());
        tv_cancel.setSingleLine();
        tv_cancel.setGravity(Gravity.CENTER);
        tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(32));
        tv_cancel.setTextColor(Color.parseColor("#666666"));
        tv_cancel.setText(privacy.getConfirmExit());
        LinearLayout.LayoutParams btn_cancelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btn_cancelLayoutParams.weight = 1;
        popupBtnLayout.addView(tv_cancel, btn_cancelLayoutParams);

        View vLineBtn = new View(getContext());
        RelativeLayout.LayoutParams vLineBtnLayoutParams = new RelativeLayout.LayoutParams(realSize(0.5f), RelativeLayout.LayoutParams.MATCH_PARENT);
        vLineBtn.setBackgroundColor(Color.parseColor("#E1E1E1"));
        // The vertical divider is inset by realSize(20) at top and bottom, so it stops short of
        // the row's edges.
        vLineBtnLayoutParams.setMargins(0, realSize(20), 0, realSize(20));
        popupBtnLayout.addView(vLineBtn, vLineBtnLayoutParams);

        tv_confirm = new TextView(getContext());
        tv_confirm.setSingleLine();
        tv_confirm.setGravity(Gravity.CENTER);
        tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(32));
        tv_confirm.setTextColor(Color.parseColor("#FF5A00"));
        tv_confirm.setText(privacy.getConfirmAgree());
        LinearLayout.LayoutParams btn_confirmLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btn_confirmLayoutParams.weight = 1;
        popupBtnLayout.addView(tv_confirm, btn_confirmLayoutParams);

        View popupBtnLine = new View(getContext());
        popupBtnLine.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams popupBtnLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(0.5f));
        // This line is aligned to the top of the button row, so it marks the row's upper edge.
        popupBtnLineLayoutParams.addRule(RelativeLayout.ALIGN_TOP, popupBtnLayout.getId());
        popupBtnLine.setBackgroundColor(Color.parseColor("#E1E1E1"));
        contentView.addView(popupBtnLine, popupBtnLineLayoutParams);

        TextView popupContent = new TextView(getContext());
        popupContent.setId(FunResUtil.generateViewId());
        popupContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        popupContent.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        popupContent.setLineSpacing(realSize(10), 1.0f);
        popupContent.setLinkTextColor(Color.rgb(0x66, 0x8e, 0xce));
        popupContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(32));
        popupContent.getPaint().setFakeBoldText(false);
        popupContent.setHighlightColor(Color.TRANSPARENT);
        popupContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The body fills the space between the line under the title and the line above the
        // buttons. It has realSize(50) of padding on the left, top and right.
        RelativeLayout.LayoutParams popupContentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popupContentLayoutParams.addRule(RelativeLayout.BELOW, popupTitleLine.getId());
        popupContentLayoutParams.addRule(RelativeLayout.ABOVE, popupBtnLine.getId());
        int padding = realSize(50);
        popupContent.setPadding(padding, padding, padding, 0);
        contentView.addView(popupContent, popupContentLayoutParams);

        // Any exception while building the spans is printed, and the body is then left without
        // text.
        try {
            String content = privacy.getConfirmContent();
            SpannableString spannable = new SpannableString(content);
            // For each term, two spans go on the first occurrence of its name only: a grey
            // foreground colour and a click handler. A name that is missing from the content gets
            // no span.
            for (FPPrivacyTerm privacyTerm : privacy.getGlobalPrivacyTerms()) {
                SpanUtil.appendSpan(spannable, privacyTerm.getName(), new ForegroundColorSpan(Color.rgb(153, 153, 153)));
                SpanUtil.appendSpan(spannable, privacyTerm.getName(), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 加载 H5
                        ShowHtmlView.show(FunSdk.getActivity(),
                                FunResUtil.getString("fp_privacy_policy__popup_title"), privacyTerm.getLink());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Because super is not called, the span is drawn with no underline. Its
                        // colour is the paint's linkColor, which comes from setLinkTextColor
                        // above.
                        ds.setColor(ds.linkColor);
                    }
                });
            }
            popupContent.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnConfirmClickListener(final FPClickListener<FPDialogView> listener) {
        // The callback runs first, and then the dialog closes. Calling this again replaces the
        // previous listener. A null listener throws only when the button is tapped.
        tv_confirm.setOnClickListener(v -> {
            listener.onClick(FPDialogViewImpl.this, v);
            closeCurrentView();
        });
    }

    @Override
    public void setOnCancelClickListener(final FPClickListener<FPDialogView> listener) {
        // This works like the confirm setter, but for the cancel button: the callback runs first,
        // and then closeCurrentView.
        tv_cancel.setOnClickListener(v -> {
            listener.onClick(FPDialogViewImpl.this, v);
            closeCurrentView();
        });
    }
}
