package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.proxy.IDataProxy;

/**
 * The base library's view of the game and user data held in FPXData.
 */
public class DataProxyImpl implements IDataProxy {

    @Override
    public String getAccountId() {
        return FPXData.getInstance().getUserData().accountId;
    }

    @Override
    public String getRoleId() {
        return FPXData.getInstance().getGameData().roleId;
    }

    @Override
    public String getServerId() {
        return FPXData.getInstance().getGameData().serverId;
    }
}
