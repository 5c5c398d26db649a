/*
 * Defines the integer result codes that platform calls report, as public static final int
 * constants on one class with no methods or state. Zero means failure and one means success. The
 * rest group by range according to their comments: 110001 to 110018 for the account centre, 200001
 * for a deleted account, 130001 for a stopped game service, 101xx for login and account binding,
 * 102xx for initialisation, 103xx plus 4007 for payment, 104xx for user verification and 10700 for
 * the help centre.
 */
package com.obterex.sdk.fpx.platform.api;

/**
 * Every value is distinct, so a number maps back to at most one constant; keep it that way when
 * adding one. Declaration order does not follow numeric order, and 10310 (account not logged in)
 * sits among the payment codes, not the login codes. Each is a compile-time constant, so javac
 * copies its value into calling classes, and a changed number takes effect there only after they
 * are recompiled. Two descriptions read alike, third-party account verification failure, yet use
 * different values: 110001 in the account-centre range and 10108 among platform-service codes.
 */
public class PlatformApiCode {

    /**
     * 失败
     */
    public static final int CODE_FAIL = 0;
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;
    /**
     * 三方账号验证失败
     */
    public static final int CODE_ACCOUNT_VERIFY_FAIL = 110001;
    /**
     * 账号已注销
     */
    public static final int CODE_ACCOUNT_DELETE_STATE = 200001;
    /**
     * 账号中心_被风控
     */
    public static final int CODE_ACCOUNT_RISK_MIDDLE = 110008;
    /**
     * 账号中心_被风控,请用户账号绑定
     */
    public static final int CODE_ACCOUNT_RISK_HIGH = 110009;
    /**
     * 账号中心_未注册
     */
    public static final int CODE_ACCOUNT_NOT_FOUNT = 110003;
    /**
     * 账号中心_账号已存在
     */
    public static final int CODE_ACCOUNT_E_USER_HAS_EXIST = 110004;
    /**
     * 账号中心_错误的游戏标识
     */
    public static final int CODE_ACCOUNT_E_NOT_IN_WHITE_LIST = 110010;
    /**
     * 账号中心_游戏内未提交注册码
     */
    public static final int CODE_ACCOUNT_ENTER_REGISTER_CODE = 110011;
    /**
     * 账号中心_访问被拦截code
     */
    public static final int CODE_ACCOUNT_BLOCK = 110018;
    /**
     * 账号中心_由于异常行为已暂停服务
     */
    public static final int CODE_ACCOUNT_E_ABNORMAL_BEHAVER = 110016;
    /**
     * 账号中心_注册码已过期
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_EXPIRED = 110014;
    /**
     * 账号中心_注册码已被使用
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_USED = 110015;
    /**
     * 账号中心_该注册码当前不可用
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_NOT_AVAILABLE = 110013;
    /**
     * 账号中心_注册码无效
     */
    public static final int CODE_ACCOUNT_E_REGISTER_CODE_INVALID = 110012;
    /**
     * 账号中心_游戏暂停服务
     */
    public static final int CODE_ACCOUNT_E_SERVICE_STOPPED = 130001;
    /**
     * 平台服务_初始化失败
     */
    public static final int CODE_INIT_FAIL = 10200;
    /**
     * 平台服务_初始化异常
     */
    public static final int CODE_INIT_EXCEPTION = 10201;
    /**
     * 平台服务_登录失败
     */
    public static final int CODE_LOGIN_FAIL = 10100;
    /**
     * 平台服务_登录异常
     */
    public static final int CODE_LOGIN_EXCEPTION = 10101;
    /**
     * 平台服务_注销失败
     */
    public static final int CODE_LOGOUT_FAIL = 10102;
    /**
     * 平台服务_注销异常
     */
    public static final int CODE_LOGOUT_EXCEPTION = 10103;
    /**
     * 平台服务_切换登录失败
     */
    public static final int CODE_SWITCH_ACCOUNT_FAIL = 10104;
    /**
     * 平台服务_第三方账号解绑失败
     */
    public static final int CODE_THIRD_UN_BIND_FAIL = 10105;
    /**
     * 平台服务_第三方账号绑定失败
     */
    public static final int CODE_THIRD_BIND_FAIL = 10106;
    /**
     * 平台服务_游客登录失败
     */
    public static final int CODE_LOGIN_GUEST_FAIL = 10107;
    /**
     * 平台服务_三方账号验证失败
     */
    public static final int CODE_LOGIN_VERIFY_FAIL = 10108;
    /**
     * 平台服务_升级账号时渠道已经绑定
     */
    public static final int CODE_UPGRADE_BIND_ALREADY = 10109;
    /**
     * 平台服务_该账号不需要升级
     */
    public static final int CODE_UPGRADE_NO_GUEST = 10110;
    /**
     * 平台服务_支付失败
     */
    public static final int CODE_PAY_FAIL = 10300;
    /**
     * 平台服务_账号未登录
     */
    public static final int CODE_PAY_FAIL_ACCOUNT_NOT_LOGIN = 10310;
    /**
     * 平台服务_创建商品订单失败
     */
    public static final int CODE_PAY_FAIL_CREATE_ORDER = 10301;
    /**
     * 平台服务_上传订单id为空
     */
    public static final int CODE_PAY_FAIL_FPX_NOT_FOUND = 10302;
    /**
     * 平台服务_用户取消
     */
    public static final int CODE_PAY_FAIL_USER_CANCEL = 10303;
    /**
     * 平台服务_IOS上传凭证为空
     */
    public static final int CODE_PAY_FAIL_DETAILS_NOT_FOUND = 10305;
    /**
     * 平台服务_购买状态未知
     */
    public static final int CODE_PAY_FAIL_PENDING = 10306;
    /**
     * 平台服务_商品已经拥有
     */
    public static final int CODE_PAY_FAIL_ALREADY_OWNED = 10307;
    /**
     * IOS订单验证失败，不能发货
     */
    public static final int CODE_PAY_FAIL_VERIFY = 10308;
    /**
     * 支付地区限制
     */
    public static final int CODE_PAY_FAIL_AREA_NOT_SUPPORTED = 10309;
    /**
     * 防沉迷时长限制
     */
    public static final int CODE_PAY_FAIL_UNDERAGE_STINT = 4007;
    /**
     * 帮助中心异常
     */
    public static final int CODE_HELP_CENTER = 10700;
    /**
     * 平台提示_用户验证不通过
     */
    public static final int CODE_USER_VERIFY_TIPS = 10400;
    /**
     * 平台服务_用户验证名称不通过
     */
    public static final int CODE_USER_VERIFY_LOGOUT = 10401;
    /**
     * 平台服务_用户验证打开URL
     */
    public static final int CODE_USER_VERIFY_OPEN_URL = 10402;
}
