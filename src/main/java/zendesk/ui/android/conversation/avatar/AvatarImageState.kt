/*
 * Describes how an avatar is drawn. The Builder starts from the defaults and copies the state on
 * each setter, so fields that are not set keep their defaults.
 */
package zendesk.ui.android.conversation.avatar

import androidx.annotation.ColorInt

/** The shape an avatar is cut to. */
public enum class AvatarMask {
    CIRCLE
}

/**
 * An avatar: the image at [uri], cut to [mask], on [backgroundColor].
 */
public data class AvatarImageState(
    val uri: String? = null,
    val mask: AvatarMask = AvatarMask.CIRCLE,
    @ColorInt val backgroundColor: Int = 0,
) {
    public class Builder {
        private var state = AvatarImageState()

        public fun uri(uri: String): Builder = apply { state = state.copy(uri = uri) }

        public fun mask(mask: AvatarMask): Builder = apply { state = state.copy(mask = mask) }

        public fun backgroundColor(@ColorInt color: Int): Builder = apply { state = state.copy(backgroundColor = color) }

        /**
         * Returns the current immutable state; later setter calls make new copies and leave it
         * unchanged.
         */
        public fun build(): AvatarImageState = state
    }
}
