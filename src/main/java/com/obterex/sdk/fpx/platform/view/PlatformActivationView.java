/*
 * Builds a full-screen overlay that asks the player for an activation code before entering the
 * game, and reports each user action as an "activation_code_page" trace event. showView clears the
 * static mActivationCode and creates a fresh view on the UI thread through FunViewManager. The
 * constructor picks a portrait or landscape design canvas, registers the group and view ids that
 * closeView later passes back, and builds the layout in initView. Pressing the activate button
 * with non-empty text stores that text in mActivationCode and starts a platform login. The
 * switch-account button closes the overlay and calls the platform "switchForActivation" action.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.platform.PlatformWrapperExternal;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class PlatformActivationView extends FunViewGroup<PlatformActivationView> {

    /**
     * Static holder for the code the player typed. In this class it is assigned only by the
     * activate click and reset to empty by showView and closeView. It is shared by every instance,
     * so a new overlay never starts with a stale code.
     */
    public static String mActivationCode = "";

    /**
     * Read in the constructor from the current activity's resources; only its orientation is used.
     */
    private Configuration configuration;

    public PlatformActivationView(Context context){
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Orientation at construction time picks the design canvas: 750x1334 for portrait, and
        // 1334x750 for every other value, including undefined. Rotating later does not rebuild the
        // canvas.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        // closeView passes this same "platform"/"PlatformActivationView" pair to
        // FunViewManager.closeView, so the two must stay identical.
        setGroupAndViewId("platform","PlatformActivationView");
        setCancelable(false);
        initView();
    }

    /**
     * Each call builds a new instance. The code is reset first, outside the UI block, so it is
     * already empty before the view exists. Creating the view is posted through ThreadUtil.runOnUI
     * because views must be built and attached on the main thread.
     */
    public static void showView() {
        mActivationCode = "";
        ThreadUtil.runOnUI(()->{
            FunViewManager.showView(new PlatformActivationView(FunSdk.getActivity()));
        });
    }

    /**
     * Clears the stored code and closes by id, so it can be called statically from any listener.
     * The close and switch listeners use it; the activate click does not, so the overlay stays
     * open while login runs.
     */
    public static void closeView() {
        mActivationCode = "";
        FunViewManager.closeView("platform","PlatformActivationView");
    }

    /**
     * Records the "open" event first, then builds a centered white card holding a header, a tips
     * text, an input field and a row of two buttons. Any failure while tracing is caught and
     * logged, so a logging error never stops the layout from being built.
     */
    private void initView() {
        try {
            Map<String,Object> params = new HashMap<>();
            params.put("action","open");
            params.put("code","");
            FPXLogAgent.getInstance().traceEvent("activation_code_page","core",params);
        }catch (Throwable throwable){
            FunLog.e("initView",throwable);
        }
        //背景
        setBackgroundColor(0x00000000);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //内容布局
        LinearLayout rootLayout = new LinearLayout(getContext());
        // The card is 600 canvas units wide, its height follows its content, and it is centered in
        // the overlay.
        RelativeLayout.LayoutParams rootLayoutLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(rootLayoutLp);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = getSizeAdapter().realSize(30);
        rootLayout.setPadding(padding,padding,padding,padding);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(getSizeAdapter().realSize(30));
        gd.setColor(Color.parseColor("#FFFFFF"));
        gd.setStroke(getSizeAdapter().realSize(2),0xFF000000);
        rootLayout.setBackground(gd);
        addView(rootLayout);
        //内容头部
        RelativeLayout rdl = new RelativeLayout(getContext());
        rdl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(rdl);

        TextView title = new TextView(getContext());
        // A generated id is needed because the START_OF and END_OF rules on the line images refer
        // to the title by id.
        title.setId(FunResUtil.generateViewId());
        title.setText("输入激活码");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF303030"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rdl.addView(title,titleLp);

        ImageView leftLine = new ImageView(getContext());
        RelativeLayout.LayoutParams leftLineLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70),getSizeAdapter().realSize(12));
        leftLineLp.addRule(RelativeLayout.START_OF,title.getId());
        leftLineLp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLineLp.setMarginEnd(getSizeAdapter().realSize(12));
        rdl.addView(leftLine,leftLineLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png").into(leftLine);
        ImageView rightLine = new ImageView(getContext());
        RelativeLayout.LayoutParams rightLineLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(70),getSizeAdapter().realSize(12));
        rightLineLp.addRule(RelativeLayout.END_OF,title.getId());
        rightLineLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLineLp.setMarginStart(getSizeAdapter().realSize(12));
        rdl.addView(rightLine,rightLineLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(rightLine);
        ImageView close = new ImageView(getContext());
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(40),getSizeAdapter().realSize(40));
        // The close icon is GONE, so its listener only runs if something makes it visible. When it
        // runs, it closes the overlay, traces "close" and logs the player out.
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            closeView();
            try {
                Map<String,Object> params = new HashMap<>();
                params.put("action","close");
                params.put("code","");
                FPXLogAgent.getInstance().traceEvent("activation_code_page","core",params);
            }catch (Throwable throwable){
                FunLog.e("traceEvent",throwable);
            }
            PlatformWrapperExternal.getInstance().logout(null);
        });
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rdl.addView(close,closeLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_closed.png").into(close);
        //内容提示
        TextView tips = new TextView(getContext());
        tips.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        int tipsPadding1 = getSizeAdapter().realSize(10);
        int tipsPadding2 = getSizeAdapter().realSize(30);
        tips.setPadding(tipsPadding1,tipsPadding2,tipsPadding1,tipsPadding2);
        tips.setGravity(Gravity.CENTER);
        tips.setText("本游戏处于测试阶段，请输入您的激活码验证成功后再进入游戏。每个激活码仅能激活一个账号。");
        tips.setTextColor(Color.parseColor("#FF666666"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        rootLayout.addView(tips);
        //输入框
        GradientDrawable inputDrawable = new GradientDrawable();
        inputDrawable.setShape(GradientDrawable.RECTANGLE);
        inputDrawable.setCornerRadius(DensityUtil.dip2px(getContext(),2));
        inputDrawable.setColor(Color.parseColor("#FFFFFF"));
        inputDrawable.setStroke(1,Color.parseColor("#DDDDDD"));
        EditText roleName = new EditText(getContext());
        roleName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getSizeAdapter().realSize(81)));
        roleName.setSingleLine();
        roleName.setGravity(Gravity.CENTER);
        roleName.setBackground(inputDrawable);
        // The size is given in pixels converted from 15 dp, which gives the same size as
        // COMPLEX_UNIT_DIP 15.
        roleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 15));
        roleName.setTextColor(Color.parseColor("#333333"));
        roleName.setHint("请输入激活码");
        roleName.setHintTextColor(Color.parseColor("#C3C3C5"));
        roleName.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from covering the overlay with its full-screen
        // editor in landscape; the action key shows as Done.
        roleName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        int mode = DensityUtil.dip2px(getContext(), 10);
        roleName.setPadding(mode, 0, mode, 0);
        rootLayout.addView(roleName);

        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLp.topMargin = getSizeAdapter().realSize(40);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        //下一步按钮
        TextView activation = new TextView(getContext());
        // Zero width with weight 1 splits the row evenly between the two buttons. Cancel is added
        // first, so it sits on the start side, and its 20-unit right margin forms the gap.
        LinearLayout.LayoutParams nextBtnLp = new LinearLayout.LayoutParams(0, getSizeAdapter().realSize(81), 1.0f);
        activation.setGravity(Gravity.CENTER);
        activation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        activation.setText("激活游戏");
        activation.setTextColor(Color.parseColor("#FFFFFFFF"));
        // Starts in the pale color because the field is empty.
        refreshButtonDrawable(activation, false);
        //取消按钮
        TextView cancel = new TextView(getContext());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(0, getSizeAdapter().realSize(81), 1.0f);
        cancelLp.rightMargin = getSizeAdapter().realSize(20);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancel.setText("切换账号");
        cancel.setTextColor(Color.parseColor("#FE6917"));
        refreshCancelButtonDrawable(cancel);
        ll.addView(cancel, cancelLp);
        ll.addView(activation, nextBtnLp);
        rootLayout.addView(ll, llLp);

        // After every edit the activate button is recolored: non-empty text gives "#FE6917", empty
        // text gives "#FFC3A2". Only the color changes; the button stays clickable, and its
        // listener checks the text itself.
        roleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshButtonDrawable(activation, (editable != null && !editable.toString().isEmpty()));
            }
        });
        // Closes the overlay, traces "switch", then asks the platform component through FPX.call
        // to switch accounts.
        cancel.setOnClickListener(v -> {
            closeView();
            try {
                Map<String,Object> params = new HashMap<>();
                params.put("action","switch");
                params.put("code","");
                FPXLogAgent.getInstance().traceEvent("activation_code_page","core",params);
            }catch (Throwable throwable){
                FunLog.e("traceEvent",throwable);
            }
            FPX.call("platform","switchForActivation",null);
        });
        // Any non-empty text passes, including text made only of spaces. The code is stored in
        // mActivationCode before login is called, and the trace event carries that same code.
        activation.setOnClickListener(v -> {
            if (roleName.getText().toString().length() > 0) {
                //点击下一步
                mActivationCode = roleName.getText().toString();
                PlatformWrapperExternal.getInstance().login(null);
                try {
                    Map<String,Object> params = new HashMap<>();
                    params.put("action","activation");
                    params.put("code",mActivationCode);
                    FPXLogAgent.getInstance().traceEvent("activation_code_page","core",params);
                }catch (Throwable throwable){
                    FunLog.e("traceEvent",throwable);
                }
            } else {
                // On an empty field, a short toast asks for the code and nothing else happens.
                Toast.makeText(getContext(), "请输入激活码", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a new rounded, 15-unit-radius fill drawable on each call instead of changing the old
     * one; enable selects the solid or the pale orange.
     */
    private void refreshButtonDrawable(View editText, boolean enable) {
        GradientDrawable roleNameDrawable = new GradientDrawable();
        roleNameDrawable.setShape(GradientDrawable.RECTANGLE);
        roleNameDrawable.setCornerRadius(getSizeAdapter().realSize(15));
        roleNameDrawable.setColor(Color.parseColor(enable ? "#FE6917" : "#FFC3A2"));
        editText.setBackground(roleNameDrawable);
    }

    /**
     * No fill color is set, so only a 1-unit orange outline with 15-unit rounded corners is drawn.
     */
    private void refreshCancelButtonDrawable(View editText) {
        GradientDrawable roleNameDrawable = new GradientDrawable();
        roleNameDrawable.setStroke(getSizeAdapter().realSize(1), Color.parseColor("#FE6917"));
        roleNameDrawable.setCornerRadius(getSizeAdapter().realSize(15));
        editText.setBackground(roleNameDrawable);
    }

}
