/*
 * Builds a button as a RelativeLayout whose background is the button asset, with a centred label
 * and a hidden loader image stacked over it. initView creates the label before the loader, so the
 * loader is the later child and is drawn above the label. start hides the label and fades in a
 * spinning loader. stop reverses this only when start ran since the last stop, which isLoading
 * tracks. A touch listener adds a press-shrink effect without consuming events, so a listener set
 * through setOnButtonClickListener still fires.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ButtonView extends RelativeLayout {

    private ImageView progressBar;
    private TextView textView;
    /**
     * True between start and the next stop; stop checks it so that it returns early when no
     * loading animation was started.
     */
    private boolean isLoading = false;
    private final FunSizeAdapter sizeAdapter;

    public interface OnButtonClickListener{
        void onClick(View view);
    }

    /**
     * The size adapter is stored before initView runs, because createLoadView sizes the loader
     * through it.
     */
    public ButtonView(Context context ,String text, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView(text);
    }

    public ButtonView(Context context, FunSizeAdapter sizeAdapter) {
        this(context,null,sizeAdapter);
    }

    private void initView(String text) {
        isLoading = false;
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
        this.addClickScale(this);
        createText();
        // The label has to exist before this call, since textView is null until createText assigns
        // it.
        textView.setText(text);
        createLoadView();
    }

    public void setText(String text) {
        if(textView != null){
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if(textView != null){
            // The last applied colour is kept as a view tag under the btn_tag_color id, so a
            // repeated colour skips reloading the background; e.g. a second
            // setTextColor(Color.WHITE) finds an equal Integer tag and does nothing.
            int btn_tag_color_id = FunResUtil.getId(getContext(), "btn_tag_color");
            Object tag = this.getTag(btn_tag_color_id);
            if(tag == null || !tag.equals(color)){
                this.setTag(btn_tag_color_id,color);
                // this color marks the disabled look: only the background changes
                if(color == Color.parseColor("#FFFFAD80")){
                    ImgLoader.load("android_asset://fp_res/fp__button_false.png").asDrawable().into(this);
                }else {
                    ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(this);
                    textView.setTextColor(color);
                }
            }
        }
    }

    public void setTextSize(int unit, float size) {
        if(textView != null){
            textView.setTextSize(unit,size);
        }
    }

    private void createText() {
        this.textView = new TextView(this.getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textView.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(textView,params);
    }

    private void createLoadView() {
        progressBar =new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
        // The loader is a 50 by 50 square in design units, scaled by the adapter and centred over
        // the label.
        LayoutParams params = new LayoutParams(sizeAdapter.realSize(50), sizeAdapter.realSize(50));
        params.addRule(CENTER_IN_PARENT);
        progressBar.setVisibility(GONE);
        this.addView(progressBar,params);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener){
        // Wraps the listener in a plain OnClickListener, so a later call replaces the earlier one.
        this.setOnClickListener(view -> listener.onClick(view));
    }

    public void start() {
        if(progressBar != null){
            progressBar.setVisibility(VISIBLE);
            ImgLoader.load("android_asset://fp_res/fp__loading.png").asDrawable().into(progressBar);
            // AnimationSet(false) lets the fade-in and the rotation each keep their own
            // interpolator while they run together.
            AnimationSet animationset = new AnimationSet(false);
            animationset.addAnimation(AnimationUtils.setAlphaAnimation(0f,1f));
            animationset.addAnimation(AnimationUtils.setRotateAnimation());
            progressBar.startAnimation(animationset);
        }
        if(this.textView != null){
            this.textView.setVisibility(GONE);
            this.textView.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
        }
        // Set last, so that a stop after this call hides the loader and brings the label back.
        isLoading = true;
    }

    public void stop() {
        // Without a prior start there is nothing to undo, so repeated stops do nothing.
        if(!isLoading) return;
        if(progressBar != null){
            progressBar.setVisibility(GONE);
            // Drops the running fade-and-rotate set before the loader's fade-out starts.
            progressBar.clearAnimation();
            progressBar.startAnimation(AnimationUtils.setAlphaAnimation(1f, 0f));
        }
        if(textView != null){
            textView.setVisibility(VISIBLE);
            textView.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        }
        isLoading = false;
    }

    private void addClickScale(View view) {
        if (view == null) return;
        // Down shrinks the view to 95% over 150 ms; up or cancel restores full size, so a press
        // that is dragged away still springs back.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.95f)
                            .scaleY(0.95f)
                            .setDuration(150)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(150)
                            .start();
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs after the scale animation starts.
            return false;
        });
    }
}
