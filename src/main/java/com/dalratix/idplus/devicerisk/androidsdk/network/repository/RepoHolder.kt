/*
 * Lazily creates one ApiClient and one MixPanelRepository on first access and reuses them
 * afterwards.
 */
package com.dalratix.idplus.devicerisk.androidsdk.network.repository

import com.dalratix.idplus.devicerisk.androidsdk.webservice.ApiClient

internal class RepoHolder {

    private val lazyApiClient = lazy { ApiClient() }
    val apiClient get() = lazyApiClient.value

    /**
     * First access also creates the ApiClient; the default lazy is synchronized, so concurrent
     * first reads still build a single instance of each.
     */
    private val lazyMixPanelRepository = lazy { MixPanelRepository(apiClient.mixPanelApiService) }
    val mixPanelRepository get() = lazyMixPanelRepository.value
}
