package com.`milavia`.sdk.base.device_level

/** A GPU model number range (both ends inclusive) and the grade it maps to. */
internal data class GPURule(val min: Int, val max: Int, val level: DeviceGradle)
