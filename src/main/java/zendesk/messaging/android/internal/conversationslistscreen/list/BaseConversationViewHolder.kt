/*
 * Shared holder supertype letting one adapter hold conversation and load-more rows.
 */
package zendesk.messaging.android.internal.conversationslistscreen.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class BaseConversationViewHolder(private val view: View) :
    RecyclerView.ViewHolder(view)
