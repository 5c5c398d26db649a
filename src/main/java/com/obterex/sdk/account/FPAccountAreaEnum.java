package com.obterex.sdk.account;

/**
 * The game's area: the global passport or the mainland China one.
 */
public enum FPAccountAreaEnum {
    GLOBAL,
    CN
}
