/*
 * Turns Android listener interfaces into extension functions that take one lambda, forwarding a
 * single callback each and leaving the other callbacks empty. The text, page and transition
 * helpers add a listener, so calling them twice stacks both lambdas. The search helper sets the
 * view's only query listener, so a later call replaces the earlier one.
 */
package be.peldania.app.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.transition.Transition
import androidx.viewpager.widget.ViewPager

fun EditText.onChange(cb: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Fires once per edit, after the text has changed; a null Editable becomes the string
            // "null" through Kotlin's nullable toString.
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}


fun ViewPager.onPageChange(pageChange: (position: Int) -> Unit) {
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Reports only the settled page index, not the positions seen while dragging.
        override fun onPageSelected(position: Int) {
            pageChange.invoke(position)
        }

    })
}


fun Transition.onTransitionEnd(transitionEnd: () -> Unit) {
    this.addListener(object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        // A cancelled transition never reaches this callback, so the lambda runs only on a normal
        // end.
        override fun onTransitionEnd(transition: Transition) {
            transitionEnd.invoke()
        }
    })
}

fun SearchView.onQueryChange(queryChange: (query: String) -> Unit) {
    this.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
        // Returning true marks a submit as handled, so the SearchView skips its default submit
        // action.
        override fun onQueryTextSubmit(query: String) = true

        override fun onQueryTextChange(query: String): Boolean {
            // Runs on every keystroke, including when the query is cleared.
            queryChange.invoke(query)
            return true
        }
    })
}
