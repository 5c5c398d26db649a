/*
 * Builds the user-center screen in code: a toolbar, an orange tips banner, a user row with avatar,
 * name and switch-account button, and a scrolling list of action rows. The current user is read
 * from AccountManager when the view is built, and read again by refreshUI when a bind-success
 * event arrives while the view is attached. Each row's click is forwarded to the
 * OnUserCenterListener, which should be set through setUserCenterView before the user can tap.
 * Start-new-game first shows a SecConfirmationView, and only its confirm button calls startNewGame
 * with a session key. Whether the user is a guest decides the banner, the titles and whether the
 * reset-login row shows, in both init and refreshUI.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Passes itself as the type argument of FPCenterBaseView and listens for SDK events so it can
 * rebuild its user state after a bind.
 */
public class UserCenterView extends FPCenterBaseView<UserCenterView> implements FunEventHandler.FunEventListener {

    /**
     * Root vertical column holding, in order, the toolbar, tips banner, user row and scroll view.
     */
    private LinearLayout mLinearLayout;
    /**
     * Scales design units to pixels. It is taken from the base class in the constructor before
     * init runs, because init sizes every view through it.
     */
    FunSizeAdapter funSizeAdapter;
    /**
     * Stays null until setUserCenterView is called. Most click handlers check it and log instead
     * of calling.
     */
    private OnUserCenterListener mOnUserCenterListener;

    /**
     * These views are kept in fields because refreshUI changes their text or visibility after init
     * has built them.
     */
    private TextView mTipsView;
    private TextView mTvDisplayName;
    private TextView mTvAccountManager;
    private View vResetLogin;

    /**
     * Snapshot of the current user, which may be null. Click handlers read this field when tapped,
     * so they see whatever refreshUI stored last.
     */
    private FPUser user;
    /**
     * Id sent with BI events. It stays "0" when there is no user, or when a guest has no
     * fpxUserData.
     */
    private String fpUid = "0";

    public void setUserCenterView(OnUserCenterListener mListener) {
        this.mOnUserCenterListener = mListener;
    }

    /**
     * Order matters: the ids are set and funSizeAdapter is filled before init, because init uses
     * funSizeAdapter straight away.
     */
    public UserCenterView(Context context, String viewId) {
        super(context);
        setGroupAndViewId("fp-user-center", viewId);
        this.funSizeAdapter = getSizeAdapter();
        init(context);
    }

    /**
     * Registering on attach and unregistering on detach ties the event subscription to the time
     * the view is on screen, so a detached view gets no refresh.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        EventHandler.register(this, "EVENT_BIND_ACTION_SUCCESS");
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        EventHandler.unregister(this, "EVENT_BIND_ACTION_SUCCESS");
    }

    @Override
    public void onFunEventReceive(FunEventHandler.FunEvent event) {
        if ("EVENT_BIND_ACTION_SUCCESS".equals(event.tag()))
            refreshUI();
    }

    @Override
    public void initView(Context context) {

    }

    public void init(Context context) {
        // The background is light grey in landscape and black otherwise; the column added below
        // paints its own grey over it.
        int screenOri = context.getResources().getConfiguration().orientation;
        if (screenOri == Configuration.ORIENTATION_LANDSCAPE) {
            setBackgroundColor(Color.parseColor("#F4F4F4"));
        } else {
            setBackgroundColor(Color.BLACK);
        }
        user = AccountManager.getInstance().getFpUser();
        if (user != null) {
            // A non-guest uses the numeric fpUid, so fpUid 12345 becomes "12345". A guest uses
            // fpxUserData.accountId instead.
            if (user.loginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            } else if (user.fpxUserData != null) {
                fpUid = user.fpxUserData.accountId;
            }
        }
        // String.valueOf on a String reference gives the same text, or "null" if a guest's
        // accountId is null.
        BIUtils.userCenterLoadComplete(String.valueOf(fpUid));
        // Shared by the root column and the list column, so the gaps between rows show this grey.
        final int backgroundColor = Color.parseColor("#F4F4F4");
        final UserCenterToolbarView tV = new UserCenterToolbarView(context,
                funSizeAdapter,
                FunResUtil.getString("fp_account_uc__user_center"));
        // Toolbar close and back are passed on only when a listener is set; otherwise the tap does
        // nothing.
        tV.setOnClosedListener(v -> {
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.onToolbarClosed();
            }
        });
        tV.setOnBackListener(v -> {
            if (mOnUserCenterListener != null) {
                mOnUserCenterListener.onToolbarBacked();
            }
        });
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.addView(tV);
        mLinearLayout.setBackgroundColor(backgroundColor);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(layoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayout);

        // tips content
        mTipsView = new TextView(getContext());
        // A minimum height of 80 units keeps the banner tall even for one line of tips.
        mTipsView.setMinHeight(realSize(80));
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTipsView.setBackgroundColor(Color.parseColor("#FFFE6917"));
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                funSizeAdapter.realSizeF(26));
        mTipsView.setTextColor(Color.parseColor("#FFFFFFFF"));
        mLinearLayout.addView(mTipsView, tipsParams);
        mTipsView.setGravity(Gravity.CENTER_VERTICAL);

        int paddingHorizontal = realSize(36);
        int paddingVertical = realSize(12);
        mTipsView.setPaddingRelative(
                paddingHorizontal, paddingVertical,
                paddingHorizontal, paddingVertical);
        // LinkMovementMethod lets any clickable spans in the tips text respond to taps.
        mTipsView.setMovementMethod(LinkMovementMethod.getInstance());

        // The banner shows only for a guest. For any other user, or no user, it is GONE so it
        // takes no space.
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            String tips = FunResUtil.getString("fp_account_ui__login_guest_tips");
            mTipsView.setText(tips);
        } else {
            mTipsView.setVisibility(View.GONE);
        }

        //user info
        final RelativeLayout userInfoLayout = new RelativeLayout(getContext());
        // White band 120 units high, with 10-unit margins above and below that show the grey
        // behind it.
        RelativeLayout.LayoutParams userInfoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(120));
        userInfoLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        userInfoParams.topMargin = funSizeAdapter.realSize(10);
        userInfoParams.bottomMargin = funSizeAdapter.realSize(10);
        mLinearLayout.addView(userInfoLayout, userInfoParams);

        // avatar
        ImageView imageView = new ImageView(getContext());
        // Generated ids are needed because the display-name rules below refer to the avatar and
        // the switch button by id.
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams avatarUserParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(80),
                funSizeAdapter.realSize(80));
        avatarUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarUserParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        avatarUserParams.setMarginStart(funSizeAdapter.realSize(36));
        userInfoLayout.addView(imageView, avatarUserParams);
        // The app's own icon serves as the avatar. A bitmap is cropped to a circle; if no bitmap
        // is available, the plain icon drawable is used without rounding.
        Bitmap bitmap = AppUtils.getIconBitMap(getContext());
        Drawable dra;
        if (bitmap != null) {
            // Resources come from FunSdk.getActivity() rather than the view's context.
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
            dr.setCircular(true);
            imageView.setImageDrawable(dr);
        } else {
            dra = AppUtils.getIcon(getContext());
            imageView.setImageDrawable(dra);
        }

        //switch account
        TextView switchAccountView = new TextView(context);
        switchAccountView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams switchAccountParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                funSizeAdapter.realSize(60));
        // The switch button is vertically centred and pinned to the end edge, 18 units in.
        switchAccountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchAccountParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        switchAccountParams.setMarginEnd(funSizeAdapter.realSize(18));
        switchAccountView.setGravity(Gravity.CENTER);
        switchAccountView.setPaddingRelative(
                funSizeAdapter.realSize(18), 0,
                funSizeAdapter.realSize(18), 0);
        switchAccountView.setTextColor(Color.parseColor("#FFFE6917"));
        switchAccountView.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        switchAccountView.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__orange_btn"));
        // This handler calls the listener without a null check, unlike the other rows.
        switchAccountView.setOnClickListener(v -> mOnUserCenterListener.switchAccount());
        userInfoLayout.addView(switchAccountView, switchAccountParams);

        //userName
        mTvDisplayName = new TextView(context);
        mTvDisplayName.setId(FunResUtil.generateViewId());
        // Left-to-right text direction combined with view-start alignment keeps the name reading
        // LTR even when the layout is mirrored.
        mTvDisplayName.setTextDirection(TEXT_DIRECTION_LTR);
        mTvDisplayName.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mTvDisplayName.setTextColor(Color.parseColor("#FF14171A"));
        mTvDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                realSizeF(30));
        mTvDisplayName.setTypeface(Typeface.DEFAULT_BOLD);
        mTvDisplayName.setEllipsize(TextUtils.TruncateAt.END);

        // With START_OF the switch button and END_OF the avatar, MATCH_PARENT width fills only the
        // gap between them. Longer names are cut with an ellipsis at the end.
        RelativeLayout.LayoutParams displayNameP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(42));
        displayNameP.setMarginStart(realSize(7));
        displayNameP.setMarginEnd(realSize(7));
        displayNameP.addRule(RelativeLayout.CENTER_VERTICAL);
        displayNameP.addRule(RelativeLayout.START_OF, switchAccountView.getId());
        displayNameP.addRule(RelativeLayout.END_OF, imageView.getId());
        userInfoLayout.addView(mTvDisplayName, displayNameP);
        // A guest sees the guest label and other users see userDisplayName. With no user, the name
        // stays empty.
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            String guest = FunResUtil.getString("fp_account_uc__guest");
            mTvDisplayName.setText(guest);
        } else if (user != null) {
            mTvDisplayName.setText(user.userDisplayName);
        }

        // The scroll view wraps the action list with no scrollbar and no overscroll effect.
        // fillViewport false lets the list keep its own height instead of stretching to the
        // viewport.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scrollView.setFillViewport(false);
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mLinearLayout.addView(scrollView, lP);

        // Column of action rows. Each row added by addItemLine has a 1-unit top margin, so this
        // grey background shows as a thin gap.
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setBackgroundColor(backgroundColor);
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(item, topLayoutParams);

        //new_game
        RelativeLayout item_start_game = addItemLine(item,
                "android_asset://fp_res/fp__account_start_game.png",
                FunResUtil.getString("fp_account_ui__start_new_game"),
                (v) -> {
                    // Guest path: if fpxUserData is missing or isFormal is false, the bind prompt
                    // is shown; if isFormal is true, the can-switch prompt is shown. The session
                    // key passed on is null when fpxUserData is missing.
                    if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                        if (mOnUserCenterListener != null) {
                            boolean needBind = false;
                            if (user.fpxUserData != null) {
                                needBind = user.fpxUserData.isFormal;
                            }
                            SecConfirmationView mSecConfirmationView = new SecConfirmationView(context);
                            if (!needBind) {
                                mSecConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_bind"));
                            } else {
                                mSecConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_can_switch"));
                            }
                            secView(mSecConfirmationView, user.fpxUserData != null ? user.fpxUserData.sessionKey : null);
                        } else {
                            FunLog.e("mOnUserCenterListener is null");
                        }
                    } else {
                        try {
                            // Non-guest path always shows the can-switch prompt. If fpxUserData is
                            // null, reading sessionKey throws before secView runs, so nothing is
                            // shown and the exception is only logged.
                            SecConfirmationView mSecConfirmationView = new SecConfirmationView(context);
                            mSecConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_can_switch"));
                            secView(mSecConfirmationView, user.fpxUserData.sessionKey);
                        } catch (NullPointerException e) {
                            FunLog.w("FPUserCenterNewView is nullpoint=" + e);
                        }

                    }

                });

        // The row's visibility is set once from config here; refreshUI does not look at this flag
        // again.
        if (ConfigManager.getInstance().getConfig().showStartNewGame) {
            item_start_game.setVisibility(View.VISIBLE);
        } else {
            item_start_game.setVisibility(View.GONE);
        }
        //Account Manager
        String accountDisplayName = FunResUtil.getString("fp_account_uc__account_manage");
        // A guest sees the bind title on this row and others see the manage title; refreshUI
        // applies the same rule.
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            accountDisplayName = FunResUtil.getString("fp_account_uc__account_bind");
        }
        // findViewWithTag picks the title TextView that addItemLine tagged "title_view", so
        // refreshUI can retitle this row later.
        mTvAccountManager = (TextView)
                addItemLine(item,
                        "android_asset://fp_res/fp__account_manager.png",
                        accountDisplayName,
                        (v) -> {
                            // fpUid is read from the field when tapped, so the event carries the
                            // value refreshUI stored last.
                            BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_manage");
                            if (mOnUserCenterListener != null) {
                                mOnUserCenterListener.accountManager();
                            } else {
                                FunLog.e("accountManager mUserCenterListener is null");
                            }
                        }).findViewWithTag("title_view");

        // account delete
        RelativeLayout deleteLayout = addItemLine(item,
                "android_asset://fp_res/fp__account_delete.png",
                FunResUtil.getString("fp_account_uc__account_delete"),
                (v) -> {
                    BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_cancel");
                    if (mOnUserCenterListener != null) {
                        mOnUserCenterListener.accountDelete();
                    } else {
                        FunLog.e("accountDelete mUserCenterListener is null");
                    }
                });
        if (ConfigManager.getInstance().getConfig().showAccountDelete) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        // account privacy
        addItemLine(item,
                "android_asset://fp_res/fp__account_privacy.png",
                FunResUtil.getString("fp_account_uc__account_privacy"),
                (v) -> {
                    BIUtils.userCenterOnClick(String.valueOf(fpUid), "privacy_manage");
                    if (mOnUserCenterListener != null) {
                        mOnUserCenterListener.accountPrivacy();
                    } else {
                        FunLog.e("accountDelete mUserCenterListener is null");
                    }
                });

        // reset login
        vResetLogin = addItemLine(item,
                "android_asset://fp_res/fp__account_reset_login.png",
                FunResUtil.getString("fp_account_uc__reset_login"),
                (v) -> {
                    if (mOnUserCenterListener != null) {
                        mOnUserCenterListener.resetLogin();
                    } else {
                        FunLog.e("{0} >> UserCenterView::init > resetLogin, UserCenterListener is null", "ObteRexID");
                    }
                });
        // Visibility rule: a guest sees the row only when needValidate() is true; a non-guest only
        // when bindInfo is non-null and non-empty. With no user it is hidden.
        if (user != null && user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            if (AccountManager.getInstance().needValidate()) {
                vResetLogin.setVisibility(View.VISIBLE);
            } else {
                vResetLogin.setVisibility(View.GONE);
            }
        } else {
            if (user != null && user.bindInfo != null
                    && !user.bindInfo.isEmpty()) {
                vResetLogin.setVisibility(View.VISIBLE);
            } else {
                vResetLogin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-reads the user and reapplies the guest and non-guest rules to the fields. When the user
     * is null, nothing on screen changes. The tips banner only gets its text set or is hidden
     * here; it is never set back to VISIBLE.
     */
    public void refreshUI() {
        user = AccountManager.getInstance().getFpUser();
        if (user != null) {
            if (user.loginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            } else {
                // Precondition: for a guest, fpxUserData must be non-null here, because accountId
                // is read from it directly.
                fpUid = user.fpxUserData.accountId;
            }
            if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                String tips = FunResUtil.getString("fp_account_ui__login_guest_tips");
                mTipsView.setText(tips);
            } else {
                mTipsView.setVisibility(View.GONE);
            }
            if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                String guest = FunResUtil.getString("fp_account_uc__guest");
                mTvDisplayName.setText(guest);
            } else {
                mTvDisplayName.setText(user.userDisplayName);
            }
            String ui_uid = FunResUtil.getString("fp_account_uc__account_manage");
            if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                ui_uid = FunResUtil.getString("fp_account_uc__account_bind");
            }
            // mTvAccountManager is the title view found by tag in init, so only the text changes
            // and not the row.
            mTvAccountManager.setText(ui_uid);

            // Same reset-login rule as init. When the row is hidden, the early return skips
            // reloading its icons; since this is the last step, nothing else is skipped.
            if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                if (AccountManager.getInstance().needValidate()) {
                    vResetLogin.setVisibility(View.VISIBLE);
                } else {
                    vResetLogin.setVisibility(View.GONE);
                    return;
                }
                // reload the item's icons
                Object obj = vResetLogin.getTag();
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                }
            } else {
                if (user.bindInfo != null
                        && !user.bindInfo.isEmpty()) {
                    vResetLogin.setVisibility(View.VISIBLE);
                } else {
                    vResetLogin.setVisibility(View.GONE);
                    return;
                }
                Object obj = vResetLogin.getTag();
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                }
            }

        }

    }


    /**
     * Builds one white action row and adds it to the parent before filling it. The row holds an
     * icon at the start, a bold title after it, an arrow at the end and a 1-unit divider at the
     * bottom. It returns the row, whose tag reloads both images and whose title can be found by
     * the "title_view" tag.
     */
    private RelativeLayout addItemLine(LinearLayout parent,
                                       String icon,
                                       String title,
                                       OnClickListener onClickListener) {
        FunLog.d("UserCenterView::addViewLine > title: {0}", title);
        Context ct = getContext();

        RelativeLayout item = new RelativeLayout(ct);
        // Rows are 100 units high and sit 1 unit below the row before them.
        LinearLayout.LayoutParams itemLPs = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                realSize(100));
        item.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        itemLPs.setMargins(0, realSize(1), 0, 0);

        parent.addView(item, itemLPs);

        //imageview
        final ImageView imageView = new ImageView(ct);
        imageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                realSize(54),
                realSize(54));
        imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageViewParams.setMarginStart(realSize(36));
        item.addView(imageView, imageViewParams);
        // The icon comes from an android_asset path passed in by the caller.
        ImgLoader.load(icon).asBitmap().into(imageView);

        //titleview
        final TextView titleView = new TextView(ct);
        // This tag is how init finds the account row's title with findViewWithTag.
        titleView.setTag("title_view");
        titleView.setId(FunResUtil.generateViewId());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#FF14171A"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                realSizeF(30));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                realSize(42));
        titleViewParams.setMarginStart(realSize(7));
        // The second setMarginStart replaces the first, so the title starts 18 units after the
        // icon.
        titleViewParams.setMarginStart(realSize(18));
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleViewParams.addRule(RelativeLayout.END_OF, imageView.getId());
        item.addView(titleView, titleViewParams);

        //arrowImageview
        final ImageView arrowImageView = new ImageView(ct);
        arrowImageView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams arrowViewParams = new RelativeLayout.LayoutParams(
                realSize(25), realSize(25));
        arrowViewParams.setMarginEnd(realSize(36));
        arrowViewParams.bottomMargin = realSize(21);
        arrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        item.addView(arrowImageView, arrowViewParams);
        // The arrow is requested as auto-mirrored, in line with the end-aligned placement used for
        // the row.
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").asBitmap().autoMirrored().into(arrowImageView);

        addLine(item);
        item.setOnClickListener(onClickListener);
        // run by refreshUI to reload the icons
        item.setTag((Runnable) () -> {
            ImgLoader.load(icon).asBitmap().into(imageView);
            ImgLoader.load("android_asset://fp_res/fp__arrow.png").asDrawable().autoMirrored().into(arrowImageView);
        });
        return item;
    }

    private void addLine(RelativeLayout lin) {
        // Grey divider 1 unit high, pinned to the bottom of the row.
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                realSize(1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lin.addView(view, layoutParams);
    }

    /**
     * Wires the confirmation: cancel closes it, and next hands the given session key, which may be
     * null, to startNewGame. Next does not close the view itself. The view is then shown through
     * UIManager.
     */
    public void secView(SecConfirmationView viewContainer, String sessionKey) {
        viewContainer.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
            @Override
            public void onCancel() {
                viewContainer.closeCurrentView();
            }

            @Override
            public void onNext() {
                if (mOnUserCenterListener != null) {
                    mOnUserCenterListener.startNewGame(sessionKey);
                } else {
                    FunLog.e("secView mUserCenterListener is null");
                }
            }
        });

        UIManager.getInstance().showView(viewContainer);
    }


    /**
     * Callbacks for the screen's actions. Toolbar close and back come from OnToolbarExListener,
     * and each method here is called by exactly one row or button above.
     */
    public interface OnUserCenterListener extends OnToolbarExListener {
        void switchAccount();

        void startNewGame(String sessionKey);

        void accountManager();

        void accountDelete();

        void accountPrivacy();

        void resetLogin();
    }
}
