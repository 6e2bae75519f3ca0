/*
 * Binds the layout that hosts the help and preview custom views, keeping its root, brand area and
 * content container alongside them; ScannerBinding embeds an instance, so scanner code reaches
 * these views through its previewHelpBinding field.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalratix.docv.capturesdk.common.view.BrandLayout;
import com.dalratix.docv.capturesdk.feature.help.presentation.ui.HelpView;
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewView;

/**
 * The binding class for {@link PreviewView} and {@link HelpView} layout.
 */
public final class PreviewHelpBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BrandLayout brandLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final HelpView helpView;

    @NonNull
    public final PreviewView previewView;

    /**
     * Three arguments are ConstraintLayouts and contentLayout comes after previewView, so a
     * swapped order still compiles but wires the wrong view; bottomLayout and divider are not
     * stored.
     */
    public PreviewHelpBinding(@NonNull ConstraintLayout rootLayout,
                              @NonNull BrandLayout brandLayout,
                              @NonNull ConstraintLayout bottomLayout,
                              @NonNull HelpView helpView,
                              @NonNull PreviewView previewView,
                              @NonNull ConstraintLayout contentLayout,
                              @NonNull View divider) {
        this.rootLayout = rootLayout;
        this.brandLayout = brandLayout;
        this.contentLayout = contentLayout;
        this.helpView = helpView;
        this.previewView = previewView;
    }

    /**
     * Returns the outer ConstraintLayout, not contentLayout.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
