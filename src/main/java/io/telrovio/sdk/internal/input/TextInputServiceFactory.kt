/*
 * Factory function installed as Compose's text input factory. Each call wraps the platform service
 * in a TextInputServiceWrapper bound to the owning ComposeTextInput.
 */
package io.telrovio.sdk.internal.input

import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.text.input.TextInputService

internal class TextInputServiceFactory(
    private val owner: ComposeTextInput,
) : (PlatformTextInputService) -> TextInputService {
    override fun invoke(platformTextInputService: PlatformTextInputService) =
        TextInputService(
            TextInputServiceWrapper(
                platformTextInputService,
                owner,
            ),
        )
}
