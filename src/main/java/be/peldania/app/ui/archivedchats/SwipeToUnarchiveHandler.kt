/*
 * Reuses SwipeHandler for archived chats. A left swipe shows the unarchive text, and onSwiped gets
 * the swiped row's view holder.
 */
package be.peldania.app.ui.archivedchats

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import be.peldania.app.R
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.ui.main.talk.swipetoarchive.SwipeHandler

class SwipeToUnarchiveHandler(context: Context, onSwiped: (RecyclerView.ViewHolder) -> Unit) :
    SwipeHandler(context, ItemTouchHelper.LEFT, getThemeColor(), context.getString(R.string.swipe_unarchive), onSwiped)
