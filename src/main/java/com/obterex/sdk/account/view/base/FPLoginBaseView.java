/*
 * Base for login panels built on FunViewGroup: it sets RTL support and a design size based on
 * orientation, then gives subclasses builders for the centered card, the text inputs and a tip
 * popup that dismisses itself. A 60-second resend countdown drives a TextView and reports its
 * running and finished states through OnCountDownLister. Guest and third-party logins go through
 * the PrivacyView made by drawPrivacy: they go ahead only once the privacy agreement is set, and
 * otherwise a check dialog is shown and the login is retried on confirm. Detaching hides
 * keyboards, unregisters privacy events and cancels the countdown.
 */
package com.obterex.sdk.account.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.view.user_center.item.PrivacyView;
import com.obterex.sdk.img_loader.ImgLoader;

public abstract class FPLoginBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T>
{
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;
	/**
	 * Gates showGuestPop; while this is false the tip is never shown.
	 */
	public boolean isSlogan = false;
	/**
	 * Cached tip popup; it is set to null on dismissal, so the next showGuestPop builds a new one.
	 */
	PopupWindow guestPopupWindow;
	/**
	 * Set only by drawPrivacy; guestLogin, thirdLogin and updateStatusByRichauth use it without a
	 * null check, so drawPrivacy must run before them.
	 */
	public PrivacyView privacyView ;

	public FunSizeAdapter funSizeAdapter;
	private final InputMethodManager inputMethodManager;
	private CountDownTimer countDownTimer;
	public FPLoginBaseView(Context context)
	{
		super(context);
		setSupportLayoutRtl(true);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			super.setAxureSize(1332, 750);
		}else{
			super.setAxureSize(750, 1332);
		}
		// Captured once, after the design size is set, and used for the tip popup and privacy view
		// sizing.
		funSizeAdapter = getSizeAdapter();
	}
	public RelativeLayout createView(int width, int  height){
		RelativeLayout relativeLayoutBg = new RelativeLayout(getContext());
		relativeLayoutBg.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		addView(relativeLayoutBg);
		LinearLayout linearLayout = new LinearLayout(getContext());
		width = width > 0? getSizeAdapter().realSize(width) : width;
		height = height > 0? getSizeAdapter().realSize(height) : height;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(layoutParams);
		relativeLayoutBg.addView(linearLayout, layoutParams);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(FunSizeAdapter.obtain(1332, 750).realSize(30.0F));
		gd.setColor(Color.WHITE);
		// Unlike FPCenterBaseView, the card border here is a thin translucent dark line, 2 design
		// units wide.
		gd.setStroke(realSize(2.0F), Color.parseColor("#40000000"));
		linearLayout.setBackground(gd);
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		linearLayout.addView(relativeLayout);
		return relativeLayout;
	}
	public EditText createInput(Context context, int inputType, String hint){
		GradientDrawable bg_drawable = new GradientDrawable();
		bg_drawable.setShape(GradientDrawable.RECTANGLE);
		int color = Color.parseColor("#FFFFFFFF");
		bg_drawable.setColor(color);
		EditText editText = new EditText(context);
		editText.setId(FunResUtil.generateViewId());
		editText.setSingleLine();
		editText.setBackground(bg_drawable);
		int hintColor = Color.parseColor("#FF999999");
		editText.setHintTextColor(hintColor);
		// Relative padding of 30 units at the start and 50 at the end, on a fixed 1332x750 basis
		// whatever the orientation, with no vertical padding.
		editText.setPaddingRelative(FunSizeAdapter.obtain(1332, 750).realSize(30.0F), 0, FunSizeAdapter.obtain(1332, 750).realSize(50.0F), 0);//左上右下留白
		editText.setTextColor(Color.parseColor("#FF001111"));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		editText.setHint(hint);
		editText.setInputType(inputType);
		// Keeps the keyboard out of fullscreen extract mode and shows a Done action.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		return editText;
	}
	public interface OnCountDownLister{
		/**
		 * countDown is false with a null timer when a countdown starts, and true with the finished
		 * timer when it ends.
		 */
		void setCountDown(boolean countDown, CountDownTimer countDownTimer);
	}

	public void startCountDownTimer(OnCountDownLister onCountDownLister, TextView view){
		// Reports the running state (false, null) before the timer is started.
		onCountDownLister.setCountDown(false, null);
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long l) {
				// Milliseconds left become whole seconds, so 59400 ms shows as 59 followed by the
				// unit string.
				long time = l / 1000;
				if (view != null)refreshCountDownText(time + FunResUtil.getString("fp_account_ui__unit_second"), view);
			}
			@Override
			public void onFinish() {
				// Passes this finished timer back, then restores the send label;
				// refreshCountDownText ignores a null view.
				onCountDownLister.setCountDown(true, this);
				refreshCountDownText(FunResUtil.getString("fp_account_ui__send"), view);
			}
		}.start();
	}

	public void refreshCountDownText(String text, TextView view){
		if (view != null){
			// The style is chosen by comparing against the send string: that label gets an orange
			// underline through Html, and any other text is drawn in plain grey.
			if (text.equals(FunResUtil.getString("fp_account_ui__send"))){
				view.setTextColor(Color.parseColor("#FFFE6918"));
				view.setText(Html.fromHtml("<u>" + text + "</u>"));
			}else {
				view.setText(text);
				view.setTextColor(Color.parseColor("#FF999999"));
			}


		}
	}
	public abstract void initView(Context context);

	public void showGuestPop(View anchorView){
		if (!isSlogan)return;
		if (guestPopupWindow == null){
			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView textView = new TextView(getContext());
			textView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
			textView.setTextColor(Color.parseColor("#FFF2F2F2"));
			textView.setText(FunResUtil.getString("fp_account_ui__login_quick"));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

			textView.setPaddingRelative(funSizeAdapter.realSize(10.0F),funSizeAdapter.realSize(5.0F), funSizeAdapter.realSize(10.0F),funSizeAdapter.realSize(5.0F));
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(funSizeAdapter.realSize(8.0F));
			gd.setColor(Color.parseColor("#FF666666"));
			textView.setBackground(gd);


			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11.0F),funSizeAdapter.realSize(6.0F));
			imgParams.setMarginStart(funSizeAdapter.realSize(8.0F));
			imageView.setLayoutParams(imgParams);
			ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(imageView);

			layout.addView(textView);
			layout.addView(imageView);
			guestPopupWindow = new PopupWindow(layout, WRAP_CONTENT, WRAP_CONTENT);
			guestPopupWindow.setFocusable(false);
			guestPopupWindow.setClippingEnabled(true);
		}
		int marginStart;
		// In RTL the horizontal offset subtracts 200 units from half the anchor width instead of
		// 8; with a 400 px anchor and realSize(8.0F) of 10, LTR gives 200 - 10 = 190.
		if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
			marginStart = anchorView.getWidth() / 2 -  funSizeAdapter.realSize(200.0F);
		}else {
			marginStart = anchorView.getWidth() / 2 -  funSizeAdapter.realSize(8.0F);
		}
		// The negative y offset lifts the popup above the anchor's bottom edge by 50 + 50 - 8
		// design units, with each term scaled separately.
		int tipsHeight = (funSizeAdapter.realSize(50.0F) + funSizeAdapter.realSize(50.0F) - funSizeAdapter.realSize(8.0F));

		guestPopupWindow.showAsDropDown(anchorView, marginStart, -tipsHeight);
		// the tip hides itself after five seconds
		anchorView.postDelayed(()->{
			// Skips the work if the tip was already dismissed and cleared.
			if (guestPopupWindow != null){
				guestPopupWindow.dismiss();
				guestPopupWindow = null;
			}
		},5000);
	}

	public void dismissGuestPop(){
		if (guestPopupWindow != null){
			guestPopupWindow.dismiss();
			guestPopupWindow = null;
		}
	}

	protected PrivacyView drawPrivacy(FPConfig.Minor minor){
		privacyView = new PrivacyView(getContext(),minor, funSizeAdapter);
		// PrivacyView calls back into refreshNextOnClick, which subclasses may override; the
		// return null satisfies the callback's non-void return type.
		privacyView.setRefreshNextOnClick(()->{refreshNextOnClick(); return null;});
		return privacyView;
	}

	public void refreshNextOnClick(){}

	/**
	 * Returns null rather than false when no privacy view exists, so callers must handle three
	 * states.
	 */
	public Boolean isAdult(){
		if (privacyView == null){
			return null;
		}
		return privacyView.isAdult();
	}
	protected void unRegisterEvent(){
		if (privacyView != null){

			privacyView.unRegisterEvent();
		}
	}

	/**
	 * No-op by default; onClickEvent, guestLogin, thirdLogin and onDetached each call it first.
	 */
	protected void hideAllKeyBoard(){}

	public interface OnThirdBarLoginListener{
		void onLogin(ConstantInternal.LoginType loginType);
	}
	public OnThirdBarLoginListener mThirdBarLoginListener;
	public void setOnThirdBarLoginListener(OnThirdBarLoginListener listener){
		mThirdBarLoginListener = listener;
	}

	public void onClickEvent(View.OnClickListener listener, View v){
		hideAllKeyBoard();
		if (listener != null){
			listener.onClick(v);
		}
	}

	/**
	 * Syncs the checkbox and the build info's default agreement, then posts a tag event so
	 * listeners see the change.
	 */
	public void updateStatusByRichauth(boolean isRichAgree){
		privacyView.setAgreePrivacy(isRichAgree);
		ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isRichAgree;
		EventHandler.buildEvent().setTag("EVENT_CHECKBOX_STATUS_CHANGE").postByTag();
	}

	protected void guestLogin(Context context){
		hideAllKeyBoard();
		// The login goes out only when agreed; on confirm the method runs again, so the dialog
		// reappears until the agreement is set.
		if (privacyView.isAgreePrivacy()){
			if (mThirdBarLoginListener != null){
				mThirdBarLoginListener.onLogin(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
			}
		}else {
			privacyView.showCheckDialog(new OnDialogClickListener() {
				@Override
				public void onConfirm() {
					guestLogin(context);
				}
				@Override
				public void onCancel() {}
			});

		}
	}

	protected void thirdLogin(ConstantInternal.LoginType type){
		hideAllKeyBoard();
		// Same agreement gate as guestLogin, passing the chosen login type through.
		if (privacyView.isAgreePrivacy()){
			if (mThirdBarLoginListener != null){
				mThirdBarLoginListener.onLogin(type);
			}
		}else {
			privacyView.showCheckDialog(new OnDialogClickListener() {
				@Override
				public void onConfirm() {
					thirdLogin(type);
				}
				@Override
				public void onCancel() {}
			});

		}
	}

	public void hideKeyBoard(View v){
		try{
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch (Throwable e){}
	}

	@Override
	protected void onDetached() {
		super.onDetached();
		hideAllKeyBoard();
		unRegisterEvent();
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
