/*
 * Turns the game list array into FPGame objects, one per JSON object. A null array gives an empty
 * list, entries that are not objects are skipped, and missing fields take the org.json defaults:
 * "" for text and 0 for role_count.
 */
package com.obterex.sdk.account.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the passport user (/rolesapi/get_fp_game_list).
 */
public class FPGame {
    public String appId;
    public String name;
    public String icon;
    public int role_count;

    public static List<FPGame> parseJsonArray(JSONArray array) {
        List<FPGame> games = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            FPGame game = new FPGame();
            game.appId = item.optString("app_id");
            game.name = item.optString("name");
            game.icon = item.optString("icon");
            game.role_count = item.optInt("role_count");
            games.add(game);
        }
        return games;
    }
}
