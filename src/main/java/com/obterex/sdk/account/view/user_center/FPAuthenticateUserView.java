/*
 * Builds a modal notice dialog: a translucent full-screen backdrop with a centered white rounded
 * panel holding a toolbar, a prompt text, a radio group of choices and a confirm button. Sizes are
 * written in design units and scaled by the size adapter, whose reference canvas is chosen from
 * the device orientation when the view is constructed. User actions go to one listener: closing
 * the toolbar calls onToolbarClosed, and confirming calls onConform with the radio group's
 * selected data. The close action does nothing when no listener is set.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.FPRadioGroup;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

public class FPAuthenticateUserView extends FunViewGroup<FPAuthenticateUserView> {

    private Context context;
    private FPRadioGroup radioGroup;
    private ButtonView confirmButton;
    private OnAUClickListener onAUClickListener;
    private LinearLayout ll;
    public FunSizeAdapter funSizeAdapter;

    public FPAuthenticateUserView(Context context, String viewId){
        super(context);
        setSupportLayoutRtl(true);
        this.context = context;
        setGroupAndViewId("fp-user-center", viewId);
        // The context field is assigned before this call because initView reads it to check
        // orientation and to build every child.
        initView();
    }

    public void initView() {
        // The design canvas must be set before getSizeAdapter is read, so that every realSize call
        // scales against it: 1332x750 in landscape, 750x1332 otherwise.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(1332, 750);
        }else{
            super.setAxureSize(750, 1332);
        }
        funSizeAdapter = getSizeAdapter();
        // The panel is 710 design units wide and wraps its content vertically; every child below
        // is added to this returned panel, not to the root group.
        ll = createView(710, ViewGroup.LayoutParams.WRAP_CONTENT);

        ToolbarView toolbarView = new ToolbarView(context,FunResUtil.getString("fp_account_ui__notice"), funSizeAdapter,false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(c -> {
            if (onAUClickListener != null) onAUClickListener.onToolbarClosed();
        });
        ll.addView(toolbarView);

        // The order of addView calls sets the vertical order in the panel: toolbar, prompt text,
        // radio group, then button.
        ll.addView(createTextView());
        radioGroup = new FPRadioGroup(context, funSizeAdapter);
        ll.addView(radioGroup.getView());

        confirmButton = new ButtonView(context, FunResUtil.getString("fp_account_ui__confirm"), funSizeAdapter);
        confirmButton.setId(FunResUtil.generateViewId());
        confirmButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        // The button fills the panel width at 80 units tall, with 30 units of margin above and
        // below.
        RelativeLayout.LayoutParams buttonView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        buttonView.setMargins(0,funSizeAdapter.realSize(30),0,funSizeAdapter.realSize(30));
        ll.addView(confirmButton, buttonView);
        // The selection is read when the button is clicked, not when it is built, so it reflects
        // the user's latest choice.
        confirmButton.setOnButtonClickListener(v -> onAUClickListener.onConform(radioGroup.getSelectButtonData()));
    }

    public FPRadioGroup getRadioGroup(){
        return radioGroup;
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setText(FunResUtil.getString("fp_account_ui__user_center_authenticate"));
        textView.setTextColor(Color.parseColor("#303030"));
        textView.setPadding(funSizeAdapter.realSize(15), 0, 0, funSizeAdapter.realSize(15));
        textView.setTextSize(15);
        textView.setMaxLines(3);
        return textView;
    }

    /**
     * Adds the dimmed full-screen backdrop to this group and returns the centered inner panel for
     * the caller to fill.
     */
    public LinearLayout createView(int windowWidth, int windowHeight){
        Context context = getContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundColor(Color.parseColor("#40000000"));
        addView(relativeLayout);

        context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Only positive sizes are scaled; layout constants such as WRAP_CONTENT are negative and
        // pass through unchanged, so 710 becomes realSize(710) while WRAP_CONTENT stays as it is.
        int width = windowWidth > 0 ? getSizeAdapter().realSize(windowWidth) : windowWidth;
        int height = windowHeight > 0 ? getSizeAdapter().realSize(windowHeight) : windowHeight;
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(linearLayout, relativeParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius and stroke use a fixed 1332x750 adapter rather than funSizeAdapter, so
        // they scale the same way whatever the orientation.
        gradientDrawable.setCornerRadius(FunSizeAdapter.obtain(1332, 750).realSize(30));
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(FunSizeAdapter.obtain(1332, 750).realSize(30), Color.WHITE);
        linearLayout.setBackground(gradientDrawable);
        // The panel gets horizontal padding only; vertical spacing comes from the children's own
        // padding and margins.
        linearLayout.setPadding(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), 0);
        return linearLayout;
    }

    public void setOnAUClickListener(OnAUClickListener onAUClickListener){
        this.onAUClickListener = onAUClickListener;
    }

    /**
     * Listeners receive toolbar and view-close callbacks through the inherited interfaces, plus
     * the confirmed selection through onConform.
     */
    public interface OnAUClickListener extends OnToolbarListener, IFunView.OnFunViewCloseListener {
        void onConform(FPUser.BindInfo bindInfo);
    }
}
