/*
 * Builds its page in code: a toolbar, a single-line code field, and two buttons made by one shared
 * helper. The view keeps three listeners and only forwards to them. The toolbar close goes to the
 * close listener, the orange button passes the field's current text to the submit listener, and
 * the grey button goes to the cancel listener. Each listener is looked up at tap time, so it may
 * be set after construction, and a tap with no listener set does nothing. Group and view ids come
 * from the caller.
 */
package com.obterex.sdk.account.view.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * The activation-code page of a test phase: a code field, "activate" and "switch account".
 */
public class ActivationView extends FPCenterBaseView<ActivationView> {

    public interface OnSubmitListener {
        void onSubmit(String activationCode);
    }

    private View.OnClickListener cancelListener;
    private View.OnClickListener closeListener;
    private OnSubmitListener submitListener;

    public ActivationView(Context context, String groupId, String viewId) {
        super(context);
        setGroupAndViewId(groupId, viewId);
        setCancelable(false);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        setBackgroundColor(Color.parseColor("#90000000"));
        RelativeLayout center = createView(650, WRAP_CONTENT);

        ToolbarView toolbar = new ToolbarView(context, FunResUtil.getString("fp_account_ui__activation_title"), getSizeAdapter(), false);
        toolbar.setId(FunResUtil.generateViewId());
        toolbar.setOnClosedListener(v -> {
            if (closeListener != null) closeListener.onClick(v);
        });
        center.addView(toolbar);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = realSize(40);
        // The body has no top padding, so the code field sits just under the toolbar. The buttons
        // get their spacing from their own top margins.
        body.setPadding(padding, 0, padding, padding);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        center.addView(body, bodyParams);

        EditText code = new EditText(context);
        code.setHint(FunResUtil.getString("fp_account_ui__activation_hint"));
        code.setSingleLine(true);
        body.addView(code, new LinearLayout.LayoutParams(MATCH_PARENT, realSize(80)));

        body.addView(button(context, FunResUtil.getString("fp_account_ui__activation_submit"), "#FE6917", v -> {
            // The text is read when the button is tapped, so the listener gets what was typed. An
            // empty field is passed on as an empty string, with no check here.
            if (submitListener != null) submitListener.onSubmit(code.getText().toString());
        }));
        body.addView(button(context, FunResUtil.getString("fp_account_ui__activation_switch"), "#FF999999", v -> {
            if (cancelListener != null) cancelListener.onClick(v);
        }));
    }

    /**
     * Shared button style: white text on a rounded background of the given colour, full width, 81
     * units high, with a top margin of 30. The colour must be a string Color.parseColor accepts,
     * or that call throws IllegalArgumentException.
     */
    private TextView button(Context context, String text, String color, View.OnClickListener l) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(realSize(15));
        background.setColor(Color.parseColor(color));
        button.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, realSize(81));
        params.topMargin = realSize(30);
        // The params are set on the button itself, so the one-argument body.addView in initView
        // keeps this height and margin.
        button.setLayoutParams(params);
        button.setOnClickListener(l);
        return button;
    }

    /**
     * The listener set here runs when the second, grey button is tapped, and it receives that
     * button's view.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The listener set here runs when the toolbar's close control is tapped, and it receives the
     * view the toolbar hands over.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }
}
