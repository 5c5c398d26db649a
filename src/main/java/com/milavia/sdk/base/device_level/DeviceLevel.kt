/*
 * Works out a device performance grade from a JSON rule config and writes it in lowercase to the
 * shared device info. init grades the device right away, using whatever config getConfig can load.
 * It then asks for remote config, and when that arrives the config is replaced and the grade
 * worked out again, so the later result overwrites the earlier one. Matching walks the config's
 * "rule" array in order. Each entry may join several rule names with "&", and each name is sent to
 * a matcher for device type, memory, GPU or CPU frequency. A GPU that matches no listed name falls
 * back to prefix guessing, which also sends a tracking event.
 */
package com.`milavia`.sdk.base.device_level

import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.proxy.BiProxy
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunJson
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONObject

/**
 *  device level
 */
internal class DeviceLevel {

    /**
     * Config in use; it stays null until getConfig loads it lazily or the remote callback replaces
     * it.
     */
    private var mConfigJson: JSONObject? = null

    fun init(jo: JSONObject) {
        FunLog.d("$TAG >> DeviceLevel::init > ${jo}")
        val url = FunJson.optString(jo, "url")
        val appId = FunJson.optString(jo, "app_id")
        val packageId = FunJson.optString(jo, "package_id")
        // The game id falls back to app_id, and the refresh interval defaults to 1440 when the key
        // is absent.
        val gameID = FunJson.optString(jo, "device_level_game", appId)
        val appKey = FunJson.optString(jo, "device_level_app_key", "YOUR_DEVICE_LEVEL_APP_KEY")
        val updateInterval = FunJson.optLong(jo, "device_level_interval", 1440)

        // Grading runs before the network request, so a grade is stored even if the remote call
        // never succeeds.
        deviceLevelLower()
        askRemoteConfig(Tools.ApiInfo(url, gameID, appId, appKey!!, packageId, updateInterval))
    }

    /**
     * Both init and the remote-config callback call this, so the stored deviceGrade always
     * reflects the config current at that moment.
     */
    fun deviceLevelLower(): String {
        val grade = matchDeviceLevel().nameToLower()
        FunLog.i("$TAG >> DeviceLevel::deviceLevelLower > deviceGrade: {0}", grade)
        DeviceUtils.getDeviceInfo().deviceGrade = grade
        return grade
    }

    private fun askRemoteConfig(info: Tools.ApiInfo) {
        Tools.askRemoteConfig(info) {
            // The config has to be swapped before regrading; otherwise deviceLevelLower would
            // match against the old rules.
            mConfigJson = it
            deviceLevelLower()
        }
    }

    /**
     * Uses the in-memory config first, otherwise loads it through Tools and caches it; the !!
     * throws if neither source yields a config.
     */
    private fun getConfig(): JSONObject = (mConfigJson
            ?: Tools.getConfigJson(FunSdk.getAppContext())
                    .apply { mConfigJson = this })!!

    /**
     * 匹配设备等级
     * 根据 Rule 规则链，按确定的顺序，从前往后，依次进行匹配。直到一个规则值能够匹配出确定等级为止，终止后续规则的判定。
     */
    private fun matchDeviceLevel(): DeviceGradle {
        // Entries are tried in array order. Within one entry, every "&"-joined rule runs, and the
        // defined grade that compares smaller under DeviceGradle's ordering is kept.
        val config = getConfig()
        FunLog.d("${TAG} >> DeviceLevel::matchDeviceLevel > config: {0}", config)
        FunJson.optJArray(config, "rule", null)?.also {
            var deviceGradle = DeviceGradle.Undefined
            for (i in 0 until it.length()) {
                it.optString(i)
                        ?.split("&")
                        ?.forEach { rule ->
                            FunLog.i(
                                "$TAG >> DeviceLevel::matchDeviceLevel > match rule: {0}",
                                rule
                            )
                            // The trim lets entries such as "memory & cpu_frequency" carry spaces
                            // around the separator.
                            findDeviceLevelByRule(rule.trim(), config)
                                .also { matchedGrade ->
                                    if (deviceGradle == DeviceGradle.Undefined)
                                        deviceGradle = matchedGrade
                                    else if (matchedGrade != DeviceGradle.Undefined
                                        && matchedGrade < deviceGradle
                                    )
                                        deviceGradle = matchedGrade
                                }
                        }
                // The first entry that gives a defined grade ends the search, so later entries act
                // only as fallbacks.
                if (deviceGradle != DeviceGradle.Undefined) {
                    return deviceGradle
                }
            }
            // This is reached only when no entry gave a grade, including an empty "rule" array, so
            // the value is Undefined.
            return deviceGradle
        }
        return DeviceGradle.Undefined
    }

    private fun findDeviceLevelByRule(
        rule: String?,
        config: JSONObject
    ): DeviceGradle {
        // Each rule name is also the config key for its data: device_type needs an object, memory
        // and cpu_frequency need arrays, and gpu gets the whole config because its fallback also
        // reads "gpu_rule".
        return when (rule) {
            "device_type" -> matchDeviceType(
                DeviceUtils.getDeviceInfo().unityDeviceType,
                FunJson.optJObject(config, rule)!!
            )
            "memory" -> matchMemory(
                DeviceUtils.getDeviceInfo().unityMemory,
                FunJson.optJArray(config, rule)!!
            )
            "gpu" -> matchGPU(DeviceUtils.getDeviceInfo().unityGpuName, config)
            "cpu_frequency" -> matchCPUFreq(
                DeviceUtils.getDeviceInfo().unityCpuFreq,
                FunJson.optJArray(config, rule)!!
            )
            else -> {
                FunLog.w("$TAG >> DeviceLevel::findDeviceLevelByRule > invalid rule: {0}", rule)
                DeviceGradle.Undefined
            }
        }
    }

    /**
     * 根据机型匹配设备等级，取第一个匹配的机型。
     */
    private fun matchDeviceType(deviceType: String, deviceTypeJo: JSONObject): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchDeviceType > deviceType: {0}", deviceType)
        // An empty model name or an empty mapping cannot match anything.
        if (TextUtils.isEmpty(deviceType) || deviceTypeJo.length() == 0) {
            FunLog.w("$TAG >> DeviceLevel::matchDeviceType > deviceType or rules is empty")
            return DeviceGradle.Undefined
        }
        // The device name and every key pass through the same replaceSpecialChars call, so both
        // sides are compared in the same normalized form.
        val fixedDeviceModel = Tools.replaceSpecialChars(deviceType)
        var deviceGradle = DeviceGradle.Undefined
        // The first matching key in the JSON object's iteration order wins.
        for (key in deviceTypeJo.keys()) {
            if (fixedDeviceModel == Tools.replaceSpecialChars(key)) {
                deviceGradle = DeviceGradle.valueOf(FunJson.optInt(deviceTypeJo, key))
                break
            }
        }
        FunLog.d("$TAG >> DeviceLevel::matchDeviceType > match level: {0}", deviceGradle.name)
        return deviceGradle
    }

    /**
     * 根据 GPU 名称匹配设备等级，未匹配到时按前缀规则推测。
     */
    private fun matchGPU(gpuName: String?, dataJson: JSONObject): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchGPU > gpuName: {0}", gpuName)
        if (gpuName.isNullOrEmpty()) {
            return DeviceGradle.Undefined
        }
        // The "gpu" object maps normalized GPU names to integer levels, which
        // DeviceGradle.valueOf(Int) turns into grades.
        val gpuRuleJo = FunJson.optJObject(dataJson, "gpu")
        var gpuLevel = DeviceGradle.Undefined
        val fixGpuName = Tools.replaceSpecialChars(gpuName)
        for (key in gpuRuleJo.keys()) {
            if (fixGpuName == Tools.replaceSpecialChars(key)) {
                gpuLevel = DeviceGradle.valueOf(FunJson.optInt(gpuRuleJo, key))
                break
            }
        }
        when (gpuLevel) {
            // Only a miss falls through to prefix guessing; a direct name match returns without
            // guessing or tracking.
            DeviceGradle.Undefined -> return handleGuessGPU(fixGpuName, dataJson)
            else -> FunLog.d(
                "${TAG} >> DeviceLevel::matchGPU > match level: {0}",
                gpuLevel
            )
        }
        return gpuLevel
    }

    /**
     * 根据指定前缀规则，在当前GPU前缀中，状态匹配，且提取在指定前缀后的数字部分所代表数值。
     */
    private fun handleGuessGPU(fixGpuName: String, dataJson: JSONObject): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::handleGuessGPU > fixGpuName: {0}", fixGpuName)
        // Guessing happens only when a "gpu_rule" object exists, and that object is expected to
        // hold a "prefix" array.
        FunJson.optJObject(dataJson, "gpu_rule", null)?.also {
            return matchGPUPrefix(fixGpuName, FunJson.optJArray(it, "prefix")!!)
        }
        return DeviceGradle.Undefined
    }

    /**
     * Each prefix entry looks like {key, conf:[{min,max,level}]}. For example, with key "Abc" and
     * the GPU name "Abc640", the suffix is "640" and the number is 640, and a conf entry
     * {min:600,max:699} supplies the grade.
     */
    private fun matchGPUPrefix(fixGpuName: String, prefixJArray: JSONArray): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchGPUPrefix > fixGpuName: {0}", fixGpuName)
        var gradle = DeviceGradle.Undefined
        for (i in 0 until prefixJArray.length()) {
            val prefixJO = FunJson.opt(prefixJArray, i) as JSONObject
            val fixKey = Tools.replaceSpecialChars(FunJson.optString(prefixJO, "key"))
            FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > fixKey: {0}", fixKey)
            // Blank keys are skipped, because an empty prefix would match every name.
            if (fixKey.isNullOrEmpty() || !fixGpuName.startsWith(fixKey)) {
                continue
            }
            val gpuSuffix = fixGpuName.substring(fixKey.length)
            FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > gpuSuffix: {0}", gpuSuffix)
            val findNumber = findFirstNumber(gpuSuffix)
            FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > findNumber: {0}", findNumber)
            if (!findNumber.first) {
                continue
            }
            val rulesList = parseGPUPrefixConf(FunJson.optJArray(prefixJO, "conf"))
            if (rulesList.isNullOrEmpty()) continue
            // All ranges are checked, so when ranges overlap the last matching conf entry decides
            // the grade.
            for (rule in rulesList) {
                if (findNumber.second in rule.min..rule.max) {
                    gradle = rule.level
                }
            }
            // The first prefix entry that gives a defined grade stops the scan.
            if (gradle != DeviceGradle.Undefined)
                break
        }
        // The event is sent on every guess, including when the result is Undefined, and it reports
        // memory after the same kbToGB rounding.
        JSONObject().apply {
            put("match", gradle.name)
            put("e_type", "guessGPUPrefix")
            put("u3d_gpu", DeviceUtils.getDeviceInfo().unityGpuName)
            put("u3d_device_model", DeviceUtils.getDeviceInfo().unityDeviceType)
            put("u3d_cpu_freq", DeviceUtils.getDeviceInfo().unityCpuFreq)
            put("u3d_memory", kbToGB(DeviceUtils.getDeviceInfo().unityMemory))
            BiProxy.track2("device_grade", "custom", this)
        }
        FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > match level: {0}", gradle)
        return gradle
    }

    /**
     * Reads only the leading digits, so "640Pro" gives (true, 640) while "Pro640" and "" give
     * (false, 0).
     */
    private fun findFirstNumber(input: String): Pair<Boolean, Int> {
        val sb = StringBuilder()
        val isValid = false
        for (char in input) {
            if (char.isDigit()) sb.append(char) else break
        }
        if (sb.isEmpty()) {
            return Pair(isValid, 0)
        }
        // A digit run too long for Int makes toInt throw; that is caught and reported as (false,
        // 0).
        try {
            return Pair(true, sb.toString().toInt())
        } catch (e: Throwable) {
            FunLog.w("$TAG >> DeviceLevel::findFirstNumber > sb.toInt fail", e)
        }
        return Pair(isValid, 0)
    }

    /**
     * Returns null for a missing or empty array. Entries are dropped when min or max is missing
     * (defaulting to -1) or when the level maps to Undefined, so the returned list can be empty.
     */
    private fun parseGPUPrefixConf(jArray: JSONArray?): List<GPURule>? {
        if (jArray == null || jArray.length() == 0) return null
        val list = ArrayList<GPURule>()
        for (i in 0 until jArray.length()) {
            val jsonObject = FunJson.opt(jArray, i) as JSONObject
            val min = FunJson.optInt(jsonObject, "min", -1)
            val max = FunJson.optInt(jsonObject, "max", -1)
            val level = DeviceGradle.valueOf(FunJson.optInt(jsonObject, "level"))
            if (min < 0 || max < 0 || level == DeviceGradle.Undefined)
                continue
            list.add(GPURule(min, max, level))
        }
        return list
    }

    /**
     * 根据手机的 CPU 主频来判断其设备性能。
     */
    private fun matchCPUFreq(cpuFreq: Long, freqJArray: JSONArray): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchCPUFreq > cpuFreq:{0}", cpuFreq)
        // The array holds at least four thresholds in descending order for VeryHigh, High, Middle
        // and Low; a non-positive frequency is treated as unknown.
        if (cpuFreq <= 0L || freqJArray.length() < 4) {
            FunLog.w("$TAG >> DeviceLevel::matchCPUFreq > freqJArray.length < 4, Undefined")
            return DeviceGradle.Undefined
        }
        // Example: with [2800,2400,2000,1600], a frequency of 2200 fails the first two checks and
        // passes the third, so the grade is Middle. Anything below 1600 is VeryLow.
        val deviceLevel = if (cpuFreq >= freqJArray.optLong(0)) {
            DeviceGradle.VeryHigh
        } else if (cpuFreq >= freqJArray.optLong(1)) {
            DeviceGradle.High
        } else if (cpuFreq >= freqJArray.optLong(2)) {
            DeviceGradle.Middle
        } else if (cpuFreq >= freqJArray.optLong(3)) {
            DeviceGradle.Low
        } else {
            DeviceGradle.VeryLow
        }
        FunLog.d("$TAG >> DeviceLevel::matchCPUFreq > match level: {0}", deviceLevel)
        return deviceLevel
    }

    /**
     * 根据手机的 Memory 大小来判断其设备性能。
     */
    private fun matchMemory(memory: Long, memoryJArray: JSONArray): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchMemory > memory: {0}", memory)
        if (memory <= 0L || memoryJArray.length() < 4) {
            FunLog.w("$TAG >> DeviceLevel::matchCPUFreq > memoryJArray.length < 4, Undefined")
            return DeviceGradle.Undefined
        }
        // The thresholds are compared against the value after kbToGB, not the raw memory value.
        val memoryGB = kbToGB(memory)
        FunLog.d("$TAG >> DeviceLevel::matchMemory > memoryGB: {0}", memoryGB)
        // Example: memory 6000 becomes ceil(5.86) = 6; with thresholds [8,6,4,3] that gives High.
        val level = if (memoryGB >= memoryJArray.optLong(0)) {
            DeviceGradle.VeryHigh
        } else if (memoryGB >= memoryJArray.optLong(1)) {
            DeviceGradle.High
        } else if (memoryGB >= memoryJArray.optLong(2)) {
            DeviceGradle.Middle
        } else if (memoryGB >= memoryJArray.optLong(3)) {
            DeviceGradle.Low
        } else {
            DeviceGradle.VeryLow
        }
        FunLog.d("$TAG >> DeviceLevel::matchMemory > match level: {0}", level)
        return level
    }

    /**
     * Divides by 1024 and rounds up, so 3500 becomes ceil(3.42) = 4.0.
     */
    private fun kbToGB(memory: Long): Double = ceil(memory.toDouble() / 1024)

    companion object {
        const val TAG = "[deviceLevel]"

        // The single instance is built lazily under a lock, so concurrent first calls to
        // getInstance share one object.
        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceLevel()
        }

        @JvmStatic
        fun getInstance() = sInstance
    }
}
