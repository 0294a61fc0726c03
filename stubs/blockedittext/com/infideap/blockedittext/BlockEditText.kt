// Stand-in for BlockEditText (com.infideap.blockedittext), which is not served here: a one-line
// field for a short code, its characters spaced apart like blocks.
package com.infideap.blockedittext

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText

class BlockEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    init {
        isSingleLine = true
        gravity = Gravity.CENTER
        letterSpacing = 0.5f
    }
}
