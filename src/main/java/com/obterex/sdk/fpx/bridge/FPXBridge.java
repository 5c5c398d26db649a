/*
 * Bridges calls between a Unity game and the FPX core. JSON strings from Unity are turned into
 * maps and passed to FPX.init, call, callBool or callString. Results that FPX reports back are
 * wrapped as JSON and sent to a Unity game object. The only shared state is the target object
 * name, which setGameObjectName stores. Callbacks go to whatever name is stored when they fire, so
 * it should be set before any init result arrives.
 */
package com.obterex.sdk.fpx.bridge;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.FPX;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPXBridge {
    /**
     * Name of the Unity game object that receives every FPXCallback message; it stays null until
     * setGameObjectName is called.
     */
    private static String sGameObjectName;

    public static void setGameObjectName(String name) {
        FunLog.i("[FPXBridge] setGameObjectName: [{0}]", name);
        sGameObjectName = name;
    }

    /**
     * Copies only top-level keys, so nested JSON objects and arrays stay JSONObject and JSONArray
     * values, unlike call, which converts them. A null, empty or unparseable config still reaches
     * FPX.init, either as an empty map or with whichever keys were copied before the error.
     */
    public static void init(String config) {
        Map<String, Object> configMap = new HashMap<>();
        if (config != null && !config.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                Iterator ite = jsonObject.keys();
                while (ite.hasNext()) {
                    String key = (String) ite.next();
                    Object value = jsonObject.opt(key);
                    configMap.put(key, value);
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] init: [FPXBridge init error]");
                e.printStackTrace();
            }
        }

        // FPX invokes this listener for each result, and its three strings become one JSON message
        // for Unity.
        FPX.init(configMap, (wrapperName, funcName, result) -> {
            String paramsStr = toJson(wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [wrapperName: {0}  funcName: {1}  result: {2}]", wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [paramsStr: {0} ]", paramsStr);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPXCallback", paramsStr);
        });
    }


    public static void call(String moduleId, String methodId, String params) {
        FunLog.i("[FPXBridge] call : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", moduleId, methodId, params);
        // The literal strings "null" and "NULL" count as no parameters, so FPX receives an empty
        // map instead of hitting a parse error.
        if (params == null || params.equals("null") || params.equals("NULL")) {
            params = "";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        if (!params.isEmpty()) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                parseJson2Map(paramsJson, paramsMap);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        FPX.call(moduleId, methodId, paramsMap);
    }

    /**
     * Fills map recursively: JSONObject values become nested HashMaps and JSONArray values become
     * ArrayLists. Array elements are copied as they are, so {"a":{"b":1},"c":[1,{"d":2}]} gives
     * a={b=1} and a list c holding 1 and a JSONObject.
     */
    private static void parseJson2Map(JSONObject jsonObject, Map<String, Object> map) {
        Iterator ite = jsonObject.keys();
        while (ite.hasNext()) {
            String key = (String) ite.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                Map<String, Object> childMap = new HashMap<>();
                parseJson2Map((JSONObject) value, childMap);
                map.put(key, childMap);
            } else if (value instanceof JSONArray) {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    l.add(((JSONArray) value).opt(i));
                }
                map.put(key, l);
            } else {
                map.put(key, value);
            }
        }
    }

    /**
     * Handles parameters the same way as call, and returns FPX.callBool's answer even when params
     * failed to parse.
     */
    public static boolean callBool(String moduleId, String methodId, String params) {
        FunLog.i("[FPXBridge] callBool : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", moduleId, methodId, params);
        if (params == null || params.equals("null") || params.equals("NULL")) {
            params = "";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        if (!params.isEmpty()) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                parseJson2Map(paramsJson, paramsMap);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] callBool: [FPXBridge call error]");
                e.printStackTrace();

            }
        }
        return FPX.callBool(moduleId, methodId, paramsMap);
    }

    public static String callString(String moduleId, String methodId, String params) {
        FunLog.i("[FPXBridge] callString : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", moduleId, methodId, params);
        if (params == null || params.equals("null") || params.equals("NULL")) {
            params = "";
        }
        Map<String, Object> paramsMap = new HashMap<>();
        if (!params.isEmpty()) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                parseJson2Map(paramsJson, paramsMap);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] callString: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        return FPX.callString(moduleId, methodId, paramsMap);
    }

    /**
     * Builds {"module":..., "func":..., "result":{...}}. When result is null or not a JSON object
     * string, the exception is caught and the message carries only module and func.
     */
    private static String toJson(String wrapperName, String funcName, String result) {
        JSONObject callResult = new JSONObject();
        try {
            callResult.put("module", wrapperName);
            callResult.put("func", funcName);
            JSONObject resultJson = new JSONObject(result);
            callResult.put("result", resultJson);
        } catch (Exception e) {
            FunLog.e("[FPXBridge] toJson: [FPXBridge callback toJson error]");
        }
        return callResult.toString();
    }
}
