/*
 * Holds a reply's success flag plus a mutable code, message and payload; equality and hash use
 * only success.
 */
package com.`milavia`.sdk.base.data

data class FunReply<T>(
    val success: Boolean = true
){
    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    constructor(
        success: Boolean = true,
        code: Int = 0,
        msg: String? = null,
        data: T? = null
    ) : this(success) {
        this.code = code
        this.msg = msg
        this.data = data
    }

    override fun toString(): String {
        return "FunReply(success=$success, code=$code, msg=$msg, data=$data)"
    }

    /**
     * Two replies with the same success flag are equal even when code, msg or data differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other is FunReply<*>){
            return success == other.success
        }
        return false
    }

    override fun hashCode(): Int {
        return success.hashCode()
    }

}
