/*
 * Holds the account client settings read from a server response. parseFromResponseBodyData reads
 * one JSON object into the public fields, writes the agreement URLs to shared preferences, starts
 * a brand image download when that URL changes, and builds the login and bind type lists. It
 * returns this, so a caller can construct and parse in one expression. getCscList supplies a
 * built-in calling code table whenever the list is empty. The nested Minor keeps an adult flag
 * persisted under a preference key, so each new Minor, including the one rebuilt on every parse,
 * starts from the last saved value.
 */
package com.obterex.sdk.account.bean;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.impl.HuaweiHelper;
import com.obterex.sdk.img_loader.ImgLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are public and mutable, and they keep the initializers below until
 * parseFromResponseBodyData runs. After that, keys missing from the response leave strings empty
 * and booleans false, because those are what org.json's opt methods return when a key is absent.
 */
public class FPConfig {
    // 登录支持的类型
    public List<ConstantInternal.LoginType> loginSupportTypeList = new ArrayList<>();
    // 默认登陆类型
    public int defaultLoginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.getCode();
    public String defaultMobileCsc;
    public boolean switchPassportNeedChooseRole;

    public String mobileCscUrl;
    public String icon;
    public String privacyAgreement;
    public String userAgreement;
    public String tipsUrl;
    public boolean showStartNewGame;
    public boolean showAccountDelete;
    public List<CscCountry> cscList = new ArrayList<>();
    public List<ConstantInternal.LoginType> bindSupportTypeList = new ArrayList<>();
    // 是否显示登录toast提示
    public boolean showLoginToast = true;
    public boolean showDeviceLogin = true;
    public String brandImageUrl;

    /**
     * Filled only from a location object in the response; both strings stay null while no response
     * has carried one.
     */
    public static class Location {
        public String country;
        public String continent;
    }
    public Location location = new Location();
    /**
     * Read and replaced through getMinor and setMinor; each parse swaps in a fresh instance rather
     * than updating this one.
     */
    private Minor minor = new Minor();

    /**
     * Scalar fields are overwritten on each call, but both type lists are appended to, so calling
     * this twice on the same instance adds every matching login and bind type a second time.
     */
    public FPConfig parseFromResponseBodyData(JSONObject data) {
        int def_login_type = data.optInt("default_login_type");
        // Only the phone code is kept as given; any other value becomes the email code, including
        // 0 from a missing key, since optInt returns 0 when the key is absent.
        this.defaultLoginType = (def_login_type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE.getCode())
                ? def_login_type
                : ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.getCode();
        this.defaultMobileCsc = data.optString("default_mobile_csc");
        this.switchPassportNeedChooseRole = data.optBoolean("switch_passport_need_choose_role");
        this.mobileCscUrl = data.optString("mobile_csc_country_list_url");
        this.icon = data.optString("icon");
        this.privacyAgreement = data.optString("privacy_agreement");
        this.userAgreement = data.optString("user_agreement");
        // The agreement URLs are also written to FunSPref through the current activity, under the
        // same key names as the JSON fields, so they can be read later without this object.
        FunSPref.putStr(FunSdk.getActivity(), "privacy_agreement", this.privacyAgreement);
        FunSPref.putStr(FunSdk.getActivity(), "user_agreement", this.userAgreement);
        this.tipsUrl = data.optString("tips_url");
        this.showStartNewGame = data.optBoolean("show_start_new_game");
        this.showAccountDelete = data.optBoolean("show_account_delete");
        // optBoolean returns false for a missing key, so the true initializers of showLoginToast
        // and showDeviceLogin are replaced with false whenever the response omits them.
        this.showLoginToast = data.optBoolean("show_login_toast");
        this.showDeviceLogin = data.optBoolean("show_device_login");
        this.brandImageUrl = data.optString("brand_image_url");

        // 品牌图变化时下载用户中心图标
        String old_user_center_icon_url = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_URL, "");
        if (!TextUtils.isEmpty(this.brandImageUrl) && !old_user_center_icon_url.equals(this.brandImageUrl)) {
            // The URL is stored only once the download finishes, so a later response with the
            // same URL starts the download again if it did not complete.
            final String brand_url = this.brandImageUrl;
            // The target is the USER_CENTER_ICON_PATH constant resolved as a relative name inside
            // the app's internal files directory.
            File icon_path = new File(FunSdk.getAppContext().getFilesDir(), ConstantInternal.Shared.USER_CENTER_ICON_PATH);
            ImgLoader.download(this.brandImageUrl, icon_path, (file, drawable) -> {
                // The icon path and URL are stored together from the download callback.
                FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, file.getPath());
                FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_URL, brand_url);
            });
        }

        JSONArray login_support_type_list = FunJson.optJArray(data, "login_support_type_list");
        // Each code goes through getByCode, and codes that map to KEY_LOGIN_TYPE_EMPTY are
        // dropped. Array order is kept and repeats are not removed, so for an array [a, a, b]
        // where a is known and b is not, the list gains two a entries.
        for (int i = 0; i < login_support_type_list.length(); ++i) {
            ConstantInternal.LoginType login_type = ConstantInternal.LoginType.getByCode(login_support_type_list.optInt(i));
            if (login_type != ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                loginSupportTypeList.add(login_type);
            }
        }
        // Same filtering as the login list, applied to the separate bind list.
        JSONArray bind_support_type_list = FunJson.optJArray(data, "bind_support_type_list");
        for (int i = 0; i < bind_support_type_list.length(); ++i) {
            ConstantInternal.LoginType login_type = ConstantInternal.LoginType.getByCode(bind_support_type_list.optInt(i));
            if (login_type != ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                bindSupportTypeList.add(login_type);
            }
        }
        // When getUseHuawei() returns true, the type for the fixed code 19 is appended to both
        // lists after the server entries. It is added only if getByCode resolves it to a non-empty
        // type, and the code does not check whether the server already listed it.
        if (HuaweiHelper.getInstance().getUseHuawei()) {
            ConstantInternal.LoginType login_type = ConstantInternal.LoginType.getByCode(19);
            if (login_type != ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                loginSupportTypeList.add(login_type);
                bindSupportTypeList.add(login_type);
            }
        }

        // When the response has no location object, the continent and country from any earlier
        // parse are kept.
        JSONObject location_res = FunJson.optJObject(data, "location");
        if (location_res != null) {
            this.location.continent = FunJson.optString(location_res, "continent");
            this.location.country = FunJson.optString(location_res, "country");
        }

        // A new Minor is built on every parse. Its constructor first reloads the persisted adult
        // flag and then reads the confirm fields from minorJson.
        JSONObject minorJson = FunJson.optJObject(data, "minor", null);
        this.setMinor(new Minor(minorJson));
        return this;
    }


    /**
     * A calling code and a display name, both kept as the plain strings taken from the table
     * entries.
     */
    public static class CscCountry {
        public String csc;
        public String name;

        public CscCountry(String csc, String name) {
            this.csc = csc;
            this.name = name;
        }
    }

    /**
     * Fills cscList lazily from a built-in table when it is null or empty, and returns that same
     * list object, so a caller that changes it changes the cached list. parseFromResponseBodyData
     * never fills this list; it only stores mobileCscUrl.
     */
    public List<CscCountry> getCscList() {
        if (null == cscList || 0 == cscList.size()) {
            cscList = new ArrayList<>();

            // Any Throwable raised while parsing is logged and swallowed. Entries added before the
            // failure stay, and a later call retries only if the list is still empty.
            try {
                // A JSON array of objects with csc and name keys, sorted by code. Several names
                // can share one code; for example, the first two entries both use "1".
                String dataStr = "[{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"222\",\"name\":\"Mauritania\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"225\",\"name\":\"Côte d'Ivoire\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"238\",\"name\":\"Cape Verde\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"245\",\"name\":\"Republic of Guinea-Bissau\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"262\",\"name\":\"Réunion\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"269\",\"name\":\"Comoros\"},{\"csc\":\"291\",\"name\":\"Eritrea\"},{\"csc\":\"297\",\"name\":\"Aruba\"},{\"csc\":\"298\",\"name\":\"Faroe Islands\"},{\"csc\":\"299\",\"name\":\"Greenland\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"381\",\"name\":\"Serbia\"},{\"csc\":\"385\",\"name\":\"Croatia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"387\",\"name\":\"Bosnia and Herzegovina\"},{\"csc\":\"389\",\"name\":\"North Macedonia\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"508\",\"name\":\"Saint Pierre and Miquelon\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"590\",\"name\":\"Guadeloupe\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"670\",\"name\":\"East Timor\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"678\",\"name\":\"Vanuatu\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"680\",\"name\":\"Palau\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"686\",\"name\":\"Kiribati\"},{\"csc\":\"687\",\"name\":\"new caledonia\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"970\",\"name\":\"Palestine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"975\",\"name\":\"Bhutan\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"1284\",\"name\":\"British Virgin Islands\"},{\"csc\":\"1340\",\"name\":\"United States Virgin Islands\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1649\",\"name\":\"Turks and Caicos Islands\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"1721\",\"name\":\"St. Maarten (Dutch part)\"},{\"csc\":\"1767\",\"name\":\"Dominican Republic\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"1800\",\"name\":\"Dominican Republic\"},{\"csc\":\"1820\",\"name\":\"Dominican Republic\"},{\"csc\":\"1840\",\"name\":\"Dominican Republic\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"1869\",\"name\":\"Saint Kitts and Nevis\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"}]";
                JSONArray csc_list = FunJson.toJArray(dataStr);
                if (csc_list.length() > 0) {
                    for (int i = 0; i < csc_list.length(); ++i) {
                        JSONObject country_csc = csc_list.optJSONObject(i);
                        // Each element becomes one CscCountry in table order, with repeated pairs
                        // included as they appear.
                        cscList.add(new CscCountry(country_csc.optString("csc"), country_csc.optString("name")));
                    }
                }
            } catch (Throwable t) {
                FunLog.e("getCscList fail", t);
            }
        }

        return cscList;
    }

    /**
     * Returns a new list on each call, so callers can add or remove types without touching
     * loginSupportTypeList; the LoginType elements themselves are shared.
     */
    public List<ConstantInternal.LoginType> getSocialList() {
        return new ArrayList<ConstantInternal.LoginType>(loginSupportTypeList);
    }

    public Minor getMinor() {
        return minor;
    }

    public void setMinor(Minor minor) {
        this.minor = minor;
    }

    /**
     * Confirmation settings from the response's minor object, plus an adult flag persisted under
     * the CONFIG_DEF_ADULT preference key. Because the flag is persisted, it outlives both this
     * instance and the enclosing config.
     */
    public static class Minor {

        private boolean showConfirm = false;
        private String confirmText = null;
        private String popConfirmText = null;
        private boolean isAdult = false;

        public Minor() {
            // Every Minor, including the one from the field initializer, starts from the last
            // persisted adult flag.
            isAdult = FunSPref.getBool(FunSdk.getAppContext(), "CONFIG_DEF_ADULT");
        }

        public Minor(JSONObject json) {
            // this() must run first so isAdult is loaded. The still-null text fields are passed as
            // the third argument of each optString call.
            this();
            this.showConfirm = FunJson.optBool(json, "show_confirm");
            this.confirmText = FunJson.optString(json, "confirm_text", confirmText);
            this.popConfirmText = FunJson.optString(json, "pop_confirm_text", popConfirmText);
        }

        public String getConfirmText() {
            return confirmText;
        }

        public boolean isShowConfirm() {
            return showConfirm;
        }

        public boolean isAdult() {
            return isAdult;
        }

        /**
         * Persists the flag and posts the event only when the value really changes, but always
         * assigns it. For example, with the current flag false, setAdult(true) writes true and
         * posts EVENT_ADULT_STATUS_CHANGE carrying CONFIG_DEF_ADULT=true; a second setAdult(true)
         * posts nothing.
         */
        public void setAdult(boolean isAdult) {
            if (isAdult != this.isAdult) {
                FunSPref.putBool(FunSdk.getAppContext(), "CONFIG_DEF_ADULT", isAdult);
                EventHandler.buildEvent().put("CONFIG_DEF_ADULT", isAdult).setTag("EVENT_ADULT_STATUS_CHANGE").postByTag();
            }
            this.isAdult = isAdult;
        }

        public String getPopConfirmText() {
            return popConfirmText;
        }
    }
}
