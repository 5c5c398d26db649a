/*
 * A singleton platform module. attachBaseContext passes sdk_list to PlatformDistribution, which
 * from then on hands the account and pay templates to each step through distribute callbacks. init
 * starts both templates, shows the sandbox tip when the config asks for it, and loads the
 * products, whose list goes to the pay plugin. callFunction sends named calls to the account
 * template, to PlatformWrapperExternal for login and logout, or to the local pay and enterGame
 * flows, and anything else to a reflective call on a plugin. pay builds an order from the product
 * and game data, creates it on the server, and only then hands it to the pay plugin.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.eagle.FpxPayEagle;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.framework.platform.SdkInfo;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.pay.IFPXPay;
import com.obterex.sdk.fpx.platform.product.ProductManager;
import com.obterex.sdk.fpx.platform.util.PlatformUtil;
import com.obterex.sdk.fpx.platform.view.PlatformIsDebugTipsView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "platform" module: login (account template) and pay (pay template) plugins from sdk_list,
 * held and routed by PlatformDistribution. The template's own functions run on the game
 * activity's UI thread, the ones that return a value on the caller's; any other public X(Map)
 * method of a plugin is called by reflection (account plugin first).
 */
public class PlatformWrapper extends BaseCoreWrapper {

    static {
        // Runs once, when the class is first loaded, for example on the first getInstance call.
        SdkInfo.print();
    }

    /**
     * Created eagerly; with the constructor private, ClassUtils.getInstance finds this through the
     * static getInstance.
     */
    private static final PlatformWrapper sInstance = new PlatformWrapper();

    public static PlatformWrapper getInstance() {
        return sInstance;
    }

    private PlatformWrapper() {
    }

    /**
     * Each lifecycle event reaches the account template and, when it is another one, the pay
     * template.
     */
    private final WrapperLifecycleTemplate mLifecycle = new WrapperLifecycleTemplate() {
        @Override
        public void onCreated(Bundle savedInstanceState) {
            each(t -> t.onCreated(savedInstanceState));
        }

        @Override
        public void onStart() {
            each(WrapperLifecycleTemplate::onStart);
        }

        @Override
        public void onResume() {
            each(WrapperLifecycleTemplate::onResume);
        }

        @Override
        public void onPause() {
            each(WrapperLifecycleTemplate::onPause);
        }

        @Override
        public void onStop() {
            each(WrapperLifecycleTemplate::onStop);
        }

        @Override
        public void onRestart() {
            each(WrapperLifecycleTemplate::onRestart);
        }

        @Override
        public void onDestroy() {
            each(WrapperLifecycleTemplate::onDestroy);
        }

        @Override
        public void onNewIntent(Intent intent) {
            each(t -> t.onNewIntent(intent));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            each(t -> t.onActivityResult(requestCode, resultCode, data));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            each(t -> t.onRequestPermissionsResult(requestCode, permissions, grantResults));
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            each(t -> t.onConfigurationChanged(newConfig));
        }

        @Override
        public void onFoldStateChange(boolean isInFoldScreenMode) {
            each(t -> t.onFoldStateChange(isInFoldScreenMode));
        }
    };

    /**
     * A private functional interface, so that lambdas and method references such as
     * WrapperLifecycleTemplate::onStart can be passed to each.
     */
    private interface Step {
        void run(PlatformTemplate template);
    }

    /**
     * On the calling thread: the account template, then the pay template when it is another one.
     */
    private static void each(Step step) {
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            if (account != null) step.run(account);
            // The identity check keeps a plugin that serves both login and pay from receiving each
            // event twice.
            if (pay != null && pay != account) step.run(pay);
        }, false);
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        // super keeps the raw config in mConfig before it is parsed here.
        super.attachBaseContext(application, context, config);
        JSONObject json = JsonUtils.parseObject(config);
        JSONArray sdkList = json == null ? null : json.optJSONArray("sdk_list");
        // A missing or invalid config stops here, before PlatformDistribution.init is reached.
        if (sdkList == null) {
            FunLog.e("platform module init failed, please check config file");
            return;
        }
        PlatformDistribution.getInstance().init(context, sdkList);
    }

    @Override
    public void appOnCreate(Context context) {
        // super runs preInit before the templates get their own appOnCreate.
        super.appOnCreate(context);
        each(t -> t.appOnCreate(context));
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        // super stores the listener in mListener.
        super.init(params, listener);
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            if (account != null) account.init();
            // The same pay != account guard as in each, so a plugin that serves both roles is
            // started only once.
            if (pay != null && pay != account) pay.init();
        }, true);
        // Checked after the plugins' init has been requested.
        if (ConfigTools.INSTANCE.isSandbox()) {
            PlatformIsDebugTipsView.showView();
        }
        // the products (payment server, else the cache or the config), priced by the pay plugin
        ProductManager.getInstance().init(products -> PlatformDistribution.getInstance().distribute((account, pay) -> {
            // instanceof also rules out a null pay template, and a null product list is never
            // handed to the plugin.
            if (pay instanceof IFPXPay && products != null) {
                ((IFPXPay) pay).initProductList(products, list -> FunLog.d("PlatformWrapper: {0} products", list.size()));
            }
        }, true));
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return SdkInfo.version();
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Always the same object, so BaseCoreWrapper's forwarding always reaches both templates
        // through each.
        return mLifecycle;
    }

    /**
     * Every case except the three queries and the reflective default returns null at once; the
     * result comes back later through the platform callbacks.
     */
    @Override
    public Object callFunction(String func, Map<String, Object> params) {
        PlatformDistribution distribution = PlatformDistribution.getInstance();
        switch (func) {
            case "login":
                // login and logout go through PlatformWrapperExternal rather than straight to a
                // template.
                PlatformWrapperExternal.getInstance().login(params);
                return null;
            case "logout":
                PlatformWrapperExternal.getInstance().logout(params);
                return null;
            case "switchForActivation":
                switchForActivation();
                return null;
            case "bind":
                // Account-only calls: the pay template gets nothing.
                distribution.distribute((account, pay) -> account.bind(params), true);
                return null;
            case "unbind":
                distribution.distribute((account, pay) -> account.unbind(params), true);
                return null;
            case "exit":
                distribution.distribute((account, pay) -> account.exit(), true);
                return null;
            case "openUserCenter":
                distribution.distribute((account, pay) -> account.openUserCenter(params), true);
                return null;
            case "getStoreGrade":
                distribution.distribute((account, pay) -> account.getStoreGrade(params), true);
                return null;
            case "openStore":
                distribution.distribute((account, pay) -> account.openStore(params), true);
                return null;
            case "pay":
                // A copy is passed, so nothing done to the map during pay reaches the caller's
                // map; null becomes an empty map.
                pay(params == null ? new HashMap<>() : new HashMap<>(params));
                return null;
            case "enterGame":
                enterGame(params);
                return null;
            case "startNewGame":
                distribution.distribute((account, pay) -> account.startNewGame(params), true);
                return null;
            case "getAccountInfo":
            case "hasUserCenter":
            case "openStoreEnable": {
                // A one-element array lets the lambda store the answer. ret[0] is read as soon as
                // distribute returns, so this relies on the false flag running the callback before
                // that.
                Object[] ret = {null};
                distribution.distribute((account, pay) -> {
                    if ("getAccountInfo".equals(func)) {
                        ret[0] = account.getAccountInfo(params);
                    } else if ("hasUserCenter".equals(func)) {
                        ret[0] = account.hasUserCenter(params);
                    } else {
                        ret[0] = account.openStoreEnable(params);
                    }
                }, false);
                // A String for getAccountInfo, a Boolean for the other two, or null if the
                // callback has not run.
                return ret[0];
            }
            default:
                // Any other name, for example "foo", is looked up by reflection on the plugins.
                return callPlugin(func, params);
        }
    }

    /**
     * A public method of that name on the account plugin, else on the pay plugin.
     */
    private Object callPlugin(String func, Map<String, Object> params) {
        PlatformDistribution distribution = PlatformDistribution.getInstance();
        PlatformTemplate account = distribution.getAccountTemplate();
        // The account plugin wins whenever it has any public method with that name, even one whose
        // parameters invoke can't fill; in that case invoke returns null and the pay plugin is not
        // tried.
        PlatformTemplate target = hasMethod(account, func) ? account : distribution.getPayTemplate();
        // invoke logs a null target and answers null.
        return ClassUtils.invoke(target, "platform", func, params);
    }

    private static boolean hasMethod(Object target, String name) {
        if (target == null) return false;
        // getMethods includes inherited public methods, so PlatformTemplate's own public methods,
        // such as init, also match.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * pay {product_id, product_name, product_desc, extra_data, server_id, role_id, …}: checks the
     * login (10310), finds the product, creates the order on the payment server (10301) and hands
     * it, with the params left over, to the pay plugin, which answers ("platform","pay",…).
     */
    private void pay(Map<String, Object> params) {
        PlatformTemplate pay = PlatformDistribution.getInstance().getPayTemplate();
        // instanceof also rejects a null template; this case sends no pay callback, only a
        // warning.
        if (!(pay instanceof IFPXPay)) {
            FunLog.w("PlatformWrapper.pay: no pay plugin");
            return;
        }
        // A player who is not logged in is answered with 10310 through the pay template before any
        // order work.
        if (pay.checkNotLogin()) {
            pay.payCallback(10310, "pay fail(not login)", null);
            return;
        }
        FpxOrderInfo order = new FpxOrderInfo();
        // With a null productId the product lookup is skipped and product stays null.
        order.productId = PlatformUtil.checkPayValue(params, "product_id", String::valueOf, null);
        FPXProductData product = order.productId == null ? null : ProductManager.getInstance().getFPXProduct(order.productId);
        // An unknown product gets no server order; the plugin receives the order without a
        // product.
        if (product == null) {
            ((IFPXPay) pay).pay(order);   // answers 10302
            return;
        }
        FPXGameData game = FPXData.getInstance().getGameData();
        order.fpxProduct = product;
        order.productName = PlatformUtil.checkPayValue(params, "product_name", String::valueOf, null);
        order.productDesc = PlatformUtil.checkPayValue(params, "product_desc", String::valueOf, null);
        order.extraData = PlatformUtil.checkPayValue(params, "extra_data", String::valueOf, null);
        String serverId = PlatformUtil.checkPayValue(params, "server_id", String::valueOf, null);
        String roleId = PlatformUtil.checkPayValue(params, "role_id", String::valueOf, null);
        // Params take precedence over the role stored by enterGame; when role_id comes back null
        // and the stored roleId is "r1", gameRoleId becomes "r1".
        order.gameServerId = serverId == null ? game.serverId : serverId;
        order.gameRoleId = roleId == null ? game.roleId : roleId;
        // Price, currency and product type come from the product, never from the params.
        order.amount = product.getAmount();
        order.amount_fen = product.getAmountFen();
        order.setCurrency(product.getCurrency());
        order.setProductType(product.getProductType());
        order.payChannel = ((IFPXPay) pay).payChannel();
        // Non-empty at this point, since the login check above passed.
        order.accountId = FPXData.getInstance().getUserData().accountId;
        // The whole params map, including keys not read above, goes on the order for the plugin.
        order.putOtherMap(params);

        FpxPayEagle.PayInfo payInfo = new FpxPayEagle.PayInfo(order.payChannel, product.getStoreProductId(), order.amount);
        payInfo.setFpxProductId(order.productId);
        payInfo.setCurrency(order.getCurrency());
        FpxPayEagle.createTraceId();
        FpxPayEagle.payStart(payInfo);
        PlatformApi.createOrder(order, (o, result) -> {
            // A missing data object or order_id gives "", which fails just as any result code
            // other than 1 does.
            String orderId = result.data == null ? "" : result.data.optString("order_id");
            if (result.code != 1 || orderId.isEmpty()) {
                // The failure closes the pay trace and answers 10301; a result with code 0 and msg
                // "x" gives "create order fail, 0 | x".
                FpxPayEagle.payEnd(payInfo, false, 10301, result.msg);
                pay.payCallback(10301, "create order fail, " + result.code + " | " + result.msg, null);
                return;
            }
            // The plugin receives the order only once it carries a server order id.
            order.orderId = orderId;
            ((IFPXPay) pay).pay(order);
        });
    }

    /**
     * enterGame {server_id, role_id, role_name, role_level, fpid}: the player's role, kept in
     * FPXData (and so in BI's events), posted as the FPX event "platform_enter_game" (the notice
     * plugin listens for it) and told to the pay plugin.
     */
    private void enterGame(Map<String, Object> params) {
        // A new object on each call, so keys absent from params leave its fields null.
        FPXGameData game = new FPXGameData();
        game.serverId = PlatformUtil.checkValue(params, "server_id", String::valueOf, null);
        game.roleId = PlatformUtil.checkValue(params, "role_id", String::valueOf, null);
        game.roleName = PlatformUtil.checkValue(params, "role_name", String::valueOf, null);
        game.roleLevel = PlatformUtil.checkValue(params, "role_level", String::valueOf, null);
        game.fpId = PlatformUtil.checkValue(params, "fpid", String::valueOf, null);
        // Stored before the event is posted, so listeners that read FPXData see the new role.
        FPXData.getInstance().updateGameData(game);
        FPXEventHandler.buildEvent().setTag("platform_enter_game").post();
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            // The pay plugin gets FPXData's game data as it stands after the update, not the local
            // object.
            if (pay instanceof IFPXPay) ((IFPXPay) pay).enterGame(FPXData.getInstance().getGameData());
        }, true);
    }

    /**
     * The activation view's "switch account": log out, then open the login again.
     */
    private void switchForActivation() {
        PlatformDistribution.getInstance().distribute((account, pay) -> {
            // Both steps run in one callback on the account template: logout first, then login
            // with empty params.
            account.logout();
            account.login(new HashMap<>());
        }, true);
    }

    /**
     * "logout" (from the privacy module once an account is deleted): the account plugin logs out
     * and answers logoutCallback.
     */
    @Override
    public void innerCommunication(String key, Map<String, Object> params) {
        if ("logout".equals(key)) {
            // Only the "logout" key is handled; any other key is ignored.
            PlatformWrapperExternal.getInstance().logout(params);
        }
    }
}
