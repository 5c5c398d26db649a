package com.`milavia`.sdk.base.device_level

/**
 * Device grade, ordered from weakest to strongest after [Undefined], so a smaller value is a
 * weaker device. The config refers to a grade by its number: 1 = [VeryLow] .. 5 = [VeryHigh].
 */
internal enum class DeviceGradle {
    Undefined, VeryLow, Low, Middle, High, VeryHigh;

    fun nameToLower(): String = name.lowercase()

    companion object {
        /** Any number outside 1..5 gives [Undefined]. */
        fun valueOf(level: Int): DeviceGradle =
            if (level in 1..VeryHigh.ordinal) entries[level] else Undefined
    }
}
