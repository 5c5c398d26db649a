package com.obterex.sdk.account;

import java.io.Serializable;

/**
 * The game role a login is for; kept with the user (serialised with it).
 */
public class FPRole implements Serializable {
}
