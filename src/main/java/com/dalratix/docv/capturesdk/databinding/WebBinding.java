/*
 * Binds a web screen and exposes its root, its WebView and its ProgressBar so callers drive the
 * page and the bar directly; getRoot returns the root ConstraintLayout.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalratix.docv.capturesdk.common.view.CustomToolbar;

public final class WebBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final WebView webView;

    /**
     * The CustomToolbar argument must be non-null but is not stored, so it is not reachable
     * through this binding.
     */
    public WebBinding(@NonNull ConstraintLayout rootLayout,
                      @NonNull CustomToolbar toolbar,
                      @NonNull ProgressBar progressBar,
                      @NonNull WebView webView) {
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
