package com.obterex.sdk.tool.provider;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.FunSdk;

/**
 * Hands the tools library's files (FPPictureSelector.getCacheDir) to the camera and the cropper.
 * The manifest declares it with the authority {@link #getAuthority()}.
 */
public class FPFileProvider extends FileProvider {

    public static String getAuthority() {
        return FunSdk.getAppContext().getPackageName() + ".fp.tools.fileprovider";
    }
}
