/*
 * Binds a loading layout and exposes only its root ConstraintLayout, which getRoot returns; the
 * ProgressBar passed to the constructor is not kept, so it is not reachable from here.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LoadingBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    public LoadingBinding(@NonNull ConstraintLayout rootLayout,
                          @NonNull ProgressBar progressBar) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
