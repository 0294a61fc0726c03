/*
 * Shrinks and fades ViewPager pages as they move off centre: the page offset is clamped to -1..1,
 * turned into a closeness value from 0 to 1, and mapped linearly onto scale 0.9 to 1 and alpha 0.5
 * to 1.
 */
package be.peldania.app.ui.completeprofile

import android.os.Build
import android.view.View
import androidx.viewpager.widget.ViewPager

class AlphaAndScaleTransformer : ViewPager.PageTransformer {

    companion object {
        private const val MIN_SCALE = .9f
        private const val MAX_SCALE = 1f
    }

    override fun transformPage(view: View, oldPosition: Float) {
        var position = oldPosition
        if (position < -1) {
            position = -1f
        }

        if (position > 1) {
            position = 1f
        }

        // Example: offset -0.4 gives 0.6, so scale is 0.9 + 0.6 × 0.1 = 0.96 and alpha is 0.8.
        val tempScale = if (position < 0) 1 + position else 1 - position

        val slope = MAX_SCALE - MIN_SCALE
        val scaleValue = MIN_SCALE + tempScale * slope
        view.scaleX = scaleValue
        view.scaleY = scaleValue

        // alpha runs from 0.5 up to 1 at the centre as the page scales up
        view.alpha = (scaleValue - MIN_SCALE) / slope * 0.5f + 0.5f


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) view.parent.requestLayout()
    }
}
