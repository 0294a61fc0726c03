package be.peldania.app.ui.profile.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import be.peldania.app.R
import be.peldania.app.extensions.getThemeColor

/**
 * A ring around the profile picture whose arc in the theme colour shows how complete the profile
 * is; drawProgress animates it over the second the percentage label counts.
 */
class ProfileCompletionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Where the arc starts, in degrees clockwise from three o'clock. */
    var startAngle = 90f

    private var sweep = 0f
    /**
     * 4dp in pixels, used for both rings and for the inset in onDraw.
     */
    private val stroke = 4 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = ContextCompat.getColor(context, R.color.colorBottomBarUnfocused)
    }
    /**
     * Copies the track's style and width; round caps end the arc softly.
     */
    private val arc = Paint(track).apply { strokeCap = Paint.Cap.ROUND }
    private val bounds = RectF()

    /** [progress] runs from 0 to 1. */
    fun drawProgress(progress: Float) {
        // Read on each call, so a changed theme colour shows on the next run.
        arc.color = getThemeColor()
        // Out-of-range input is clamped: 0.75 sweeps 270°, 1.5 sweeps 360°, -0.2 sweeps 0. Each
        // call animates again from 0.
        ValueAnimator.ofFloat(0f, 360f * progress.coerceIn(0f, 1f)).apply {
            duration = 1000
            addUpdateListener {
                sweep = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Inset by half the stroke so it is not clipped: a 100px view with a 12px stroke gets
        // bounds from 6 to 94.
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawOval(bounds, track)
        // useCenter is false, so only the ring is drawn. A positive sweep runs clockwise, and 90°
        // starts at six o'clock.
        canvas.drawArc(bounds, startAngle, sweep, false, arc)
    }
}
