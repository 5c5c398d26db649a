/*
 * Keeps the product list that the payment flow shows, fetched from the platform API with a local
 * fallback. askProducts first checks that a "payment" HTTP domain is configured, then asks the
 * server on a worker thread. A successful fetch stores the list in FPXData and writes it as JSON
 * to cacheDir/fpx/fpxProducts.json. When the fetch and its retry fail, localProductInit loads that
 * cached file, or the wrapper's bundled config if the cache yields nothing, into FPXData, at most
 * once per instance. Lookups read only from FPXData, and file reads, writes and the local load all
 * lock on the singleton instance.
 */
package com.obterex.sdk.fpx.platform.product;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunFileUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.eagle.FpxPayEagle;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.api.PlatformApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductManager {

    /**
     * Single shared instance, also used as the lock object for the local load and for cache file
     * access.
     */
    private final static ProductManager sInstance = new ProductManager();
    /**
     * 是否已加载本地商品列表
     */
    private boolean isLoadLocalProduct = false;

    private ProductManager() {
    }

    public static ProductManager getInstance() {
        return sInstance;
    }

    /**
     * init时检查是否存在支付服务并加载商品列表
     */
    public void init(ICommonCallback<List<FPXProductData>> callback) {
        // init only calls askProducts, so it too hands null to the callback when payment is not
        // configured.
        askProducts(callback);
    }

    /**
     * Returns true and reports a failed pay-list event with codes -1 when no "payment" domain is
     * registered, so callers skip the network request.
     */
    private boolean paymentServiceNotAvailable() {
        // 判断应用是否有注册 FPX Payment 服务
        String domainUrl = BaseWrapperManager.getInstance().getHttpDomainUrl("payment");
        if (TextUtils.isEmpty(domainUrl)) {
            FunLog.w("[ProductManager|checkPaymentServiceAvailable] 未配置FPX Payment 服务");
            FpxPayEagle.payList(false, -1, -1, "not found payment domain", null);
            return true;
        }
        return false;
    }

    /**
     * 从服务器上拉取商品信息列表
     *
     * @param callback 获取回调
     */
    public void askProducts(final ICommonCallback<List<FPXProductData>> callback) {
        if (paymentServiceNotAvailable()) {
            // The callback gets null here, not an empty list.
            callback.callback(null);
            return;
        }
        // Passing 1 as maxRetries allows one retry, so the server is asked twice at most before
        // the local fallback.
        ThreadUtil.exec(() -> askProductList(1, callback));
    }

    /**
     * 0 为不重试
     */
    private void askProductList(int maxRetries, ICommonCallback<List<FPXProductData>> callback){
        PlatformApi.getProductList(productList -> {
            // Only code 1 counts as success; refreshProductList ignores null or empty data, so
            // FPXData and the cache keep the previous list while the callback still gets the
            // returned data.
            if(productList.code == 1){
                // 拉取成功, 存储并回调
                refreshProductList(productList.data);
                callback.callback(productList.data);
            } else {
                // 拉取失败, 重试/或获取缓存中的商品列表
                if (maxRetries > 0) {
                    // Each retry is queued as a new task with one fewer retry: 1, then 0, then the
                    // fallback branch.
                    ThreadUtil.exec(() -> askProductList(maxRetries - 1, callback));
                } else {
                    localProductInit();
                    FunLog.w("[ProductManager|askProductList] 拉取商品列表失败 检查服务是否正常");
                    // Returns whatever FPXData holds, which may be a list from an earlier fetch
                    // when the local load has already run.
                    callback.callback(FPXData.getInstance().getProductList());
                }
            }
        });
    }

    private void localProductInit() {
        // Quick check outside the lock; it is repeated inside the lock so two concurrent failures
        // load the local list only once.
        if (this.isLoadLocalProduct) {
            return;
        }

        // 这里用sInstance做锁对象
        synchronized (sInstance) {
            if (this.isLoadLocalProduct) return;
            List<FPXProductData> targetList = null;
            // 读取本地缓存的商品列表, 没有时使用本地配置
            String localConfig = readFromFile();
            if (!TextUtils.isEmpty(localConfig)) {
                JSONArray jArray = FunJson.toJArray(localConfig);
                targetList = parseProductList(jArray);
            }

            // parseProductList returns an empty list rather than null, so an empty or wholly
            // illegal cache also falls through to the bundled config.
            if (targetList == null || targetList.isEmpty()) {
                JSONArray localConfigArray = BaseWrapperManager.getInstance().getProductLocalConfig();
                targetList = parseProductList(localConfigArray);
            }
            FPXData.getInstance().setProductList(targetList);
            // Set even when the result is empty, so later failures never repeat the local load.
            this.isLoadLocalProduct = true;
        }
    }

    public void saveProductListToLocal(List<FPXProductData> productList) {
        if (productList == null || productList.isEmpty()) return;
        writeToFile(FunJson.toString(productList));
    }
    
    private void refreshProductList(List<FPXProductData> productList){
        if (productList == null || productList.isEmpty()) return;
        // Memory is updated before the file write, so lookups see the new list even if saving
        // fails.
        FPXData.getInstance().setProductList(productList);
        saveProductListToLocal(productList);
    }

    /**
     * 拿到商品列表
     */
    public List<FPXProductData> getProductList(){
        return FPXData.getInstance().getProductList();
    }

    /**
     * 拿到商品列表
     */
    @Deprecated
    public void getProductList(OnProductCallback callback) {
        List<FPXProductData> productList = FPXData.getInstance().getProductList();
        // Asks the server only when memory is empty, and the fetched list is not stored; on
        // failure the same empty list is passed back.
        if(productList.isEmpty()) {
            PlatformApi.getProductList(productListResult -> {
                if(productListResult.code == 1 && productListResult.data != null) {
                    callback.onResult(productListResult.data);
                } else {
                    callback.onResult(productList);
                }
            });
        } else {
            if(callback != null) callback.onResult(productList);
        }
    }

    /**
     * 获取商品信息
     *
     * @param productId 商品id
     * @return 商品对象
     */
    public FPXProductData getFPXProduct(String productId){
        return FPXData.getInstance().getProduct(productId);
    }

    /**
     * 根据游戏商品ID获取商品信息
     *
     * @param outProductId 输入商品id
     * @return 商品对象
     */
    public FPXProductData getFPXProductByOutId(String outProductId){
        List<FPXProductData> list = FPXData.getInstance().getProductList();
        // Linear scan returning the first match; TextUtils.equals treats two nulls as equal.
        for (FPXProductData fpxProductData : list) {
            if(TextUtils.equals(outProductId, fpxProductData.getOutProductId())) {
                return fpxProductData;
            }
        }
        return null;
    }

    private List<FPXProductData> parseProductList(JSONArray productList) {
        List<FPXProductData> list = new ArrayList<>();
        if(productList == null || productList.length() == 0) {
            FunLog.e("productList is empty");
        } else {
            for (int i = 0; i < productList.length(); i++) {
                FPXProductData productData = new FPXProductData();
                productData.parseJson(productList.optJSONObject(i));
                // Entries that fail isLegal are dropped without logging.
                if(productData.isLegal()) {
                    list.add(productData);
                }
            }
        }
        return list;
    }

    //################# 持久化功能 #####################//
    private static String readFromFile() {
        // Shares the lock with lockWriteToFile, so a read waits for any write in progress in this
        // process.
        synchronized (sInstance) {
            File orderFile = productCachefile();
            return FunFileUtil.readFile(orderFile);
        }
    }

    private static void writeToFile(String data) {
        try {
            // On the UI thread the write is posted to a worker thread; otherwise it runs inline
            // under the lock.
            if (ThreadUtil.isUIThread()) {
                ThreadUtil.exec(() -> lockWriteToFile(data));
            } else {
                lockWriteToFile(data);
            }
        } catch (Throwable e) {
            FunLog.w("ProductManager::saveToFile > save fail", e);
        }
    }

    private static void lockWriteToFile(String data) {
        synchronized (sInstance) {
            File productConfigFile = productCachefile();
            FunLog.v("ProductManager::lockWriteToFile > file: {0}", productConfigFile);
            FunFileUtil.writeFile(productConfigFile, data);
        }
    }

    private static File productCachefile() {
        // 缓存文件位于 cacheDir/fpx 下
        File dir = new File(FunSdk.getAppContext().getCacheDir(), "fpx");
        return new File(dir, "fpxProducts.json");
    }

    /**
     * Result callback for the deprecated getProductList variant.
     */
    public interface OnProductCallback{
        void onResult(List<FPXProductData> productList);
    }
}
