/*
 * Renders one selectable account-binding choice as a rounded, bordered row holding the bound
 * type's icon and a display name, sized for placement inside a RelativeLayout by FPRadioGroup.
 * Tapping an unselected row marks it selected, switches its border to a thicker orange stroke and
 * reports its BindInfo through OnSelectListener. The row never clears itself; deselection comes
 * only from setSelect(false) called by its owner.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPRadioButton extends LinearLayout {

    private Boolean isSelect = false;

    private OnSelectListener onSelectListener;

    /**
     * One background drawable whose stroke updateUI rewrites in place, so a selection change needs
     * no new drawable.
     */
    private GradientDrawable drawable;

    private FunSizeAdapter funSizeAdapter;

    private FPUser.BindInfo  bindInfo;

    private Context context;

    /**
     * RelativeLayout params are kept so the group can add positioning rules to the same object
     * this view carries.
     */
    private RelativeLayout.LayoutParams RBParams;

    public FPRadioButton(Context context,  FunSizeAdapter funSizeAdapter,FPUser.BindInfo  bindInfo) {
        super(context);
        this.context = context;
        this.funSizeAdapter = funSizeAdapter;
        this.bindInfo = bindInfo;

        setGravity(Gravity.CENTER_VERTICAL);
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(15));
        drawable.setColor(Color.WHITE);
        // Stroke widths here and in updateUI are raw pixels rather than realSize values, while the
        // corner radius is scaled.
        drawable.setStroke(1, Color.parseColor("#40000000"));
        setBackground(drawable);

        RBParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(310), funSizeAdapter.realSize(75));
        setLayoutParams(RBParams);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams iconParam =  new LinearLayout.LayoutParams(funSizeAdapter.realSize(50),
                funSizeAdapter.realSize(50));
        ImgLoader.load(bindInfo.bindType.icon).into(imageView);

        iconParam.setMargins(funSizeAdapter.realSize(20),
                0, funSizeAdapter.realSize(10),0);

        TextView textView = new TextView(context);
        // Forces left-to-right direction for the name even when the surrounding layout is mirrored
        // for RTL.
        textView.setTextDirection(View.TEXT_DIRECTION_LTR);
        textView.setText(bindInfo.displayName);
        textView.setTextColor(Color.parseColor("#6d6d6d"));
        // Runs before any listener exists and while isSelect is still false, so it only sets the
        // idle one-pixel border.
        updateUI();
        addView(imageView,iconParam);
        addView(textView);
        setOnClickListener(view ->{
            // Taps on an already selected row do nothing and fire no callback, so onSelect is only
            // ever called with true.
            if(!isSelect){
                isSelect = true;
                updateUI();
                if(onSelectListener != null){
                    onSelectListener.onSelect(isSelect,bindInfo);
                }
            }
        });

    }

    public RelativeLayout.LayoutParams getRBParams() {
        return RBParams;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    /**
     * Does not notify the listener; the group uses this to clear other rows without triggering
     * callbacks back into itself.
     */
    public void setSelect(Boolean select) {
        isSelect = select;
        updateUI();
    }

    private void updateUI(){
        if(drawable != null){
            if(isSelect){
                drawable.setStroke(2, Color.parseColor("#fffe6917"));
            }else {
                drawable.setStroke(1, Color.parseColor("#40000000"));
            }
        }
    }

    public void setOnSelectListener(OnSelectListener  onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    interface OnSelectListener{
        /**
         * @param   isSelect 是否选择
         * @param   bindInfo 返回对应的数据
         */
        void onSelect(Boolean isSelect,FPUser.BindInfo bindInfo);
    }
}
