/*
 * A RecyclerView that hides itself and shows a separate empty view whenever its adapter is missing
 * or has no items. One observer object stays registered on whichever adapter is current. That
 * observer, setAdapter, setEmptyView and setAppBarLayout all rerun initEmptyView, so the setters
 * can be called in any order. Nothing changes until an empty view is set. With an app bar set, the
 * bar also gets a drag callback that blocks dragging while the list is empty.
 */
package be.peldania.app.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

class EmptyRecyclerView : RecyclerView {

    /**
     * Only full changes and count-changing events are handled, since item updates and moves leave
     * the count the same.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            initEmptyView()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            initEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            initEmptyView()
        }
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    internal fun getObserver(): AdapterDataObserver = observer


    private fun initEmptyView() {
        if (mEmptyView != null) {
            mAppbar?.apply {
                val params = this.layoutParams as CoordinatorLayout.LayoutParams
                // A default AppBarLayout.Behavior is created when the layout params have none, so
                // the drag callback has a behavior to attach to.
                if (params.behavior == null) {
                    params.behavior = AppBarLayout.Behavior()
                }
                val behavior = params.behavior as AppBarLayout.Behavior
                // The app bar can only be dragged while the list has items
                behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                        return adapter != null && adapter?.itemCount != 0
                    }
                })
            }


            mEmptyView!!.visibility =
                if (adapter == null || (adapter?.itemCount ?: 0) == 0)
                    VISIBLE else GONE
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty view
            // shows.
            this.visibility =
                if (adapter == null || (adapter?.itemCount ?: 0) == 0)
                    INVISIBLE else VISIBLE
        }
    }

    /**
     * The observer moves from the old adapter to the new one, so only the current adapter's
     * changes update the empty view; the new adapter's items are shown at once.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = this.adapter
        super.setAdapter(adapter)
        // Unregistering from the old adapter stops its later changes from toggling the empty view.
        oldAdapter?.unregisterAdapterDataObserver(observer)
        adapter?.registerAdapterDataObserver(observer)
        initEmptyView()
    }

    private var mEmptyView: View? = null


    private var mAppbar: AppBarLayout? = null

    fun setEmptyView(view: View) {
        mEmptyView = view
        initEmptyView()
    }

    fun setAppBarLayout(appBarLayout: AppBarLayout) {
        mAppbar = appBarLayout
        initEmptyView()
    }
}
