/*
 * Tags a tapped URI with its origin. findByType maps a name back to a source with an exact,
 * case-sensitive match, so "image" gives null.
 */
package zendesk.android.messaging

/**
 * Where a URI the user tapped comes from.
 */
public enum class UrlSource {
    IMAGE,
    LINK_MESSAGE_ACTION,
    WEBVIEW_MESSAGE_ACTION;

    public companion object {
        /** The source whose name is [type], or null when there is none. */
        public fun findByType(type: String): UrlSource? = values().firstOrNull { it.name == type }
    }
}
