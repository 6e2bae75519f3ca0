/*
 * View helpers for the UI: dp sizes, tinted bubble backgrounds, padded text views, and image
 * loading through one shared OkHttp client whose callbacks run off the main thread and post their
 * results back to it.
 */
package zendesk.ui.android

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import java.io.IOException
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Rounds to the nearest pixel: 12 dp at density 2.75 is 33 px.
 */
internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

/** Draws the bubble [resource] behind this view, filled with [color]. */
internal fun View.setBubble(@DrawableRes resource: Int, @ColorInt color: Int) {
    setBackgroundResource(resource)
    // Tinting after setting the resource colours the drawable just set.
    backgroundTintList = ColorStateList.valueOf(color)
}

internal fun Context.paddedTextView(): TextView =
    TextView(this).apply { setPadding(dp(12), dp(8), dp(12), dp(8)) }

/** Fetches the pictures that views show from their URLs. */
internal val imageClient = OkHttpClient()

/**
 * Fetches the picture at [url] off the main thread and decodes it; on the main thread, shows it in this view, or calls
 * [failed] when the fetch or the decoding fails.
 */
internal fun ImageView.showImageFrom(url: HttpUrl, failed: () -> Unit) {
    imageClient.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = show(null)

        // use closes the response; a non-2xx code, or a body BitmapFactory can't decode, yields
        // null, which leads to the failed callback.
        override fun onResponse(call: Call, response: Response) =
            show(response.use { if (it.isSuccessful) BitmapFactory.decodeStream(it.body!!.byteStream()) else null })

        private fun show(bitmap: Bitmap?) {
            // Views must be touched on the main thread, so both outcomes are posted there.
            Handler(Looper.getMainLooper()).post { if (bitmap == null) failed() else setImageBitmap(bitmap) }
        }
    })
}
