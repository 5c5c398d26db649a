/*
 * Records one past login (account, login type, shown name, time and session) for a history list.
 * toJObject stores it as JSON and formatTime labels how long ago it happened.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

/**
 * 类LoginHistory的实现描述：登录历史
 */
public final class LoginHistory {
    public long fpUid;
    public ConstantInternal.LoginType type;          // 登录类型
    public String name;             // 登录时的名字
    public long time;               // 登录的时间
    public String session;          // session_key
    public int count;
    public String commonUseText;

    /**
     * Leaves all fields at their defaults; type stays null, so toJObject cannot run until type is
     * set.
     */
    public LoginHistory() {
    }

    public LoginHistory(long fpUid, ConstantInternal.LoginType type, String name, long time, String session) {
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    /**
     * 登录类型显示的文字
     */
    public String name() {
        return "";
    }

    /**
     * Keys are fpUid, type, name, time and session. type is written as its code, and count and
     * commonUseText are not stored.
     */
    public JSONObject toJObject() {
        JSONObject obj = new JSONObject();
        FunJson.put(obj, "fpUid", fpUid);
        FunJson.put(obj, "type", type.getCode());
        FunJson.put(obj, "name", name);
        FunJson.put(obj, "time", time);
        FunJson.put(obj, "session", session);
        return obj;
    }

    /**
     * time must be in epoch milliseconds, as from System.currentTimeMillis. For example, 3,700 s
     * ago gives durMin 61 and then durHour 1, so the hour string is shown with 1.
     */
    public String formatTime() {
        long durSeconds = (System.currentTimeMillis() - time) / 1000;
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

    /**
     * Leaves out time, count and commonUseText.
     */
    @Override
    public String toString() {
        return "LoginHistory{" +
                "fpUid=" + fpUid +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", session='" + session + '\'' +
                '}';
    }

}
