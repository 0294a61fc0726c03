/*
 * A horizontal row holding a text label and a switch. init reads android:text from the layout
 * attributes into the label, then adds the label with zero width and weight 1, so it fills the
 * free space and the switch sits at the right end; switchIsChecked reads and writes the switch
 * directly.
 */
package be.peldania.app.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat

/** A row of a label (its `android:text`) and a switch, as on the notification settings. */
class LabeledSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val switch = SwitchCompat(context)

    var switchIsChecked: Boolean
        get() = switch.isChecked
        set(value) {
            switch.isChecked = value
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // Only one attribute is requested, so index 0 is android:text; getText gives null when the
        // layout leaves it out.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            label.text = getText(0)
            recycle()
        }
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
    }
}
