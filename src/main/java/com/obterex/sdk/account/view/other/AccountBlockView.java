/*
 * Builds its page in code: a dimmed backdrop, a panel from createView(650, WRAP_CONTENT), a
 * toolbar with the block title, the message passed to the constructor, and one orange button with
 * the switch label. Sizes go through realSize and realSizeF, from the base view. The view acts on
 * nothing by itself: both the toolbar close and the button forward to the listener set through
 * setOnAccountBlockListener. A listener is looked up at tap time, so a tap before one is set does
 * nothing.
 */
package com.obterex.sdk.account.view.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * The blocked-account page: the server's message and one button that logs out (switch account).
 */
public class AccountBlockView extends FPCenterBaseView<AccountBlockView> {

    /**
     * One listener covers both controls: onToolbarClosed, inherited from OnToolbarListener, for
     * the toolbar close, and onClick for the switch button.
     */
    public interface OnAccountBlockListener extends OnToolbarListener {
        void onClick();
    }

    private final String msg;
    private OnAccountBlockListener listener;

    public AccountBlockView(Context context, String viewId, String msg) {
        super(context);
        // msg must be assigned before initView below, since initView puts it into the message
        // text.
        this.msg = msg;
        // The group id is fixed to "fp-user-center"; only the view id comes from the caller.
        setGroupAndViewId("fp-user-center", viewId);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        setBackgroundColor(Color.parseColor("#90000000"));
        RelativeLayout center = createView(650, WRAP_CONTENT);

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__account_block_title"), getSizeAdapter(), false);
        // The toolbar gets a generated id so the body can be placed BELOW it in the
        // RelativeLayout.
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (listener != null) listener.onToolbarClosed();
        });
        center.addView(toolbar);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = realSize(40);
        body.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        center.addView(body, bodyParams);

        TextView message = new TextView(context);
        message.setText(msg);
        message.setTextColor(Color.parseColor("#FF303030"));
        // The unit is COMPLEX_UNIT_PX, so realSizeF's result is used as raw pixels with no further
        // scaling by the system.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        message.setGravity(Gravity.CENTER);
        body.addView(message, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        TextView button = new TextView(context);
        button.setText(FunResUtil.getString("fp_account_ui__account_block_switch"));
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(realSize(15));
        background.setColor(Color.parseColor("#FE6917"));
        button.setBackground(background);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(MATCH_PARENT, realSize(81));
        // The top margin separates the button from the message; its height is fixed at
        // realSize(81) while the width fills the body.
        buttonParams.topMargin = realSize(40);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick();
        });
        body.addView(button, buttonParams);
    }

    public void setOnAccountBlockListener(OnAccountBlockListener listener) {
        this.listener = listener;
    }
}
