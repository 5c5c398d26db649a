/*
 * Keeps one shared store of the session's game, user, extra and product data, plus device info
 * fetched on demand. Game and user updates change the held objects in place through their own
 * update methods, then forward selected fields to the analytics cache and log agent. Product
 * records are kept by product id; records that arrive later for a known id are merged into the
 * stored object rather than replacing it. clear() swaps in fresh game and user objects and leaves
 * products and extra data as they are.
 */
package com.obterex.sdk.fpx.core.data;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.DeviceUtils;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FPXData {

    /**
     * Created eagerly and handed out by getInstance; game and user fields are not final so that
     * clear() can replace them.
     */
    private final static FPXData sInstance = new FPXData();
    private FPXGameData mGameData;
    private FPXDeviceData mDeviceData;
    private final FPXAddedData mAddedData;
    private FPXUserData mUserData;
    /**
     * Keyed by product id; ConcurrentHashMap rejects null keys, which is one reason entries with
     * empty ids are skipped when they are added.
     */
    private final Map<String, FPXProductData> mProductData;

    public FPXData() {
        mGameData = new FPXGameData();
        mDeviceData = new FPXDeviceData();
        mAddedData = new FPXAddedData();
        mUserData = new FPXUserData();
        mProductData = new ConcurrentHashMap<>();
    }

    public static FPXData getInstance() {
        return sInstance;
    }

    public FPXGameData getGameData() {
        return mGameData;
    }

    public String getDeviceDataString() {
        return DeviceUtils.getDeviceInfos();
    }

    @Deprecated
    public FPXDeviceData getDeviceData() {
        // Rebuilds device info on every call and overwrites the cached field, so the cached value
        // is only as fresh as the last call.
        mDeviceData = com.obterex.sdk.fpx.core.utils.DeviceUtils.getDeviceInfo();
        return mDeviceData;
    }

    public DeviceUtils.FPDeviceInfo getDeviceDataNew() {
        return DeviceUtils.getDeviceInfo();
    }

    public FPXUserData getUserData() {
        return mUserData;
    }

    public void updateGameData(FPXGameData gameData) {
        mGameData.update(gameData);
        // Reads role, server and level after the in-place update, so the cache gets the resulting
        // values rather than only the argument's.
        FPCacheManager.getInstance().setGameInfo(mGameData.roleId, mGameData.serverId, mGameData.roleLevel);
    }

    public void updateUserData(FPXUserData userData) {
        mUserData.update(userData);
        // The create timestamp is multiplied by 1000L, treating it as seconds and passing
        // milliseconds, e.g. 1234 becomes 1234000; the long literal keeps the product in long
        // arithmetic.
        FunLogAgent.getInstance().setUserInfo(mUserData.accountId, mUserData.userIdCreateTs * 1000L);
    }

    public FPXAddedData getAddedData() {
        return mAddedData;
    }

    public void setProductList(List<FPXProductData> productList) {
        if (productList == null) {
            return;
        }
        for (FPXProductData productData : productList) {
            if (productData != null && !TextUtils.isEmpty(productData.getProductId())) {
                // The first record for an id is stored as the caller's own object; later records
                // with that id go through update, so their non-empty fields win and empty ones
                // keep the old values.
                FPXProductData fpProductData = mProductData.get(productData.getProductId());
                if (fpProductData == null) {
                    mProductData.put(productData.getProductId(), productData);
                } else {
                    fpProductData.update(productData);
                }
            }
        }
    }

    public List<FPXProductData> getProductList() {
        // Returns a snapshot copy in map iteration order, not the order the products were added.
        return new ArrayList<>(mProductData.values());
    }

    public FPXProductData getProduct(String id) {
        return mProductData.get(id);
    }

    /**
     * References taken earlier through getGameData or getUserData keep the old objects, because
     * this swaps in new ones instead of resetting them.
     */
    public void clear() {
        if (mGameData != null) {
            mGameData = new FPXGameData();
        }
        if (mUserData != null) {
            mUserData = new FPXUserData();
        }
    }
}
