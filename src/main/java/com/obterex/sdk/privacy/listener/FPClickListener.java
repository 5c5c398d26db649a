/*
 * Reports a click on a view, together with the T object that holds it.
 */
package com.obterex.sdk.privacy.listener;

import android.view.View;

public interface FPClickListener<T> {
    void onClick(T dialog, View clicked);
}
