/*
 * Custom row that inflates profile_action_button into itself and sets its label text, label colour
 * and trailing arrow from the ProfileActionButton XML attributes when it is constructed. Each
 * constructor passes control to init, which inflates the layout and then applies every attribute
 * present in the set. setText changes the label afterwards.
 */
package be.peldania.app.ui.settings.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import be.peldania.app.R

/**
 * Wrapper layout to gather action button attributes and utils
 */
class ProfileActionButton : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With no attribute set nothing is inflated, so tvActionText and ivNext exist only for
        // instances built with attributes, and setText relies on them being there.
        if (attrs == null) return

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.profile_action_button, this, true)

        val typedArray = context
            .obtainStyledAttributes(attrs,
                R.styleable.ProfileActionButton
            )

        // indexCount counts only the attributes actually given, so getIndex walks just those, and
        // unset ones keep the layout's defaults.
        val lim = typedArray.indexCount
        if (lim > 0){
            for (i in 0 until lim) {
                when (val attr = typedArray.getIndex(i)) {
                    R.styleable.ProfileActionButton_pabText -> {
                        findViewById<TextView>(R.id.tvActionText).text =
                            typedArray.getText(attr)
                    }
                    // Falls back to black when the colour can't be read.
                    R.styleable.ProfileActionButton_pabTextColor -> {
                        findViewById<TextView>(R.id.tvActionText).setTextColor(
                            typedArray.getColor(attr, context.resources.getColor(android.R.color.black))
                        )
                    }
                    R.styleable.ProfileActionButton_pabWithArrow -> {
                        // A true value shows the arrow, and false removes it with GONE so the text
                        // can take its space.
                        val visible = typedArray.getBoolean(attr, true)
                        if (visible){
                            findViewById<ImageView>(R.id.ivNext).visibility =
                                View.VISIBLE
                        }
                        if (!visible){
                            findViewById<ImageView>(R.id.ivNext).visibility =
                                View.GONE
                        }
                    }
                }
            }
        }
        // Returns the TypedArray to the framework once every attribute has been read.
        typedArray.recycle()
    }


    fun setText(text: String){
        findViewById<TextView>(R.id.tvActionText)
            .text = text
    }

    override fun setOnClickListener(l: OnClickListener?){
        super.setOnClickListener(l)
    }
}
