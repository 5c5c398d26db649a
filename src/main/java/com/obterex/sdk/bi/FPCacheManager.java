package com.obterex.sdk.bi;

/**
 * What the BI events know of the player: the account (fpid and its creation time, from
 * FunLogAgent.setUserInfo) and the game role (from the game data FPX learns).
 */
public class FPCacheManager {

    private static final FPCacheManager sInstance = new FPCacheManager();

    private volatile String fpid;
    private volatile long userCreateTimeTs;
    private volatile String gameUid;
    private volatile String gameServerId;
    private volatile String level;

    public static FPCacheManager getInstance() {
        return sInstance;
    }

    private FPCacheManager() {
    }

    public void setUserInfo(String fpid, long createTimeTs) {
        this.fpid = fpid;
        this.userCreateTimeTs = createTimeTs;
    }

    public void setGameInfo(String gameUid, String gameServerId, String level) {
        this.gameUid = gameUid;
        this.gameServerId = gameServerId;
        this.level = level;
    }

    public String getFpid() {
        return fpid;
    }

    public long getUserCreateTimeTs() {
        return userCreateTimeTs;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getLevel() {
        return level;
    }

    /**
     * The role's creation time, VIP level and aid: the game data of this SDK carries none of them.
     */
    public long getGameUidCreateTs() {
        return 0;
    }

    public String getVipLevel() {
        return "";
    }

    public String getAid() {
        return "";
    }
}
