/*
 * Holds the account SDK's configuration in public mutable fields and combines configurations from
 * several sources. merge overlays another FPInfo onto this one and takes only values that are set
 * there, so layering a partial config never erases what is already present. parseLoginConfig
 * spreads a flat JSON object into per-login-type sub-objects in socialConfig. restoreAgreePrivacy
 * resets the privacy flag from gameArea. merge assigns references, so arrays and socialConfig JSON
 * objects end up shared between both instances.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.utils.ArrayUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class FPInfo {
    
    public String AppId ;
    public String AppSecret ;
    public String ApiKey ;
    /**
     * merge replaces these bytes only with an array longer than 8 bytes, so an IV of 8 bytes or
     * fewer from another config is ignored.
     */
    public byte[] ApiIV ;
    /**
     * merge never copies ApiVersion, so it changes only by direct assignment.
     */
    public String ApiVersion = "v1";
    public String ServerUrl ;
    public String[] passportBackupUrls;
    public String lang;
    public String SmVOrganization ;
    public String SmVAppid ;
    public String fpDeviceId ;
    public String fpDeviceToken ;
    public String googleClientId;
    public boolean isOpenSwitch = false;
    public boolean isOpenGuest = false;
    public boolean isOpenQuickLogin = false;
    /**
     * ObteRexID.init forces this to true on the info it receives, and merge can only switch it on,
     * never off.
     */
    public boolean isFromFPXSDK = false;
    public boolean isDeleteAccountEnable = false;
    public boolean isShowDeleteBtn = false;
    public boolean isShowStartNewGameBtn = false;
    /**
     * Zero means unset: merge copies another subjectId only when it is non-zero, so a value of 0
     * can never be merged in.
     */
    public int subjectId = 0;
    /**
     * Also decides the privacy default in restoreAgreePrivacy: GLOBAL agrees by default, and every
     * other area does not.
     */
    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
    
    // fpx
    public String fpxAppId;
    public String fpxAppSecret;
    public String fpxApiKey;
    /**
     * Same rule as ApiIV: merge accepts only arrays longer than 8 bytes.
     */
    public byte[] fpxApiIV;
    public String fpxServerUrl;
    public String[] fpxAccountBackupUrls;
    
    public String channelId;
    public String packageId;
    public String riskSMAppId;
    public String riskSMOrganization;
    public String richAuthId;
    
    /**
     * merge never carries this over, so it changes only through agreePrivacy, restoreAgreePrivacy
     * or direct assignment.
     */
    public boolean isDefaultPrivacyAgree = false;
    public boolean isSandbox = false;
    
    // login type, login info
    public Map<ConstantInternal.LoginType,JSONObject> socialConfig = new HashMap<>();
    
    public String subChannelId;
    /**
     * Boxed so that null means never set; merge forwards it only when non-null, and
     * getGlobalMinors reads null as 0.
     */
    private Integer globalMinors;
    
    public FPInfo() {
    }
    
    public void agreePrivacy() {
        isDefaultPrivacyAgree=true;
    }
    
    /**
     * Puts the flag back to the area default, for example false again after agreePrivacy when
     * gameArea is not GLOBAL.
     */
    public void restoreAgreePrivacy() {
        if(gameArea==FPAccountAreaEnum.GLOBAL) {
            isDefaultPrivacyAgree=true;
        }else{
            isDefaultPrivacyAgree=false;
        }
    }
    
    /**
     * Field rules: strings win only when non-null and non-empty, arrays only when ArrayUtils
     * reports them non-empty, IVs only when longer than 8 bytes, and subjectId only when non-zero.
     * Booleans only ever go from false to true, and gameArea is taken whenever it is non-null.
     * other must be non-null because its fields are read directly.
     */
    public void merge(FPInfo other) {
        if(other.AppId!=null && !other.AppId.isEmpty()){
            this.AppId=other.AppId;
        }
        if(other.AppSecret!=null && !other.AppSecret.isEmpty()){
            this.AppSecret=other.AppSecret;
        }
        if(other.ApiKey!=null && !other.ApiKey.isEmpty()){
            this.ApiKey=other.ApiKey;
        }
        // Flags are OR-ed, so a false in other never clears a true here and a feature once enabled
        // stays enabled across merges.
        if(other.isOpenSwitch){
            this.isOpenSwitch=true;
        }
        if(other.isOpenGuest){
            this.isOpenGuest=true;
        }
        if(other.isFromFPXSDK){
            this.isFromFPXSDK=true;
        }
        if(other.isOpenQuickLogin){
            this.isOpenQuickLogin=true;
        }
        if(other.isDeleteAccountEnable){
            this.isDeleteAccountEnable=true;
        }
        if(other.isOpenQuickLogin){
            this.isOpenQuickLogin=true;
        }
        if(other.ServerUrl!=null && !other.ServerUrl.isEmpty()){
            this.ServerUrl=other.ServerUrl;
        }
        if(!ArrayUtils.isEmpty(other.passportBackupUrls)){
            this.passportBackupUrls=other.passportBackupUrls;
        }
        if(other.lang!=null && !other.lang.isEmpty()){
            this.lang=other.lang;
        }
        if(other.googleClientId!=null && !other.googleClientId.isEmpty()){
            this.googleClientId=other.googleClientId;
        }
        if(other.SmVOrganization!=null && !other.SmVOrganization.isEmpty()){
            this.SmVOrganization=other.SmVOrganization;
        }
        if(other.SmVAppid!=null && !other.SmVAppid.isEmpty()){
            this.SmVAppid=other.SmVAppid;
        }
        if(other.fpDeviceId!=null && !other.fpDeviceId.isEmpty()){
            this.fpDeviceId=other.fpDeviceId;
        }
        if(other.fpDeviceToken!=null && !other.fpDeviceToken.isEmpty()){
            this.fpDeviceToken=other.fpDeviceToken;
        }
        // The inequality only skips a redundant assignment; any non-null area from other wins.
        if(other.gameArea!=null && this.gameArea!=other.gameArea){
            this.gameArea=other.gameArea;
        }
        // Example: a 16-byte IV replaces the current one, while an 8-byte or empty array leaves it
        // unchanged.
        if(other.ApiIV!=null && other.ApiIV.length>8){
            this.ApiIV = other.ApiIV;
        }
        if(other.fpxAppId!=null && !other.fpxAppId.isEmpty()){
            this.fpxAppId=other.fpxAppId;
        }
        if(other.fpxAppSecret!=null && !other.fpxAppSecret.isEmpty()){
            this.fpxAppSecret=other.fpxAppSecret;
        }
        if(other.fpxApiKey!=null && !other.fpxApiKey.isEmpty()){
            this.fpxApiKey=other.fpxApiKey;
        }
        if(other.fpxApiIV!=null && other.fpxApiIV.length>8){
            this.fpxApiIV = other.fpxApiIV;
        }
        if(other.fpxServerUrl!=null && !other.fpxServerUrl.isEmpty()){
            this.fpxServerUrl=other.fpxServerUrl;
        }
        if(!ArrayUtils.isEmpty(other.fpxAccountBackupUrls)){
            this.fpxAccountBackupUrls = other.fpxAccountBackupUrls;
        }
        
        if(other.channelId!=null && !other.channelId.isEmpty()){
            this.channelId = other.channelId;
        }
        if(other.packageId!=null && !other.packageId.isEmpty()){
            this.packageId = other.packageId;
        }
        if(other.riskSMAppId!=null && !other.riskSMAppId.isEmpty()){
            this.riskSMAppId = other.riskSMAppId;
        }
        if(other.riskSMOrganization!=null && !other.riskSMOrganization.isEmpty()){
            this.riskSMOrganization = other.riskSMOrganization;
        }
        
        if(other.isShowDeleteBtn){
            this.isShowDeleteBtn = true;
        }
        if(other.isShowStartNewGameBtn){
            this.isShowStartNewGameBtn = true;
        }
        if(other.isSandbox){
            this.isSandbox = true;
        }
        
        // Replaces whole entries per login type instead of merging keys. If both sides hold a
        // JSONObject for the same type, this side's object is dropped and other's object is
        // shared.
        this.socialConfig.putAll(other.socialConfig);
        
        if(other.packageId!=null && !other.packageId.isEmpty()){
            this.packageId = other.packageId;
        }
        if(other.subjectId!=0){
            this.subjectId = other.subjectId;
        }
        if(other.subChannelId!=null && !other.subChannelId.isEmpty()){
            this.subChannelId = other.subChannelId;
        }
        if(other.richAuthId !=null && !other.richAuthId.isEmpty()){
            this.richAuthId = other.richAuthId;
        }
        // Goes through the setter, so the value is normalized again and any positive value becomes
        // 2.
        if(other.globalMinors!=null){
            this.setGlobalMinors(other.globalMinors);
        }
    }
    
    /**
     * Returns 0 both when the value was never set and when it was set to 0.
     */
    public int getGlobalMinors() {
        return globalMinors==null?0:globalMinors;
    }
    
    /**
     * Any positive input is stored as 2, while zero and negatives are kept: 1 or 7 become 2, and
     * -1 stays -1.
     */
    public void setGlobalMinors(int globalMinors) {
        this.globalMinors = globalMinors>0?2:globalMinors;
    }
    
    /**
     * Routes each top-level key to every login type whose socialName occurs in the key once it is
     * lowercased with Locale.ENGLISH, so matching does not depend on the device locale. The key
     * keeps its original case inside the sub-object. A sub-object is created only when a key first
     * matches its type. A key that matches no type is dropped, and a key that matches several
     * types is added to each of them.
     */
    public void parseLoginConfig(JSONObject jobj) {
        Iterator<String> keys = jobj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            String loginKey = key.toLowerCase(Locale.ENGLISH);
            for (ConstantInternal.LoginType loginType : ConstantInternal.LoginType.values()) {
                if(loginKey.contains(loginType.socialName)){
                    JSONObject sub = socialConfig.get(loginType);
                    if(sub==null){
                        sub=new JSONObject();
                        socialConfig.put(loginType,sub);
                    }
                    // opt hands over the value with whatever type jobj holds, without conversion.
                    FunJson.put(sub,key,jobj.opt(key));
                }
            }
        }
    }
    
    @Override
    public String toString() {
        // Arrays.toString prints array contents, showing byte arrays as signed numbers and null
        // arrays as "null".
        return "FPInfo{" +
                "AppId='" + AppId + '\'' +
                ", AppSecret='" + AppSecret + '\'' +
                ", ApiKey='" + ApiKey + '\'' +
                ", ApiIV=" + Arrays.toString(ApiIV) +
                ", ApiVersion='" + ApiVersion + '\'' +
                ", ServerUrl='" + ServerUrl + '\'' +
                ", passportBackupUrls=" + Arrays.toString(passportBackupUrls) +
                ", lang='" + lang + '\'' +
                ", SmVOrganization='" + SmVOrganization + '\'' +
                ", SmVAppid='" + SmVAppid + '\'' +
                ", fpDeviceId='" + fpDeviceId + '\'' +
                ", fpDeviceToken='" + fpDeviceToken + '\'' +
                ", googleClientId='" + googleClientId + '\'' +
                ", isOpenSwitch=" + isOpenSwitch +
                ", isOpenGuest=" + isOpenGuest +
                ", isOpenQuickLogin=" + isOpenQuickLogin +
                ", isFromFPXSDK=" + isFromFPXSDK +
                ", isDeleteAccountEnable=" + isDeleteAccountEnable +
                ", isShowDeleteBtn=" + isShowDeleteBtn +
                ", isShowStartNewGameBtn=" + isShowStartNewGameBtn +
                ", subjectId=" + subjectId +
                ", gameArea=" + gameArea +
                ", fpxAppId='" + fpxAppId + '\'' +
                ", fpxAppSecret='" + fpxAppSecret + '\'' +
                ", fpxApiKey='" + fpxApiKey + '\'' +
                ", fpxApiIV=" + Arrays.toString(fpxApiIV) +
                ", fpxServerUrl='" + fpxServerUrl + '\'' +
                ", fpxAccountBackupUrls=" + Arrays.toString(fpxAccountBackupUrls) +
                ", channelId='" + channelId + '\'' +
                ", packageId='" + packageId + '\'' +
                ", riskSMAppId='" + riskSMAppId + '\'' +
                ", riskSMOrganization='" + riskSMOrganization + '\'' +
                ", richAuthId='" + richAuthId + '\'' +
                ", isDefaultPrivacyAgree=" + isDefaultPrivacyAgree +
                ", isSandbox=" + isSandbox +
                ", socialConfig=" + socialConfig +
                ", subChannelId='" + subChannelId + '\'' +
                ", globalMinors=" + globalMinors +
                '}';
    }
    
    
}
