/*
 * Builds a horizontally scrolling row of login icons, with an arrow image that hints there is more
 * content and scrolls the row on tap. createView must run first: it stores the context, adds the
 * scroll view below a given anchor in the parent, and adds the arrow beside it. addThird then
 * appends one clickable icon, and after layout it shows the arrow if the row is wider than its
 * viewport. The scroll callback shows or hides the arrow based on the scroll position and layout
 * direction. Scrolls and arrow taps notify one optional OnThirdViewListener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ThirdView {
    HorizontalScrollView rootView;
    LinearLayout linerView;
    Context context;
    FunSizeAdapter funSizeAdapter;
    private ImageView imGo;
    /**
     * Used as the left and right margin of each icon, and as the edge threshold in the scroll
     * check.
     */
    private final int px25;
    private final int goViewWidth;

    private final int mTopMargin;

    /**
     * Defaults: arrow start margin realSize(550) and top margin realSize(18).
     */
    public ThirdView() {
        // 获取屏幕方向
        int orientation = FunSdk.getAppContext().getResources().getConfiguration().orientation;
        // 判断屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            // 竖屏
            this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        this.px25 = funSizeAdapter.realSize(25);
        this.goViewWidth = funSizeAdapter.realSize(550);
        this.mTopMargin = funSizeAdapter.realSize(18);
    }

    /**
     * goWidth and topMargin are design values; for example, (650, 50) gives realSize(650) and
     * realSize(50).
     */
    public ThirdView(int goWidth, int topMargin) {
        // 获取屏幕方向
        int orientation = FunSdk.getAppContext().getResources().getConfiguration().orientation;
        // 判断屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            // 竖屏
            this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        this.px25 = funSizeAdapter.realSize(25);

        this.goViewWidth = funSizeAdapter.realSize(goWidth);
        this.mTopMargin = funSizeAdapter.realSize(topMargin);
    }

    public void createView(Context context, ViewGroup contentView, int relateBelowId) {
        createView(context, contentView, relateBelowId, funSizeAdapter.realSize(100));
    }

    /**
     * Must be called before addThird, setVisibility or getId, which all use the views and context
     * set here.
     */
    public void createView(Context context, ViewGroup contentView, int relateBelowId, int margin) {
        this.context = context;
        RelativeLayout.LayoutParams rootViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(60));
        rootViewLp.addRule(RelativeLayout.BELOW, relateBelowId);
        rootViewLp.topMargin = mTopMargin;
        rootViewLp.setMarginStart(margin);
        rootViewLp.setMarginEnd(margin);
        rootViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        linerView = new LinearLayout(context);
        linerView.setOrientation(LinearLayout.HORIZONTAL);
        linerView.setGravity(Gravity.CENTER);
        rootView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                int layoutDirection = imGo.getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    // Example with viewport 500, strip 800 and px25 of 25: at l = 280, 780 > 775,
                    // so the arrow hides near the end.
                    boolean isScrollEnd = (rootView.getWidth() + l) > (linerView.getWidth() - px25);
                    imGo.setVisibility(isScrollEnd ? View.GONE : View.VISIBLE);
                } else {
                    // In right-to-left layout, the arrow shows once the scroll offset reaches px25
                    // and hides below it.
                    boolean isScrollEnd = l >= px25;
                    imGo.setVisibility(isScrollEnd ? View.VISIBLE : View.GONE);
                }
                // Fires on every scroll change, not only on user drags.
                if (onThirdViewListener != null) {
                    onThirdViewListener.onClick();
                }
            }
        };
        rootView.setHorizontalScrollBarEnabled(false);
        rootView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams constraintLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView.addView(linerView, constraintLayoutLp);

        contentView.addView(rootView, rootViewLp);

        imGo = new ImageView(context);
        imGo.setId(FunResUtil.generateViewId());
        int width = funSizeAdapter.realSize(36);
        RelativeLayout.LayoutParams imGoLp = new RelativeLayout.LayoutParams(width, width);
        imGoLp.addRule(RelativeLayout.ALIGN_TOP, rootView.getId());
        imGoLp.addRule(RelativeLayout.ALIGN_BOTTOM, rootView.getId());
        imGoLp.addRule(RelativeLayout.ALIGN_END, rootView.getId());
        // The arrow is aligned to the row's end, top and bottom, with its start margin set to
        // goViewWidth.
        imGoLp.setMarginStart(goViewWidth);
        contentView.addView(imGo, imGoLp);
        // 根据文字方向适配图片
        ImgLoader
                .load("android_asset://fp_res/fp__arrow_right.png")
                .asDrawable()
                .autoMirrored()
                .into(imGo);
        // Scrolls by the full strip width, negated in right-to-left layout, so one tap moves
        // toward the far end.
        imGo.setOnClickListener((View v) -> {
            int layoutDirection = rootView.getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                rootView.smoothScrollBy(linerView.getWidth(), 0);
            } else {
                rootView.smoothScrollBy(-linerView.getWidth(), 0);
            }
            if (onThirdViewListener != null) {
                onThirdViewListener.onClick();
            }
        });
        // Starts hidden; only the scroll check or addThird's post-layout check makes it visible.
        imGo.setVisibility(View.GONE);
    }

    /**
     * Wraps each icon in a 60 by 60 LinearLayout with px25 side margins; the wrapper is only
     * attached to the row when createView has already run.
     */
    public View addThird(String icon, int gravity, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(gravity);
        LinearLayout.LayoutParams rootViewLp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        rootViewLp.setMargins(px25, 0, px25, 0);
        if (linerView != null) {
            linerView.addView(layout, rootViewLp);
            // Posted so both widths are measured; this path can only show the arrow, never hide
            // it.
            rootView.post(() -> {
                boolean isScrollEnd = linerView.getWidth() > rootView.getWidth();
                if (isScrollEnd) {
                    imGo.setVisibility(View.VISIBLE);
                }
            });
        }
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        imageViewLp.setMargins(px25, 0, px25, 0);
        ImgLoader.load(icon)
                .into(imageView);
        layout.addView(imageView, imageViewLp);
        imageView.setOnClickListener(v -> {
            // Clicks that FPClickUtils.isFastClick(3000) rejects are logged and dropped before
            // reaching the listener.
            if (FPClickUtils.isFastClick(3000)) {
                FunLog.e("ThirdView fast click");
                return;
            }
            listener.onClick(v);
        });
        // The wrapper, not the image, is returned; the login view uses it as the guest-popup
        // anchor.
        return layout;
    }

    /**
     * @param value true 隐藏第三方登录按钮区域，false 显示
     */
    public void setVisibility(boolean value) {
        // Only the scroll view is toggled; the arrow keeps whatever visibility it had.
        if (value) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the scroll view's generated id, so siblings can be positioned relative to the row.
     */
    public int getId() {
        return rootView.getId();
    }

    private OnThirdViewListener onThirdViewListener;

    public void setOnThirdViewListener(OnThirdViewListener onThirdViewListener) {
        this.onThirdViewListener = onThirdViewListener;
    }

    public interface OnThirdViewListener {
        void onClick();
    }
}
