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
        public final String channelUid;
        public final String device;
        public final long createTs = System.currentTimeMillis() / 1000;
        public volatile String ticket;
        public volatile String sessionKey;
        /**
         * True until the account's first login has been answered.
         */
        public volatile boolean isNew = true;
        /**
         * The passport bindings: bind type (101 phone, 102 e-mail, a social type) to the address
         * ("+csc mobile" for a phone, the e-mail, the social id).
         */
        public final Map<Integer, String> bindings = new ConcurrentHashMap<>();
        /**
         * The passport user a guest account was bound to (it is then formal, under that user's
         * uid), or null.
         */
        public volatile User passport;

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
                    .put("channel_uid", passport == null ? channelUid : passport.channelUid)
                    .put("ticket", ticket)
                    .put("session_key", sessionKey)
                    .put("is_new", isNew)
                    .put("is_formal", passport != null)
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

    /**
     * The account is deleted: no login finds it again.
     */
    public static void delete(User user) {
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

    /**
     * The game account of a passport user: the guest account bound to it, else its own.
     */
    public static User gameOf(User passport) {
        for (User user : USERS.values()) {
            if (user.passport == passport) return user;
        }
        return passport;
    }

    /**
     * The user holding that binding, or null.
     */
    public static User byBinding(int type, String address) {
        for (User user : USERS.values()) {
            if (address != null && address.equals(user.bindings.get(type))) return user;
        }
        return null;
    }

    public static User bySessionKey(String sessionKey) {
        for (User user : USERS.values()) {
            if (sessionKey != null && sessionKey.equals(user.sessionKey)) return user;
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
