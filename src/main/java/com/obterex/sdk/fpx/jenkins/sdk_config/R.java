package com.obterex.sdk.fpx.jenkins.sdk_config;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int deeplink_host_config = 2131689568;
    public static int deeplink_scheme_config = 2131689570;
  }
}
