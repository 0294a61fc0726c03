// Stand-in for HintCase's shapes (com.joanfuentes.hintcase), which are not served here.
package com.joanfuentes.hintcase

import android.graphics.Path
import android.graphics.RectF

/** The outline of the hole cut over a target. */
abstract class Shape {
    /** Adds the outline around [target], grown from its centre by [scale] (0 to 1), to [path]. */
    abstract fun addTo(path: Path, target: RectF, scale: Float)
}

class RectangularShape : Shape() {
    override fun addTo(path: Path, target: RectF, scale: Float) {
        val halfWidth = target.width() / 2 * scale
        val halfHeight = target.height() / 2 * scale
        path.addRect(
            target.centerX() - halfWidth, target.centerY() - halfHeight,
            target.centerX() + halfWidth, target.centerY() + halfHeight, Path.Direction.CW
        )
    }
}
