/*
 * Parses the channel login response into a new FPXUserData, keeping the raw body as loginData. It
 * also turns a past login timestamp into a localized "how long ago" label. The parser returns a
 * fresh object rather than filling the receiver, so callers must use its return value. Parse
 * errors are logged, and whatever was filled before the failure is returned.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPXUserData implements Serializable {
    private static final long serialVersionUID = 746737027502780108L;

    public String accountId;        // 通行证id
    public String userId;           // 用户的uid
    public String ticket;           // 渠道票据
    public String loginData;           // 用户登录 data
    public long userIdCreateTs = 0; // 用户的uid生成时间戳
    public long currentFpId;        // 当前fp_id（后台）
    public boolean isNew;         // 是否为新账号
    public boolean isFormal;        // 是否为正式用户
    public String sessionKey;          // session_key
    public long deleteAccountTimeDown; // 注销倒计时
    public long loginTime;          // 登录时间

    public List<Long> fpIdList;     // 账号绑定了的fpid

    /**
     * Keys read through opt methods fall back to an empty string, 0 or false. A null bodyData
     * throws inside the try, so the result keeps all its defaults and fpIdList stays null.
     */
    public FPXUserData parseFromResponseBodyData(JSONObject bodyData) {
        FPXUserData user = new FPXUserData();
        try {
            user.userId = bodyData.optString("channel_uid");
            user.accountId = bodyData.optString("account_id");
            user.ticket = bodyData.optString("ticket");
            user.currentFpId = bodyData.optLong("current_fpid");
            user.isNew = bodyData.optBoolean("is_new");
            user.isFormal = bodyData.optBoolean("is_formal");
            user.sessionKey = bodyData.optString("session_key");
            // The has checks keep userIdCreateTs and deleteAccountTimeDown at 0 when their keys
            // are absent.
            if (bodyData.has("account_create_ts")) {
                user.userIdCreateTs = bodyData.optLong("account_create_ts");
            }
            if (bodyData.has("delete_time_left")) {
                user.deleteAccountTimeDown = bodyData.optLong("delete_time_left");
            }
            // After a successful parse fpIdList is non-null, and it is empty when fpid_list is
            // missing. A non-numeric element becomes 0.
            JSONArray fpidListJson = bodyData.optJSONArray("fpid_list");
            List<Long> fpidList = new ArrayList<>();
            if (fpidListJson != null) {
                for (int i = 0; i < fpidListJson.length(); i++) {
                    fpidList.add(fpidListJson.optLong(i));
                }
            }
            user.fpIdList = fpidList;
            // Stores the full body text, including keys that are not mapped to fields.
            user.loginData = bodyData.toString();
        } catch (Exception e) {
            FunLog.e("[FPXApi|parseUserFromResponse] parse user info failed", e);
        }
        return user;
    }

    @Override
    public String toString() {
        return "FPUser{" +
                "accountId=" + accountId +
                ", userId=" + userId +
                ", ticket='" + ticket + '\'' +
                ", loginData=" + loginData +
                ", userIdCreateTs=" + userIdCreateTs +
                ", currentFpId=" + currentFpId +
                ", isNew='" + isNew + '\'' +
                ", sessionKey=" + sessionKey +
                ", deleteAccountTimeDown=" + deleteAccountTimeDown +
                ", loginTime=" + loginTime +
                '}';
    }

    /**
     * lastLoginTime is in milliseconds. Up to 60 s reads as just now, then comes minutes, hours,
     * days and 30-day months, each truncated: 90 s gives 1 min, 47 h gives 1 day and 45 days gives
     * 1 month. A future time gives a negative span, so it also reads as just now.
     */
    public String formatTime(long lastLoginTime) {
        long durSeconds = (System.currentTimeMillis() - lastLoginTime) / 1000;
        if (durSeconds <= 60) {
            return FunResUtil.getString("fp_account_ui__last_time_in_just_now");
        }
        long durMin = durSeconds / 60;
        if (durMin < 60) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_min_ago"), durMin);
        }
        long durHour = durMin / 60;
        if (durHour < 24) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_hour_ago"), durHour);
        }
        long durDay = durHour / 24;
        if (durDay < 30) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_day_ago"), durDay);
        }
        long durMonth = durDay / 30;
        return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_month_ago"), durMonth);
    }
}
