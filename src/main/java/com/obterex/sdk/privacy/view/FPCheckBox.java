/*
 * A horizontal check box made of an image that toggles and a text label. The constructor stores
 * the initial state and the FunSizeAdapter before it builds the image, because createImageView
 * reads isChecked to pick the checked or unchecked asset image. Only the image has a click
 * listener. Each tap flips isChecked and loads the other image into the same ImageView. setChecked
 * sets the state directly, and the setText helpers pass through to the label.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPCheckBox extends LinearLayout {

    private Context mContext;
    private ImageView mImageView;
    private TextView mTextView;
    private Boolean isChecked = false;
    private FunSizeAdapter funSizeAdapter;

    public FPCheckBox(Boolean isChecked, Context context, FunSizeAdapter funSizeAdapter) {
        super(context);
        this.isChecked = isChecked;
        mContext = context;
        this.funSizeAdapter = funSizeAdapter;
        // The row is realSize(45) tall and sized to its content in width. The image is
        // realSize(34) square, and the label starts realSize(10) after it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.funSizeAdapter.realSize(45)));
        setGravity(Gravity.CENTER_VERTICAL);
        // The image must be created after isChecked is assigned, or the first image shown would
        // not match the state passed in.
        mImageView = createImageView();
        LayoutParams tv_textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView = createTextView();
        tv_textParams.setMarginStart(this.funSizeAdapter.realSize(10));
        addView(mImageView, new LayoutParams(this.funSizeAdapter.realSize(34), this.funSizeAdapter.realSize(34)));
        addView(mTextView, tv_textParams);
    }

    /**
     * 创建 TextView
     */
    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        return textView;
    }

    /**
     * 创建 ImageView
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);
        String checked_uri = isChecked ? "android_asset://privacy_policy/fp__checked_true.png" : "android_asset://privacy_policy/fp__checked_false.png";
        ImgLoader.load(checked_uri).into(imageView);
        // Only the image reacts to taps. Tapping the label does not change the state.
        imageView.setOnClickListener(view -> refreshCheckedView());
        return imageView;

    }
    /**
     * This sets the state outright and reloads the matching image, without toggling.
     */
    public void setChecked(Boolean checked) {
        isChecked = checked;
        if (isChecked) {
            String checked_uri = "android_asset://privacy_policy/fp__checked_true.png";
            ImgLoader.load(checked_uri).into(mImageView);
        } else {
            String checked_uri = "android_asset://privacy_policy/fp__checked_false.png";
            ImgLoader.load(checked_uri).into(mImageView);
        }
    }
    /**
     * This flips the current state and then loads the image for the new state.
     */
    private void refreshCheckedView() {
        isChecked = !isChecked;
        if (isChecked) {
            String checked_uri = "android_asset://privacy_policy/fp__checked_true.png";
            ImgLoader.load(checked_uri).into(mImageView);
        } else {
            String checked_uri = "android_asset://privacy_policy/fp__checked_false.png";
            ImgLoader.load(checked_uri).into(mImageView);
        }
    }


    public void setText(String text){
        mTextView.setText(text);
    }
    public void setTextColor(int color){
        mTextView.setTextColor(color);
    }
    public void setTextSize(int unit,float size) {
        mTextView.setTextSize(unit, size);
    }
    /**
     * The size is scaled with funSizeAdapter.realSize and applied in pixels. The two-argument
     * overload passes the unit and size through unchanged.
     */
    public void setTextSize(float size) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(size));
    }

}
