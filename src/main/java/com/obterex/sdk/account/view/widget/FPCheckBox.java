/*
 * Draws a checkbox as a horizontal row holding a 34-unit check image and a text label, centred
 * vertically. The state lives in isChecked, and refreshCheckedView swaps the image between the
 * checked and unchecked assets to match it. Only a tap on the image toggles the state and notifies
 * the listener; setChecked updates the image without notifying.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPCheckBox extends LinearLayout {

    /**
     * Starts from the constructor argument; the default false is overwritten before first use.
     */
    private Boolean isChecked = false;
    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;
    private FunSizeAdapter funSizeAdapter;
    private OnChangeListener listener;

    public FPCheckBox(Boolean checked, Context context, FunSizeAdapter funSizeAdapter) {
        super(context);
        isChecked = checked;
        mContext = context;
        this.funSizeAdapter = funSizeAdapter;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity( Gravity.CENTER_VERTICAL);
        mImageView = createImageView();
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView = createTextView();
        textParams.setMarginStart(this.funSizeAdapter.realSize(10));
        this.addView(mImageView,new LayoutParams(this.funSizeAdapter.realSize(34),this.funSizeAdapter.realSize(34)));
        this.addView(mTextView,textParams);
        // Applies the initial state, which replaces the unchecked image set in createImageView
        // when checked is true.
        refreshCheckedView();
    }

    private TextView createTextView() {
        return new TextView(mContext);
    }

    private ImageView createImageView() {
        ImageView view = new ImageView(mContext);
        ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(view);
        // Toggles, redraws, then reports the new value; the label has no click handler, so taps on
        // the text change nothing.
        view.setOnClickListener(v ->{
                isChecked = !isChecked;
                refreshCheckedView();
                if(listener != null){
                    listener.onChange(isChecked);
                }

        });
        return view;
    }

    public void setChecked(Boolean checked) {
        // Unlike a tap, this never calls the change listener.
        isChecked = checked;
        refreshCheckedView();
    }

    public Boolean getChecked() {
        return isChecked;
    }

    private void refreshCheckedView(){
        if(isChecked){
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(mImageView);
        }else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(mImageView);
        }
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    public TextView getTextView(){
        return mTextView;
    }

    public void setTextColor(int color){
        mTextView.setTextColor(color);
    }

    public void setTextSize(int unit,float size){
        mTextView.setTextSize(unit,size);
    }

    public interface OnChangeListener{
        void onChange(Boolean isChecked);
    }

    public void setOnChangeListener(OnChangeListener listener){
        // Replaces any earlier listener; passing null stops notifications.
        this.listener = listener;
    }
}
