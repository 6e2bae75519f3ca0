package com.dalratix.docv.capturesdk.di;

import android.app.Application;

import com.dalratix.docv.capturesdk.common.config.model.Model;
import com.dalratix.docv.capturesdk.common.network.repository.NetworkRepository;
import com.dalratix.docv.capturesdk.core.pipeline.model.SelfieRange;
import com.dalratix.docv.capturesdk.core.provider.interfaces.ModelProvider;
import com.dalratix.docv.capturesdk.feature.orchestrator.CaptureOrchestrator;
import com.dalratix.docv.capturesdk.feature.scanner.data.ViewDimensions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The component for the capture framework.
 */
public interface CaptureComponent {

    @NotNull
    Application getApplication();

    @NotNull
    CaptureOrchestrator getOrchestrator();

    @NotNull
    ViewDimensions getViewDimensions();

    void setViewDimensions(@NotNull ViewDimensions viewDimensions);

    @NotNull
    NetworkRepository getNetworkRepository();

    /**
     * The quality, frame and selfie providers and getThreshold all return ModelProvider<Model>.
     * The compiler cannot catch one being used in place of another, so choose by getter.
     */
    @NotNull
    ModelProvider<Model> getQualityModelProvider();

    @NotNull
    ModelProvider<Model> getFrameModelProvider();

    @NotNull
    ModelProvider<Model> getSelfieModelProvider();

    @NotNull
    ModelProvider<Model> getThreshold();

    @NotNull
    List<SelfieRange> getSelfieRanges();

    void setSelfieRanges(@NotNull List<SelfieRange> selfieRanges);

}
