/*
 * Gathers the views of the scanner screen under a CoordinatorLayout root: a CameraX PreviewView
 * for the camera feed, a GraphicOverlay, an OverlayLayout, a VideoView, a help graphic, info and
 * bottom areas, a toolbar, a brand area, an icon and a backdrop. The preview and help custom views
 * are not fields here; they sit in a nested PreviewHelpBinding and are reached as
 * previewHelpBinding.previewView and previewHelpBinding.helpView. getRoot returns the
 * CoordinatorLayout.
 */
package com.dalratix.docv.capturesdk.databinding;

import android.view.View;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalratix.docv.capturesdk.common.view.BrandLayout;
import com.dalratix.docv.capturesdk.common.view.CustomToolbar;
import com.dalratix.docv.capturesdk.common.view.GraphicOverlay;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.InfoLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.OverlayLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerBottomLayout;
import com.dalratix.docv.capturesdk.feature.scanner.presentation.ui.ScannerHelpGraphic;

public final class ScannerBinding implements ViewBinding {

    @NonNull
    public final CoordinatorLayout rootLayout;

    /**
     * backdrop is a plain View, the same type as the textureView argument, so the compiler cannot
     * catch the two being swapped in the constructor call.
     */
    @NonNull
    public final View backdrop;

    @NonNull
    public final BrandLayout brandLayout;

    @NonNull
    public final InfoLayout infoLayout;

    @NonNull
    public final ScannerBottomLayout bottomLayout;

    /**
     * Holding the nested binding keeps its fields, including its own rootLayout and contentLayout,
     * reachable from scanner code.
     */
    @NonNull
    public final PreviewHelpBinding previewHelpBinding;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final CustomToolbar toolbar;

    @NonNull
    public final OverlayLayout overlayLayout;

    /**
     * This is CameraX's androidx.camera.view.PreviewView, a different class from the PreviewView
     * inside previewHelpBinding; code that uses both must qualify one of the names.
     */
    @NonNull
    public final PreviewView cameraPreview;

    @NonNull
    public final GraphicOverlay graphicOverlay;

    @NonNull
    public final VideoView videoView;

    @NonNull
    public final ScannerHelpGraphic helpGraphic;

    /**
     * The argument order does not follow the field order, and several arguments share a type (for
     * example loaderLayout and headerLayout are both ConstraintLayouts), so a positional mistake
     * still compiles; loaderLayout, textureView, progressIndicator, guideline and headerLayout are
     * not stored.
     */
    public ScannerBinding(@NonNull CoordinatorLayout rootLayout,
                          @NonNull View backdrop,
                          @NonNull BrandLayout brandLayout,
                          @NonNull PreviewHelpBinding previewHelpBinding,
                          @NonNull ScannerBottomLayout bottomLayout,
                          @NonNull InfoLayout infoLayout,
                          @NonNull ConstraintLayout loaderLayout,
                          @NonNull CustomToolbar toolbar,
                          @NonNull OverlayLayout overlayLayout,
                          @NonNull View textureView,
                          @NonNull CircularProgressIndicator progressIndicator,
                          @NonNull Guideline guideline,
                          @NonNull GraphicOverlay graphicOverlay,
                          @NonNull VideoView videoView,
                          @NonNull AppCompatImageView iconView,
                          @NonNull PreviewView cameraPreview,
                          @NonNull ScannerHelpGraphic helpGraphic,
                          @NonNull ConstraintLayout headerLayout) {
        this.rootLayout = rootLayout;
        this.backdrop = backdrop;
        this.brandLayout = brandLayout;
        this.previewHelpBinding = previewHelpBinding;
        this.bottomLayout = bottomLayout;
        this.infoLayout = infoLayout;
        this.toolbar = toolbar;
        this.overlayLayout = overlayLayout;
        this.graphicOverlay = graphicOverlay;
        this.videoView = videoView;
        this.iconView = iconView;
        this.cameraPreview = cameraPreview;
        this.helpGraphic = helpGraphic;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

}
