/*
 * Holds direct, final references to the views of a list screen (a root ConstraintLayout with a
 * brand area, a content area, an icon, a title, a list and two buttons) so callers reach them
 * without looking them up by id; getRoot hands back the root for attaching.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dalratix.docv.capturesdk.common.view.BrandLayout;

public final class ListScreenBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BrandLayout brandLayout;

    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final AppCompatImageView iconView;

    /**
     * The binding only stores the RecyclerView; the caller must set an adapter and a layout
     * manager before any items appear.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * Every argument must be non-null, but only the views with a matching field are stored;
     * bottomLayout, guideline and progressBar are not reachable through this binding.
     */
    public ListScreenBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull BrandLayout brandLayout,
                             @NonNull AppCompatButton primaryButton,
                             @NonNull AppCompatButton secondaryButton,
                             @NonNull ConstraintLayout contentLayout,
                             @NonNull ConstraintLayout bottomLayout,
                             @NonNull Guideline guideline,
                             @NonNull AppCompatImageView iconView,
                             @NonNull ProgressBar progressBar,
                             @NonNull RecyclerView recyclerView,
                             @NonNull AppCompatTextView titleText) {
        this.rootLayout = rootLayout;
        this.brandLayout = brandLayout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    /**
     * The root returned here is the view a caller passes to setContentView or adds to a parent.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
