package stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The stand-in servers' accounts, in memory and shared by their stubs (the FPX account server's
 * guest login and login checks, the passport's sessions): keyed by account_id.
 */
public final class Users {

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_UID = new AtomicLong(100001);

    private Users() {
    }

    public static final class User {
        public final String accountId;
        /**
         * Its passport user's fp_uid once bound (see SocialStub's account bind).
         */
        public volatile String channelUid;
        public volatile String device;
        public final long createTs = System.currentTimeMillis() / 1000;
        public volatile String ticket;
        public volatile String sessionKey;
        /**
         * True until the account's first login has been answered.
         */
        public volatile boolean isNew = true;

        User(String accountId, String channelUid, String device) {
            this.accountId = accountId;
            this.channelUid = channelUid;
            this.device = device;
        }

        /**
         * Gives the account a new ticket and session key.
         */
        public User issue() {
            ticket = UUID.randomUUID().toString().replace("-", "");
            sessionKey = UUID.randomUUID().toString().replace("-", "");
            return this;
        }

        /**
         * The account as the FPX servers answer it (FPXUserData's fields).
         */
        public JSONObject toJson() throws org.json.JSONException {
            return new JSONObject()
                    .put("account_id", accountId)
                    .put("channel_uid", channelUid)
                    .put("ticket", ticket)
                    .put("session_key", sessionKey)
                    .put("is_new", isNew)
                    .put("is_formal", false)
                    .put("account_create_ts", createTs)
                    .put("current_fpid", 0)
                    .put("fpid_list", new org.json.JSONArray());
        }
    }

    /**
     * A new account (with a ticket and session key) for the device, or for no device when null.
     */
    public static User create(String device) {
        long uid = NEXT_UID.getAndIncrement();
        User user = new User("fpx" + uid, String.valueOf(uid), device).issue();
        USERS.put(user.accountId, user);
        return user;
    }

    public static void remove(User user) {
        USERS.remove(user.accountId);
    }

    public static User byAccount(String accountId) {
        return accountId == null ? null : USERS.get(accountId);
    }

    public static User byChannelUid(String channelUid) {
        for (User user : USERS.values()) {
            if (user.channelUid.equals(channelUid)) return user;
        }
        return null;
    }

    public static User byDevice(String device) {
        for (User user : USERS.values()) {
            if (device != null && device.equals(user.device)) return user;
        }
        return null;
    }
}
