/*
 * Declares how tapped URIs are opened, plus a fallback that only logs a warning with the URI and
 * its source.
 */
package zendesk.messaging.android.internal

import zendesk.android.messaging.UrlSource
import zendesk.logger.Logger

/**
 * Opens the URIs the user taps in the message log.
 */
public fun interface UriHandler {
    /**
     * As a fun interface, it can take a lambda as the handler.
     */
    public fun handle(uri: String, source: UrlSource)
}

/**
 * Used until the host hands in its own [UriHandler]: it has no context to open anything with, so it
 * logs the tap.
 */
internal object DefaultUriHandler : UriHandler {
    override fun handle(uri: String, source: UrlSource) {
        Logger.warn("DefaultUriHandler", "No UriHandler set, $source uri not opened: $uri")
    }
}
