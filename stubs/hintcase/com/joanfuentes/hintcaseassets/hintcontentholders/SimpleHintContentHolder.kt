// Stand-in for HintCaseAssets' SimpleHintContentHolder (com.joanfuentes.hintcaseassets), which is
// not served here: a title over a text.
package com.joanfuentes.hintcaseassets.hintcontentholders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.joanfuentes.hintcase.ContentHolder

class SimpleHintContentHolder private constructor(
    private val context: Context,
    private val title: String?,
    private val text: String?,
    private val titleStyle: Int,
    private val contentStyle: Int
) : ContentHolder() {

    override fun createView(): View {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(line(title, titleStyle))
            addView(line(text, contentStyle))
        }
    }

    private fun line(value: String?, style: Int) = TextView(context).apply {
        if (style != 0) setTextAppearance(style)
        text = value
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var text: String? = null
        private var titleStyle = 0
        private var contentStyle = 0

        fun setTitleStyle(style: Int) = apply { titleStyle = style }
        fun setContentStyle(style: Int) = apply { contentStyle = style }
        fun setContentTitle(title: String) = apply { this.title = title }
        fun setContentText(text: String) = apply { this.text = text }
        fun build() = SimpleHintContentHolder(context, title, text, titleStyle, contentStyle)
    }
}
