// Stand-in for CircularProgressIndicator (antonkozyriatskyi.circularprogressindicator), a progress
// ring with a dot at its end and a text in the middle, which is not served here.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class CircularProgressIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface ProgressTextAdapter {
        fun formatText(currentProgress: Double): String
    }

    private var max = 100.0
    private var progress = 0.0
    private var textAdapter = ProgressTextAdapter { it.toInt().toString() }
    private val density = resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * density
        color = Color.LTGRAY
    }
    private val arc = Paint(track).apply { color = Color.BLUE }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * density
    }
    private val bounds = RectF()

    fun setMaxProgress(max: Double) {
        this.max = max
        invalidate()
    }

    fun setCurrentProgress(progress: Double) {
        this.progress = progress.coerceIn(0.0, max)
        invalidate()
    }

    fun setProgressTextAdapter(adapter: ProgressTextAdapter) {
        textAdapter = adapter
        invalidate()
    }

    fun setProgressColor(color: Int) {
        arc.color = color
        invalidate()
    }

    fun setDotColor(color: Int) {
        dot.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = 6 * density
        bounds.set(inset, inset, width - inset, height - inset)
        val sweep = (360 * progress / max).toFloat()
        canvas.drawOval(bounds, track)
        canvas.drawArc(bounds, -90f, sweep, false, arc)
        val radius = min(bounds.width(), bounds.height()) / 2
        val angle = Math.toRadians((sweep - 90).toDouble())
        canvas.drawCircle(bounds.centerX() + radius * cos(angle).toFloat(), bounds.centerY() + radius * sin(angle).toFloat(), inset, dot)
        canvas.drawText(textAdapter.formatText(progress), bounds.centerX(), bounds.centerY() - (text.ascent() + text.descent()) / 2, text)
    }
}
