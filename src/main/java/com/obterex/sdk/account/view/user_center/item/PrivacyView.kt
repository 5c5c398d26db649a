/*
 * A RelativeLayout that asks for consent before login, drawing either three checkboxes (when isKO
 * is true) or one checkbox whose note has tappable links, plus an optional adult confirmation box.
 * Every consent box change runs updateStatus, which combines the boxes into isAgreePrivacy, writes
 * it to the shared ConfigManager build info and calls refreshNextOnClick. Events from EventHandler
 * go the other way and re-check boxes from that shared config. checkAll and the confirm path of
 * showCheckDialog mark everything agreed. The event listener registered in init is removed when
 * the view leaves the window.
 */
package com.obterex.sdk.account.view.user_center.item

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.event_dispatch.FunEventHandler
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.obterex.sdk.account.bean.FPConfig
import com.obterex.sdk.account.callback.OnDialogClickListener
import com.obterex.sdk.account.impl.ConfigManager
import com.obterex.sdk.account.notify.EventHandler
import com.obterex.sdk.account.utils.FPToast
import com.obterex.sdk.account.view.widget.FPCheckBox
import com.obterex.sdk.account.view.widget.FPCheckPrivacyDialog

/**
 * minor decides whether the adult box is shown and its first state and label; funSizeAdapter
 * scales every pixel size and margin used here.
 */
class PrivacyView(
    context: Context,
    minor: FPConfig.Minor,
    val funSizeAdapter: FunSizeAdapter
) :
    RelativeLayout(context) {

    /**
     * Computed once at construction; it picks the layout and also steers checkAll and
     * updateStatus, so all three stay in step with the boxes actually drawn.
     */
    private val isKO = ConfigManager.getInstance().isKorea && FunLanguageUtils.isAPPGlobal()

    /**
     * Each box stays null until its draw method runs, and only the boxes of the chosen layout are
     * ever created.
     */
    private var koUserAgreement: FPCheckBox? = null
    private var koPrivacy: FPCheckBox? = null
    private var normalPrivacy: FPCheckBox? = null
    private var adultCheck: FPCheckBox? = null

    /**
     * First box of the three-box layout, labelled with the "agree to all" string; the user
     * agreement box is placed below it.
     */
    private var koAge14: FPCheckBox? = null

    /**
     * Both listeners are read only when a link is tapped, so they may be set after construction.
     */
    private var mPrivacyAgreementListener: OnClickListener? = null
    private var mUserAgreementListener: OnClickListener? = null

    /**
     * Written by updateStatus and checkAll, and public, so a caller can overwrite it without
     * changing any box.
     */
    var isAgreePrivacy: Boolean = false

    /**
     * Called after each recompute in updateStatus; checkAll does not call it.
     */
    var refreshNextOnClick: () -> Unit = { }

    /**
     * Re-applies shared config to the boxes; with isKO true normalPrivacy is null, so the checkbox
     * event does nothing.
     */
    private val mFunEventListener = FunEventHandler.FunEventListener { event ->
        if (event.tag() == "EVENT_CHECKBOX_STATUS_CHANGE") {
            normalPrivacy?.setChecked(ConfigManager.getInstance().buildInfo.isDefaultPrivacyAgree)
        } else if (event.tag() == "EVENT_ADULT_STATUS_CHANGE") {
            adultCheck?.setChecked(ConfigManager.getInstance().config.minor.isAdult)
        }
    }

    init {
        // A generated id lets a parent RelativeLayout position other views relative to this one.
        id = FunResUtil.generateViewId()
        // Must be balanced by unRegisterEvent, or the listener stays registered after the view is
        // gone.
        EventHandler.register(mFunEventListener, "EVENT_CHECKBOX_STATUS_CHANGE", "EVENT_ADULT_STATUS_CHANGE")
        // laste is the lowest consent box, used as the anchor for the adult box.
        val laste = if (isKO) {
            drawKoreaPrivacy()
        } else {
            drawNormalPrivacy()
        }
        if (minor.isShowConfirm()) {
            addAdultCheckBox(minor, laste)
        }
    }

    /**
     * Null when the adult box was never added.
     */
    val isAdult: Boolean?
        get() = adultCheck?.checked

    fun setPrivacyAgreementListener(privacyAgreementListener: OnClickListener?) {
        mPrivacyAgreementListener = privacyAgreementListener
    }

    fun setOnUserAgreementListener(userAgreementBListener: OnClickListener?) {
        mUserAgreementListener = userAgreementBListener
    }

    /**
     * On confirm all boxes are checked first, so the caller's onConfirm already sees
     * isAgreePrivacy as true; on cancel the caller runs before the toast is shown.
     */
    fun showCheckDialog(onClickListener: OnDialogClickListener) {
        FPCheckPrivacyDialog.showView(object : OnDialogClickListener {
            override fun onConfirm() {
                checkAll()
                onClickListener.onConfirm()
            }

            override fun onCancel() {
                onClickListener.onCancel()
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false)
            }
        })
    }

    /**
     * Sets the boxes and then writes true directly, so the result does not depend on whether
     * setChecked fires the change listeners.
     */
    fun checkAll() {
        if (isKO) {
            koAge14?.setChecked(true)
            koPrivacy?.setChecked(true)
            koUserAgreement?.setChecked(true)
        } else {
            normalPrivacy?.setChecked(true)
        }
        isAgreePrivacy = true
        ConfigManager.getInstance().buildInfo.isDefaultPrivacyAgree = isAgreePrivacy
    }

    fun unRegisterEvent() {
        EventHandler.unregister(mFunEventListener)
    }

    /**
     * The box starts with an empty label that setPrivacyText replaces with spanned text.
     */
    private fun drawNormalPrivacy(): FPCheckBox {
        normalPrivacy = createCheckBox("")
        val textView: TextView = normalPrivacy!!.textView
        setPrivacyText(textView)
        addView(normalPrivacy, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        normalPrivacy?.setOnChangeListener { checked: Boolean -> updateStatus() }
        return normalPrivacy!!
    }

    /**
     * Placed below laste with an 8-unit scaled gap; its changes go to the shared minor.isAdult,
     * never to isAgreePrivacy.
     */
    private fun addAdultCheckBox(minor: FPConfig.Minor, laste: FPCheckBox) {
        adultCheck = createCheckBox("")
        adultCheck?.setChecked(minor.isAdult)
        adultCheck?.setText(minor.confirmText)
        val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(BELOW, laste.id)
        lp.topMargin = funSizeAdapter.realSize(8f)
        addView(adultCheck, lp)
        adultCheck?.setOnChangeListener { checked: Boolean -> updateAdultStatus(checked) }
    }

    /**
     * koAge14 sits at the top start, koPrivacy on the same row aligned to the parent's end, and
     * koUserAgreement below koAge14 with a 10-unit gap; koUserAgreement is returned as the lowest
     * box.
     */
    private fun drawKoreaPrivacy(): FPCheckBox {
        koAge14 = createCheckBox(FunResUtil.getString("fp_account_ui__user_agreement_all"))
        addView(koAge14, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        koAge14?.setOnChangeListener { checked: Boolean -> updateStatus() }

        koPrivacy = createCheckBox(FunResUtil.getString("fp_account_ui__user_agreement_privacy"))
        val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(ALIGN_PARENT_END)
        setHighLightText(
            koPrivacy!!.textView,
            FunResUtil.getString("fp_account_ui__user_agreement_privacy"),
            FunResUtil.getString("fp_account_ui__user_agreement_privacy_key")
        ) { v -> mPrivacyAgreementListener?.onClick(v) }
        addView(koPrivacy, lp)
        koPrivacy?.setOnChangeListener { checked: Boolean -> updateStatus() }

        koUserAgreement = createCheckBox(FunResUtil.getString("fp_account_ui__user_agreement_user"))
        val lp2 = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setHighLightText(
            koUserAgreement!!.textView,
            FunResUtil.getString("fp_account_ui__user_agreement_user"),
            FunResUtil.getString("fp_account_ui__user_agreement_user_key")
        ) { v -> mUserAgreementListener?.onClick(v) }
        lp2.addRule(BELOW, koAge14!!.id)
        lp2.topMargin = funSizeAdapter.realSize(10f)
        koUserAgreement?.bottom = koAge14!!.id
        addView(koUserAgreement, lp2)
        koUserAgreement?.setOnChangeListener { checked: Boolean -> updateStatus() }

        return koUserAgreement!!
    }

    /**
     * Three-box case: all three checked gives true, and any one unchecked gives false. Both
     * results are stored and followed by a refresh. If a box is null, false is set locally only,
     * without touching config or calling refreshNextOnClick.
     */
    private fun updateStatus() {
        if (isKO) {
            if (koAge14 == null || koPrivacy == null || koUserAgreement == null) {
                isAgreePrivacy = false
            } else {
                isAgreePrivacy = koAge14!!.checked && koPrivacy!!.checked && koUserAgreement!!.checked
                ConfigManager.getInstance().buildInfo.isDefaultPrivacyAgree = isAgreePrivacy
                refreshNextOnClick()
            }
            return
        }
        if (normalPrivacy == null) {
            isAgreePrivacy = false
        } else {
            isAgreePrivacy = normalPrivacy!!.checked
            ConfigManager.getInstance().buildInfo.isDefaultPrivacyAgree = isAgreePrivacy
            refreshNextOnClick()
        }
    }

    /**
     * Every box starts unchecked with grey 24-unit scaled text; the fresh id is what the BELOW
     * rules refer to.
     */
    private fun createCheckBox(text: String): FPCheckBox {
        val checkBox = FPCheckBox(false, context, funSizeAdapter)
        checkBox.setText(text)
        checkBox.setTextColor(Color.parseColor("#FF999999"))
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f))
        checkBox.id = FunResUtil.generateViewId()
        return checkBox
    }

    /**
     * Each phrase is linked at its first occurrence in the note. For the note "Agree to Privacy
     * and Terms" with the phrase "Privacy", the span covers 9 to 16. A phrase that is not found
     * stays plain text.
     */
    private fun setPrivacyText(textview: TextView) {
        val text = FunResUtil.getString("fp_account_ui__user_agreement_note")
        val privacyText = FunResUtil.getString("fp_account_ui__privacy_note")
        val userText = FunResUtil.getString("fp_account_ui__privacy_user_note")

        val spannableString = SpannableString(text)
        val privacy = object : ClickableSpan() {
            // The listener is run directly for a tap on this phrase.
            override fun onClick(widget: View) {
                mPrivacyAgreementListener?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF668ECE")
                ds.isUnderlineText = false
            }
        }
        // A failed span is logged and skipped, so the note is still shown.
        try {
            val startPrivacyIndex = text.indexOf(privacyText)
            if (startPrivacyIndex > -1) {
                spannableString.setSpan(
                    privacy,
                    startPrivacyIndex,
                    startPrivacyIndex + privacyText.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        } catch (e: Throwable) {
            FunLog.e("FPLoginBaseView|setPrivacyText", e)
        }

        // Same styling as the privacy link, but it forwards the tap to the user agreement
        // listener.
        val user = object : ClickableSpan() {
            override fun onClick(widget: View) {
                mUserAgreementListener?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF668ECE")
                ds.isUnderlineText = false
            }
        }

        try {
            val startUserIndex = text.indexOf(userText)
            if (startUserIndex > -1) {
                spannableString.setSpan(
                    user,
                    startUserIndex,
                    startUserIndex + userText.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        } catch (e: Throwable) {
            FunLog.e("FPLoginBaseView|setPrivacyText", e)
        }

        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        textview.setMovementMethod(LinkMovementMethod.getInstance())
        textview.text = spannableString
    }

    /**
     * This shared value is what EVENT_ADULT_STATUS_CHANGE reads back into adultCheck.
     */
    private fun updateAdultStatus(isChecked: Boolean) {
        ConfigManager.getInstance().config.minor.isAdult = isChecked
    }

    /**
     * Links only the first occurrence of key within text. The caller passes a lambda that reads
     * the listener field at tap time, so a listener set later still works.
     */
    private fun setHighLightText(
        textview: TextView,
        text: String,
        key: String,
        mHighLightListener: OnClickListener
    ) {
        val spannableString = SpannableString(text)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                mHighLightListener.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF668ECE")
                ds.isUnderlineText = false
            }
        }

        try {
            val startIndex = text.indexOf(key)
            if (startIndex > -1) {
                spannableString.setSpan(clickableSpan, startIndex, startIndex + key.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        } catch (e: Throwable) {
            FunLog.e("FPLoginBaseView|setHighLightText", e)
        }

        textview.setMovementMethod(LinkMovementMethod.getInstance())
        textview.text = spannableString
    }

    /**
     * Registration happens only in init, so after the view is detached and attached again it no
     * longer receives the two events.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unRegisterEvent()
    }
}
