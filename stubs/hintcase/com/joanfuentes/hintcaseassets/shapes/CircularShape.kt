// Stand-in for HintCaseAssets' CircularShape (com.joanfuentes.hintcaseassets), which is not served here.
package com.joanfuentes.hintcaseassets.shapes

import android.graphics.Path
import android.graphics.RectF
import com.joanfuentes.hintcase.Shape
import kotlin.math.hypot

/** A circle through the target's corners. */
class CircularShape : Shape() {
    override fun addTo(path: Path, target: RectF, scale: Float) {
        val radius = hypot(target.width(), target.height()) / 2 * scale
        path.addCircle(target.centerX(), target.centerY(), radius, Path.Direction.CW)
    }
}
