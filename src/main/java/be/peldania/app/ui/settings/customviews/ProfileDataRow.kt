/*
 * Labelled value row that inflates profile_data_row into itself and sets up the label, the
 * EditText value, the trailing arrow and the divider from ProfileDataRow XML attributes. Each
 * constructor calls init, which applies only the attributes present in the set. Afterwards,
 * callers read and write the value through getValueText and setValueText, and toggle the arrow
 * with isArrowVisible. Without an attribute set, init returns before inflating, so these helpers
 * need a row built from XML with attributes.
 */
package be.peldania.app.ui.settings.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import be.peldania.app.R

/**
 * Wrapper layout to gather edit text attributes and utils
 */
class ProfileDataRow : ConstraintLayout {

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
        if (attrs == null) return

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.profile_data_row, this, true)

        val typedArray = context
            .obtainStyledAttributes(attrs,
                R.styleable.ProfileDataRow
            )

        // Only explicitly set attributes are indexed, so anything left out keeps whatever the
        // inflated layout declares.
        val lim = typedArray.indexCount
        if (lim > 0){
            for (i in 0 until lim) {
                when (val attr = typedArray.getIndex(i)) {
                    // The same flag drives both enabled and focusable and defaults to false, so
                    // with false the value is shown but can't be edited or focused.
                    R.styleable.ProfileDataRow_edrEditable -> {
                        findViewById<EditText>(R.id.etValue)
                            .isEnabled = typedArray.getBoolean(attr, false)
                        findViewById<EditText>(R.id.etValue)
                            .isFocusable = typedArray.getBoolean(attr, false)
                    }
                    R.styleable.ProfileDataRow_edrLabel -> {
                       findViewById<TextView>(R.id.tvLabel)
                           .text = typedArray.getText(attr)
                    }
                    R.styleable.ProfileDataRow_edrValueHint -> {
                        findViewById<EditText>(R.id.etValue)
                            .hint = typedArray.getText(attr)
                    }
                    // Takes raw InputType flags from XML, and uses 0 if the value can't be read.
                    R.styleable.ProfileDataRow_edrValueInputType -> {
                        findViewById<EditText>(R.id.etValue)
                            .inputType = typedArray.getInt(attr, 0)
                    }
                    R.styleable.ProfileDataRow_edrValueText -> {
                        findViewById<EditText>(R.id.etValue)
                            .setText(typedArray.getText(attr))
                    }
                    // true shows the arrow, and false makes it INVISIBLE so it still occupies its
                    // space. The two when blocks each handle one outcome of the same boolean.
                    R.styleable.ProfileDataRow_edrWithArrow -> {
                        when(typedArray.getBoolean(attr, true)){
                            true -> {
                               findViewById<ImageView>(R.id.ivNext)?.visibility =
                                   View.VISIBLE
                            }
                            else -> {}
                        }
                        when(typedArray.getBoolean(attr, true)){
                            false -> {
                                findViewById<ImageView>(R.id.ivNext)?.visibility =
                                    View.INVISIBLE
                            }
                            else -> {}
                        }
                    }
                    // Follows the same rule for the divider: true shows it, and false makes it
                    // INVISIBLE rather than GONE.
                    R.styleable.ProfileDataRow_edrWithDivider -> {
                        when(typedArray.getBoolean(attr, true)){
                            true -> {
                                findViewById<View>(R.id.vDivider)?.visibility =
                                    View.VISIBLE
                            }
                            else -> {}
                        }
                        when(typedArray.getBoolean(attr, true)){
                            false -> {
                                findViewById<View>(R.id.vDivider)?.visibility =
                                    View.INVISIBLE
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        }
        typedArray.recycle()
    }


    /**
     * Returns the current EditText content as a plain String, which is empty when nothing was
     * typed.
     */
    fun getValueText() : String {
        return findViewById<EditText>(R.id.etValue).text.toString()
    }

    /**
     * A null text clears the field, because EditText treats null as empty.
     */
    fun setValueText(text: String?){
        findViewById<EditText>(R.id.etValue).setText(text)
    }

    /**
     * Uses INVISIBLE for false, matching edrWithArrow, so toggling the arrow does not shift the
     * other views.
     */
    fun isArrowVisible(isVisible: Boolean){
        when (isVisible){
            true -> {
                findViewById<ImageView>(R.id.ivNext)?.visibility = View.VISIBLE
            }
            false -> {
                findViewById<ImageView>(R.id.ivNext)?.visibility = View.INVISIBLE
            }
        }
    }

}
