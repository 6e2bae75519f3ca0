/*
 * Binds a screen with a custom toolbar, a brand area, body text and primary and secondary buttons
 * under a root ConstraintLayout, and exposes its guideline as well; getRoot returns the root.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.dalratix.docv.capturesdk.common.view.BrandLayout;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;

public final class ToolbarScreenBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BrandLayout brandLayout;

    @NonNull
    public final AppCompatTextView bodyText;

    /**
     * Unlike the list screen binding, this one keeps the Guideline, so callers can read or change
     * the constraint position it marks.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final CustomToolbar toolbar;

    /**
     * card and wrapperCard are both CardViews and the two buttons share a type, so swapping either
     * pair compiles yet wires the fields wrongly; the two cards themselves are not stored.
     */
    public ToolbarScreenBinding(@NonNull ConstraintLayout rootLayout,
                                @NonNull CardView card,
                                @NonNull CardView wrapperCard,
                                @NonNull BrandLayout brandLayout,
                                @NonNull AppCompatButton primaryButton,
                                @NonNull AppCompatButton secondaryButton,
                                @NonNull CustomToolbar toolbar,
                                @NonNull Guideline guideline,
                                @NonNull AppCompatTextView bodyText) {
        this.rootLayout = rootLayout;
        this.brandLayout = brandLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.toolbar = toolbar;
        this.guideline = guideline;
        this.bodyText = bodyText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
