/*
 * Shows the most recent saved login as a selectable card, with a button to enter the game and a
 * link to use another account. The histories list is held by reference and edited in place on
 * delete, and index 0 is treated as the default entry. llCell always holds at most one cell, whose
 * tag is the chosen LoginHistory. Tapping that cell's corner icon either opens a dropdown
 * PopupWindow listing every history, or asks for delete confirmation when only one entry exists.
 * The popupWindow field is the single open or closed flag, and both dismissPW and the dismiss
 * listener reset it to null. All outcomes are reported through OnHistoryListener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

/**
 * The generic parameter is this class itself, following the pattern of the base view.
 */
public class HistoryLoginView extends FPLoginBaseView<HistoryLoginView> {
    /**
     * The same list object the caller passed in; deleteAccount removes entries from it directly.
     */
    private final List<LoginHistory> histories;
    /**
     * Non-null only while the dropdown is showing; the icon handler uses this to decide whether to
     * open or close it.
     */
    private PopupWindow popupWindow;
    /**
     * Container for the single selected cell. The enter-game button and the dismiss listener both
     * read its first child.
     */
    private LinearLayout llCell;
    private ToolbarViewNew toolBar;
    private HistoryLoginView.OnHistoryListener mHistoryListener;


    public HistoryLoginView(Context context, List<LoginHistory> histories, String style) {
        super(context);
        this.histories = histories;

        setGroupAndViewId("fp-user-center", style);
        init(context);
    }

    /**
     * Intentionally left empty; the layout is built by init, which the constructor calls after the
     * view id is set.
     */
    @Override
    public void initView(Context context) {

    }

    /**
     * Expects histories to be non-empty, since histories.get(0) below throws on an empty list.
     * Layout order matters because each RelativeLayout rule refers to the generated id of the view
     * above it: toolbar, then the scroll area, then the button, then the link.
     */
    public void init(Context context) {
        RelativeLayout layout = createView(650, LayoutParams.WRAP_CONTENT);
        toolBar = new ToolbarViewNew(context, funSizeAdapter, false);
        toolBar.setId(FunResUtil.generateViewId());
        // Closing from the toolbar is only forwarded; this view does not hide itself.
        toolBar.setOnClosedListener(v -> {
            if (mHistoryListener != null) mHistoryListener.onToolbarClosed();
        });
        layout.addView(toolBar);

        int inset = funSizeAdapter.realSize(60);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rlView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlView.setMargins(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), funSizeAdapter.realSize(25));
        rlView.addRule(RelativeLayout.BELOW, toolBar.getId());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        scrollView.setBackground(drawable);

        llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llCell.setLayoutParams(lParams);

        scrollView.addView(llCell);
        // The scroll area holds llCell so the card keeps the rounded, bordered background defined
        // above.
        layout.addView(scrollView, rlView);

        //list first
        llCell.addView(createCell(histories.get(0), false, histories.size() == 1));

        // The button is 80 design units tall and inset 60 units on each side, placed below the
        // scroll area.
        ButtonView btnEnterGame = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        btnEnterGame.setId(FunResUtil.generateViewId());
        btnEnterGame.setTextColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        lp.addRule(RelativeLayout.BELOW, scrollView.getId());
        lp.setMargins(inset, funSizeAdapter.realSize(15), inset, 0);
        layout.addView(btnEnterGame, lp);

        btnEnterGame.setOnClickListener(v -> {
            // Taps that the click helper reports as too fast within a 2000 ms window are logged
            // and dropped. This keeps a repeated press from starting the login twice.
            if (FPClickUtils.isFastClick(2000)) {
                FunLog.e("HistoryLoginView fast click");
                return;
            }

            if (mHistoryListener != null) {
                // The login to use is whatever cell currently sits in llCell. Its tag is set in
                // createCell, and the instanceof check skips any child without a LoginHistory tag.
                View view = llCell.getChildAt(0);
                if (view != null && view.getTag() instanceof LoginHistory) {
                    LoginHistory historyView = (LoginHistory) view.getTag();
                    mHistoryListener.onSelectLogin(historyView);
                }
            }
        });

        TextView tvOtherLogin = new TextView(getContext());
        tvOtherLogin.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rlTvOtherLogin = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvOtherLogin.setGravity(Gravity.CENTER);
        tvOtherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        tvOtherLogin.setTextColor(Color.parseColor("#FFFE6918"));
        rlTvOtherLogin.setMargins(funSizeAdapter.realSize(184), funSizeAdapter.realSize(28), 0, funSizeAdapter.realSize(27));
        rlTvOtherLogin.addRule(RelativeLayout.BELOW, btnEnterGame.getId());
        rlTvOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvOtherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        tvOtherLogin.getPaint().setAntiAlias(true);
        layout.addView(tvOtherLogin, rlTvOtherLogin);

        // Any open dropdown is closed before switching to a new account, so it does not stay
        // anchored to a view that is going away.
        tvOtherLogin.setOnClickListener(v -> {
            dismissPW();
            if (mHistoryListener != null) {
                mHistoryListener.onNewAccount();
            }
        });
    }

    /**
     * Builds one history row. isLast gives the row a bottom divider instead of a border stroke,
     * which is how popup rows look. isSingle picks the close icon and makes the icon act as
     * delete; when it is false, the icon is a down arrow that toggles the dropdown. For example,
     * the main cell with three histories is built with isLast false and isSingle false, while each
     * popup row is built with true and true.
     */
    private View createCell(final LoginHistory data, boolean isLast, boolean isSingle) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));

        RelativeLayout cell = new RelativeLayout(getContext());
        // The tag carries the data item. The enter-game button reads it back from llCell, and the
        // click handlers capture data directly.
        cell.setTag(data);

        if (isLast) {
            View lineView = new View(getContext());
            lineView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            rl.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cell.addView(lineView, rl);
        } else {
            drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        }
        drawable.setColor(Color.parseColor("#FFFFFFFF"));

        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(125));
        cParams.setMargins(funSizeAdapter.realSize(1), funSizeAdapter.realSize(1), funSizeAdapter.realSize(1), funSizeAdapter.realSize(1));
        cell.setLayoutParams(cParams);
        cell.setBackground(drawable);

        ImageView imageView = new ImageView(getContext());
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rlImg = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(62), funSizeAdapter.realSize(62));
        rlImg.addRule(RelativeLayout.CENTER_VERTICAL);
        rlImg.setMarginStart(funSizeAdapter.realSize(38));
        cell.addView(imageView, rlImg);
        ImgLoader.load(data.type.icon).into(imageView);

        TextView tvName = new TextView(getContext());
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextColor(Color.parseColor("#FF001111"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        tvName.setText(data.name);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // The name is forced to left-to-right even in RTL layouts. It stays on one line and is cut
        // at the end with an ellipsis past 300 design units.
        tvName.setTextDirection(View.TEXT_DIRECTION_LTR);
        tvName.setSingleLine();
        tvName.setMaxWidth(funSizeAdapter.realSize(300));

        RelativeLayout.LayoutParams rlTvName = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTvName.addRule(RelativeLayout.END_OF, imageView.getId());
        rlTvName.setMarginStart(funSizeAdapter.realSize(25));
        rlTvName.topMargin = funSizeAdapter.realSize(15);
        cell.addView(tvName, rlTvName);

        ImageView imageView1 = new ImageView(getContext());
        RelativeLayout.LayoutParams rlType = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(22), funSizeAdapter.realSize(20));
        imageView1.setId(FunResUtil.generateViewId());
        rlType.topMargin = funSizeAdapter.realSize(20);
        rlType.addRule(RelativeLayout.BELOW, tvName.getId());
        rlType.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        cell.addView(imageView1, rlType);
        ImgLoader.load("android_asset://fp_res/fp__history_icon.png").asDrawable().into(imageView1);

        TextView tvTime = new TextView(getContext());
        tvTime.setTextColor(Color.parseColor("#FF999999"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        tvTime.setText(data.formatTime());

        RelativeLayout.LayoutParams rlTvTime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlTvTime.addRule(RelativeLayout.BELOW, tvName.getId());
        rlTvTime.addRule(RelativeLayout.END_OF, imageView1.getId());
        rlTvTime.topMargin = funSizeAdapter.realSize(12);
        rlTvTime.setMarginStart(funSizeAdapter.realSize(10));
        cell.addView(tvTime, rlTvTime);

        RelativeLayout iconLayout = new RelativeLayout(getContext());
        // This tag lets the dropdown's dismiss listener find the icon container again and swap its
        // image.
        iconLayout.setTag("delete_or_arrow");
        RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(51), funSizeAdapter.realSize(51));
        rlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        rlLayout.setMarginEnd(funSizeAdapter.realSize(50));
        ImageView imageView2 = new ImageView(getContext());
        RelativeLayout.LayoutParams rlLeft = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        iconLayout.addView(imageView2, rlLeft);
        ImgLoader.load((isSingle ? "android_asset://fp_res/fp__close.png" : "android_asset://fp_res/fp__down_new.png")).into(imageView2);
        cell.addView(iconLayout, rlLayout);

        iconLayout.setOnClickListener(v -> {
            if (isSingle) {
                // Deletion is confirmed in a separate view. The popup is closed before that view
                // is shown, and again when the user confirms.
                SecConfirmationView confirmView = new SecConfirmationView(FunSdk.getActivity());
                confirmView.setNextView(FunResUtil.getString("fp_account_ui__delete_confirm"));
                confirmView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                    @Override
                    public void onNext() {
                        dismissPW();
                        if (mHistoryListener != null) {
                            // The listener is told about the removed account's id before the local
                            // list and llCell are rebuilt.
                            mHistoryListener.deleteAccount(data.fpUid);
                        }
                        deleteAccount(data);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                dismissPW();
                UIManager.getInstance().showView(confirmView);
            } else {
                // Open and close use the popupWindow field as the toggle. The arrow flips to the
                // up image only when the dropdown opens; the dismiss listener restores it.
                if (popupWindow == null) {
                    ImgLoader.load("android_asset://fp_res/fp__up_new.png").into(imageView2);
                    showLoginListPop();
                } else {
                    dismissPW();
                }
            }
        });

        cell.setOnClickListener(v -> {
            if (FPClickUtils.isFastClick()) {
                return;
            }
            dismissPW();
            // Choosing a row closes the dropdown and makes that entry the only cell in llCell. The
            // cell is rebuilt with isSingle true, so its corner icon then acts as delete. With a
            // single history, nothing is rebuilt.
            if (histories.size() != 1) {
                llCell.removeAllViews();
                llCell.addView(createCell(data, false, true));
            }
        });

        // Adds a press animation that shrinks the cell to 95 percent over 200 ms.
        addClickScale(cell, 0.95f, 200);
        return cell;
    }

    /**
     * After removing the entry, index 0 becomes the new selection. The dropdown reopens only if
     * more than one entry remains. For example, going from 3 entries to 2 leaves a cell with the
     * down arrow and an open list, while going from 2 to 1 leaves a single cell with the close
     * icon and no list. Any failure is logged rather than thrown.
     */
    private void deleteAccount(LoginHistory fpInfo) {
        try {
            histories.remove(fpInfo);
            llCell.removeAllViews();

            if (!histories.isEmpty()) {
                llCell.addView(createCell(histories.get(0), false, histories.size() == 1));
            }

            if (histories.size() > 1) {
                showLoginListPop();
            }
        } catch (Throwable e) {
            FunLog.e("HistoryLoginView::deleteAccount > delete account fail", e);
        }
    }

    /**
     * Nulling the field after dismiss keeps the toggle in createCell consistent even if the
     * dismiss listener has not run yet.
     */
    private void dismissPW() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void showLoginListPop() {
        View view = getLoginListView();
        // The width is in design units, the height wraps the content, and it is anchored below
        // llCell, so the list drops under the selected entry.
        popupWindow = new PopupWindow(view, funSizeAdapter.realSize(560), LayoutParams.WRAP_CONTENT);

        // Being focusable lets a touch outside the popup dismiss it, which then runs the listener
        // below.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(llCell);
        popupWindow.setOnDismissListener(() -> {
            popupWindow = null;
            // The icon is restored only when llCell holds exactly one cell. It is chosen from the
            // current list size: the close image for one entry and the down arrow for more.
            if (llCell != null && llCell.getChildCount() == 1) {
                RelativeLayout layout = llCell.findViewWithTag("delete_or_arrow");
                if (layout != null && layout.getChildCount() == 1) {
                    View v = layout.getChildAt(0);
                    ImgLoader.load((histories.size() == 1 ? "android_asset://fp_res/fp__close.png" : "android_asset://fp_res/fp__down_new.png")).into(v);
                }
            }
        });
    }

    /**
     * Builds the dropdown body. This is a 350 design-unit scroll area with one row per history,
     * followed by a divider and another "other login" link. Rows are created with isLast and
     * isSingle both true, so each shows a divider and a delete icon.
     */
    private View getLoginListView() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rlScroll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(350));
        rlScroll.setMargins(funSizeAdapter.realSize(1), 0, funSizeAdapter.realSize(1), funSizeAdapter.realSize(1));
        ll.addView(scrollView, rlScroll);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setStroke(funSizeAdapter.realSize(1), Color.parseColor("#FFF2F2F2"));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        ll.setBackground(drawable);

        LinearLayout llTemp = new LinearLayout(getContext());
        llTemp.setId(FunResUtil.generateViewId());
        llTemp.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(llTemp);

        // Every history appears in the dropdown, including the one already shown in llCell.
        for (LoginHistory history : histories) {
            FunLog.d("HistoryLoginView::getLoginListView > {0}", history);
            llTemp.addView(createCell(history, true, true));
        }

        View lineView = new View(getContext());
        lineView.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams rl1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        ll.addView(lineView, rl1);

        TextView tvOtherLogin = new TextView(getContext());
        tvOtherLogin.setId(FunResUtil.generateViewId());
        tvOtherLogin.setGravity(Gravity.CENTER);
        tvOtherLogin.setPadding(0, funSizeAdapter.realSize(15), 0, 0);
        tvOtherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        tvOtherLogin.setTextColor(Color.parseColor("#FFFE6918"));
        tvOtherLogin.setText(FunResUtil.getString("fp_account_ui__other_login"));
        tvOtherLogin.getPaint().setAntiAlias(true);

        RelativeLayout.LayoutParams rlOtherLogin = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        ll.addView(tvOtherLogin, rlOtherLogin);

        tvOtherLogin.setOnClickListener(v -> {
            dismissPW();
            if (mHistoryListener != null) mHistoryListener.onNewAccount();
        });

        return ll;
    }

    private void addClickScale(final View view, final float scaleParent, final long duration) {
        if (view == null) return;

        // Returning false leaves the touch event unconsumed, so the cell's click listener still
        // fires after the scale animation starts. UP and CANCEL both restore full size, so an
        // interrupted press does not leave the view shrunk.
        view.setOnTouchListener((touchView, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.animate().scaleX(scaleParent).scaleY(scaleParent).setDuration(duration).start();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
                    break;
                }
            }
            return false;
        });
    }

    /**
     * May be set at any time after construction. Every callback site checks for null, so events
     * before this call are silently ignored.
     */
    public void setHistoryListener(OnHistoryListener mHistoryListener) {
        this.mHistoryListener = mHistoryListener;
    }

    /**
     * Adds selection, new-account and delete callbacks to the toolbar close callback.
     * deleteAccount receives the account's fpUid.
     */
    public interface OnHistoryListener extends OnToolbarListener {
        void onSelectLogin(LoginHistory fpInfo);

        void onNewAccount();

        void deleteAccount(long uid);
    }
}
