/*
 * Builds a full-size RelativeLayout with one centered logo image. A bitmap decoded from the path
 * stored under USER_CENTER_ICON_PATH takes priority. When no path is stored, or decoding throws or
 * yields null, the packaged asset logo is loaded instead, with a separate asset chosen for the CN
 * game area.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.upload.utils.ImageFactory;

public class SloganView {

    public View create(Context context, FunSizeAdapter funSizeAdapter){
        RelativeLayout   RLLayout = new RelativeLayout(context);
        RLLayout.setLayoutParams(new   ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the picture to fill the 580 by 106 box regardless of its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageLayoutParams = new  RelativeLayout.LayoutParams(funSizeAdapter.realSize(580.0F),
                funSizeAdapter.realSize(106.0F));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The default asset serves every game area except CN.
        String path = "android_asset://fp_res/fp__logo_default.png";
        if(ConfigManager.getInstance().getBuildInfo().gameArea  == FPAccountAreaEnum.CN) {
            //cn
            path = "android_asset://fp_res/fp__logo_default_cn.png";
        }
        String iconPath = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, "");
        Bitmap bitmap = null;
        // An empty stored path skips decoding and leaves bitmap null, which sends control to the
        // asset fallback below. A decoding exception is logged and ends in the same fallback.
        if (!TextUtils.isEmpty(iconPath)) {
            try{
                bitmap = ImageFactory.getSmallBitmap(iconPath, 536, 170);
            }catch (Exception e){
                FunLog.w("ToolbarViewNew==" + e);
            }
        }
        FunLog.w("ToolbarViewNew==" + iconPath);
        FunLog.w("ToolbarViewNew==" + path);
        if (null != bitmap){
            imageView.setImageBitmap(bitmap);
        }else {
            ImgLoader.load(path).into(imageView);
        }
        RLLayout.addView(imageView, imageLayoutParams);
        return RLLayout;
    }
}
