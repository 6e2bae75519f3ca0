/*
 * Binds a CoordinatorLayout root that holds a fragment container, a circular progress indicator, a
 * backdrop and a progress container, and exposes only the root, through rootLayout and getRoot.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ProgressContainerBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootLayout;

    /**
     * All five views must be non-null, yet the four besides the root are not stored, so code that
     * needs them cannot get them from this binding.
     */
    public ProgressContainerBinding(@NonNull CoordinatorLayout rootLayout,
                                    @NonNull FragmentContainerView fragmentContainer,
                                    @NonNull CircularProgressIndicator progressIndicator,
                                    @NonNull View backdrop,
                                    @NonNull ConstraintLayout progressContainer) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
