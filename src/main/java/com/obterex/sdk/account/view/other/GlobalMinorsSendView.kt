/*
 * Runs a two-panel email step: the user enters an address, the model is asked to send to it, and
 * on success a confirm panel shows the address. Both panels are built on first use, kept on
 * contentView, and switched by visibility, so typed text and a running countdown survive moving
 * back and forth. The send panel's view tag holds a Runnable that starts a 60-second countdown,
 * and the confirm panel's tag holds a callback that rewrites its title. showConfirm runs both.
 * Code 110011 from the model opens a captcha whose completion retries the same send.
 */
package com.obterex.sdk.account.view.other

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.utils.FunResUtil
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.impl.SMCaptchaManager
import com.obterex.sdk.account.impl.SpecialErrorCodeManager
import com.obterex.sdk.account.utils.AccountLangUtil
import com.obterex.sdk.account.utils.DensityUtils
import com.obterex.sdk.account.utils.FPToast
import com.obterex.sdk.account.view.FPLoadingView
import com.obterex.sdk.account.view.base.FPLoginBaseView
import com.obterex.sdk.account.view.widget.ToolbarView
import com.obterex.sdk.account.viewmodel.other.FPGlobalMinorsModel
import com.obterex.sdk.platforms.obterex_account.R
import org.json.JSONObject

class GlobalMinorsSendView(context: Context, private val model: FPGlobalMinorsModel) :
    FPLoginBaseView<GlobalMinorsSendView>(context) {
    /**
     * Send panel (text, email input, button, countdown label). It stays null until the first
     * showSendCode call and is then reused.
     */
    private var layout: RelativeLayout? = null
    /**
     * Confirm panel. It stays null until the first successful send. While it is VISIBLE, the
     * toolbar back action returns to the send panel instead of closing this view.
     */
    private var layout2: RelativeLayout? = null
    /**
     * Passed as-is to model.sendEmail on every send, including captcha retries. It stays null
     * unless setData was called beforehand.
     */
    private var jsonObject: JSONObject? = null
    /**
     * Called with true when the confirm button is pressed. If it was never set, the press does
     * nothing.
     */
    private var confirmCallback: ICommonCallback<Boolean>? = null
    companion object {
        const val PAGE_ID = "fp_user_center_global_minors_send"
    }

    init {
        this.setGroupAndViewId("fp-user-center", PAGE_ID)
        initView(context)
    }

    override fun initView(context: Context) {
        val contentView = createView(650, 670)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val toolbarView = ToolbarView(
            context, AccountLangUtil.getString("eu_send_title"), funSizeAdapter, true
        )
        toolbarView.id = FunResUtil.generateViewId()
        // Close tears down every view known to SpecialErrorCodeManager and clears its cache, not
        // just this page.
        toolbarView.setOnClosedListener { v: View? ->
            SpecialErrorCodeManager.getInstance().closeAllView()
            SpecialErrorCodeManager.getInstance().clearViewCache()
        }
        // Back is two-level. From the confirm panel it goes to the send panel, because
        // showSendCode hides layout2. From the send panel it closes this view.
        toolbarView.setOnBackListener { v: View? ->
            if (layout2 != null && layout2!!.visibility == VISIBLE) {
                showSendCode(contentView!!)
            } else {
                closeCurrentView()
            }
        }
        contentView!!.addView(toolbarView)
        showSendCode(contentView)
    }

    private fun showSendCode(contentView: RelativeLayout) {
        // The panel is built only once. Later calls skip straight to the visibility toggle at the
        // end.
        if (layout == null) {
            layout = RelativeLayout(context)
            val textView = LayoutInflater.from(context)
                .inflate(R.layout.fp__account_textview, this, false) as TextView
            textView.id = FunResUtil.generateViewId()
            textView.text = AccountLangUtil.getString("eu_send_content")
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30f))
            textView.setTextColor(Color.parseColor("#FF303030"))
            textView.isVerticalScrollBarEnabled = true
            textView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            textView.movementMethod = ScrollingMovementMethod()
            textView.isScrollbarFadingEnabled = false
            textView.isSelected = true
            textView.isFocusable = true
            textView.isFocusableInTouchMode = true
            textView.requestFocus()
            textView.requestFocusFromTouch()
            // verticalScrollbarThumbDrawable exists only from API 29, so older devices keep the
            // default thumb.
            if (Build.VERSION.SDK_INT >= 29) {
                textView.verticalScrollbarThumbDrawable = ColorDrawable(Color.GRAY)
            }
            // The height is fixed at a scaled 280, so longer localized text scrolls inside the box
            // through ScrollingMovementMethod instead of pushing the input down.
            var layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(280f))
            val margins = realSize(60f)
            layoutParams.setMargins(margins, 0, margins, 0)
            textView.layoutParams = layoutParams
            layout?.addView(textView)

            val input = EditText(context)
            input.id = FunResUtil.generateViewId()
            input.isSingleLine = true
            input.gravity = Gravity.CENTER_VERTICAL or Gravity.START
            // These options are overwritten by the later imeOptions assignment before the view is
            // shown.
            input.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30f))
            input.setTextColor(Color.parseColor("#FF001111"))
            input.setPaddingRelative(
                realSize(14f),
                input.paddingTop,
                input.paddingEnd,
                input.paddingBottom
            )
            val inputBg = GradientDrawable()
            inputBg.shape = GradientDrawable.RECTANGLE
            inputBg.cornerRadius = realSizeF(20f)
            inputBg.setStroke(realSize(1f), Color.parseColor("#FFC7C7C7"))
            inputBg.setColor(Color.parseColor("#FFFFFFFF"))
            input.background = inputBg
            layoutParams =
                RelativeLayout.LayoutParams(realSize(520f), realSize(80f))
            layoutParams.addRule(RelativeLayout.BELOW, textView.id)
            layoutParams.topMargin = realSize(51f)
            layoutParams.marginStart = realSize(60f)
            layoutParams.marginEnd = realSize(60f)
            input.layoutParams = layoutParams
            // This replaces the DONE action and the no-fullscreen flag set above. GO is the action
            // the editor listener below reacts to.
            input.imeOptions = EditorInfo.IME_ACTION_GO

            // The hint is fitted to the input's scaled 520 width minus 20 px, so a long
            // translation is adjusted to fit on the single line.
            input.hint = DensityUtils.autoFitText(
                input,
                AccountLangUtil.getString("eu_send_hint"),
                input.layoutParams.width.toFloat() - 20
            )
            input.setHintTextColor(Color.parseColor("#FF999999"))
            layout?.addView(input)

            val sendButton = TextView(context)
            sendButton.text = AccountLangUtil.getString("fp_account_ui__get_code")
            sendButton.id = FunResUtil.generateViewId()
            sendButton.gravity = Gravity.CENTER
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32f))
            sendButton.setTextColor(Color.parseColor("#FFFFFFFF"))
            val sendBg = GradientDrawable()
            sendBg.shape = GradientDrawable.RECTANGLE
            sendBg.cornerRadius = realSizeF(20f)
            sendBg.setColor(Color.parseColor("#FFFE6917"))
            sendButton.background = sendBg
            // The only validation is that the text contains "@". For example, "a@" is sent, while
            // "abc" shows the format-error toast and nothing is sent.
            sendButton.setOnClickListener { v: View? ->
                if (input.text != null && input.text.contains("@")) {
                    val inputString = input.text.toString()
                    // The keyboard is hidden before the request, so the loading view and the next
                    // panel are not covered by it.
                    hideKeyBoard(input)
                    sendEmail(inputString, contentView)
                } else {
                    FPToast.show(AccountLangUtil.getString("email_format_error"), false)
                }
            }

            layoutParams =
                RelativeLayout.LayoutParams(realSize(520f), realSize(80f))
            layoutParams.addRule(RelativeLayout.BELOW, input.id)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.topMargin = realSize(20f)
            sendButton.layoutParams = layoutParams
            layout?.addView(sendButton)
            // The GO key acts as a button press only while the button is VISIBLE. During the
            // countdown the button is INVISIBLE, so the key returns false and sends nothing.
            input.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (EditorInfo.IME_ACTION_GO == actionId) {
                    if (sendButton.visibility == VISIBLE) {
                        sendButton.performClick()
                        return@setOnEditorActionListener true
                    }
                }
                false
            }

            // This label is anchored below the input, like the button, and holds the countdown
            // text while the button is hidden.
            val timeTV = TextView(context)
            timeTV.id = FunResUtil.generateViewId()
            timeTV.gravity = Gravity.CENTER
            timeTV.setBackgroundColor(Color.TRANSPARENT)
            timeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32f))
            timeTV.setTextColor(Color.parseColor("#FFFE6917"))
            layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            layoutParams.addRule(RelativeLayout.BELOW, input.id)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.topMargin = realSize(36f)
            timeTV.layoutParams = layoutParams
            layout?.addView(timeTV)
            // Started when the confirm page is shown: locks the send button for a 60 s countdown
            layout?.tag = Runnable {
                sendButton.isEnabled = false
                sendButton.isClickable = false
                // 60 000 ms total with a tick every 1000 ms. The label shows whole seconds
                // truncated. For example, 59 400 ms left shows "59" followed by the localized
                // second unit.
                object : CountDownTimer(60 * 1000L, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        sendButton.visibility = INVISIBLE
                        val time =
                            (millisUntilFinished / 1000).toString() + AccountLangUtil.getString("fp_account_ui__unit_second")
                        timeTV.text = time
                    }

                    /**
                     * When the timer ends, the label is cleared and the button is shown and
                     * re-enabled, so another send becomes possible.
                     */
                    override fun onFinish() {
                        sendButton.visibility = VISIBLE
                        timeTV.text = ""
                        sendButton.isEnabled = true
                        sendButton.isClickable = true
                    }
                }.start()
            }
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.topMargin = realSize(106f)
            contentView.addView(layout, layoutParams)
        }
        // This runs on every call, including back from the confirm panel. It makes the send panel
        // the only visible one.
        layout?.visibility = VISIBLE
        if (layout2 != null) {
            layout2!!.visibility = GONE
        }
    }

    private fun showConfirm(email: String, contentView: RelativeLayout) {
        // The confirm panel is built once. Its title is refreshed on every call through the
        // callback stored in its tag.
        if (layout2 == null) {
            layout2 = RelativeLayout(context)
            val titleTV = TextView(context)
            titleTV.id = FunResUtil.generateViewId()
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30f))
            titleTV.setTextColor(Color.parseColor("#FF303030"))
            // ANY_RTL direction lets titles containing right-to-left text lay out right to left,
            // while the text stays start-aligned.
            titleTV.textDirection = View.TEXT_DIRECTION_ANY_RTL
            titleTV.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            var layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            val margins = realSize(60f)
            layoutParams.setMargins(margins, realSize(111f), margins, 0)
            titleTV.layoutParams = layoutParams
            layout2?.addView(titleTV)

            val sendButton = TextView(context)
            sendButton.text = AccountLangUtil.getString("eu_send_confirm")
            sendButton.id = FunResUtil.generateViewId()
            sendButton.gravity = Gravity.CENTER
            sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32f))
            sendButton.setTextColor(Color.parseColor("#FFFFFFFF"))
            val sendBg = GradientDrawable()
            sendBg.shape = GradientDrawable.RECTANGLE
            sendBg.cornerRadius = realSizeF(20f)
            sendBg.setColor(Color.parseColor("#FFFE6917"))
            sendButton.background = sendBg
            // The button only forwards true to confirmCallback. What happens next is decided by
            // whoever set that callback.
            sendButton.setOnClickListener { v: View? ->
                if (confirmCallback != null) {
                    confirmCallback!!.callback(true)
                }
            }

            layoutParams =
                RelativeLayout.LayoutParams(realSize(520f), realSize(80f))
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.bottomMargin = realSize(30f)
            sendButton.layoutParams = layoutParams
            layout2?.addView(sendButton)

            contentView.addView(
                layout2,
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // The callback captures titleTV and renders the localized sentence with the current
            // address highlighted.
            layout2?.tag = ICommonCallback { email: String? ->
                val string = AccountLangUtil.getString("eu_send_confirm_content")
                titleTV.text = formatEmail(string, email!!)
            }
        }
        // Order on success: hide the send panel, show the confirm panel, start the countdown on
        // the hidden send button, then set the title text.
        layout?.visibility = GONE
        layout2?.visibility = VISIBLE
        val runnable = layout?.tag
        if (runnable is Runnable) {
            runnable.run()
        }
        val cb = layout2?.tag
        if (cb is ICommonCallback<*>) {
            // The cast is unchecked. The tag is only ever set to a callback that takes a String
            // email.
            val callback = cb as ICommonCallback<String>
            callback.callback(email)
        }
    }

    private fun formatEmail(format: String, email: String): CharSequence {
        val indexOf = format.indexOf("%1\$s")
        // An empty email with a placeholder after position 0 returns plain text with the
        // placeholder removed and no span.
        if (TextUtils.isEmpty(email) && indexOf > 0) {
            return String.format(format, "")
        }
        try {
            val string = String.format(format, email)
            val s: Spannable = SpannableString(string)
            val color = Color.parseColor("#FF797979")
            val colorSpan = ForegroundColorSpan(color)
            s.setSpan(colorSpan, indexOf, indexOf + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return s
        } catch (e: Throwable) {
            return String.format(format, email)
        }
    }

    fun setData(jsonObject: JSONObject) {
        this.jsonObject = jsonObject
    }

    fun setConfirmCallback(confirmCallback: ICommonCallback<Boolean>) {
        this.confirmCallback = confirmCallback
    }

    private fun sendEmail(email: String, contentView: RelativeLayout) {
        // The loading view is dismissed as the first step of the model callback, before any branch
        // runs.
        FPLoadingView.showView()
        model.sendEmail(email, jsonObject
        ) { result: FPResult<Boolean?>? ->
            FPLoadingView.dismissView()
            // Three outcomes follow. data == true moves to the confirm panel. Code 110011 shows a
            // captcha, and solving it calls sendEmail again with the same email and container.
            // Anything else shows the model's message as a toast.
            if (result?.data == true) {
                showConfirm(email, contentView)
            } else if (result!!.code == 110011) {
                SMCaptchaManager.getInstance()
                    .showSmCaptcha(context, this@GlobalMinorsSendView, sizeAdapter) {
                        sendEmail(
                            email,
                            contentView
                        )
                    }
            } else {
                FPToast.show(result.msg, false)
            }
        }
    }
}
