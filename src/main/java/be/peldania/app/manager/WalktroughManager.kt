/*
 * Shows single walkthrough hints with HintCase. Both functions build the same titled text block,
 * dim the container with a semi-transparent color, highlight the target, and call onClosed once
 * the hint is dismissed. They differ only in the highlight shape and its matching animators: a
 * circle in showHint and a rectangle in showSquarehint. Each call shows exactly one hint, so a
 * multi-step walkthrough is chained by starting the next hint from onClosed.
 */
package be.peldania.app.manager

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import be.peldania.app.R
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcase.RectangularShape
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeInContentHolderAnimator
import com.joanfuentes.hintcaseassets.contentholderanimators.SlideOutFromRightContentHolderAnimator
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.RevealRectangularShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealRectangularShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

object WalktroughManager {
    fun showHint(
        context: Context,
        target: View,
        container: View,
        title: String,
        content: String,
        onClosed: () -> Unit
    ) {
        // Title and content take their text appearance from the app's style resources.
        val hintBlock =
            SimpleHintContentHolder.Builder(context).setTitleStyle(R.style.HintTitleTextAppearance)
                .setContentStyle(R.style.HintSubtitleTextAppearance).setContentTitle(title)
                .setContentText(content).build()
        val hintCase =
            HintCase(container).setTarget(target, CircularShape(), false)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.colorFontBlack_50))
                .setShapeAnimators(
                    RevealCircleShapeAnimator(),
                    UnrevealCircleShapeAnimator()
                )
                .setHintBlock(
                    hintBlock,
                    FadeInContentHolderAnimator(),
                    SlideOutFromRightContentHolderAnimator()
                )
                .setOnClosedListener {
                    onClosed()
                }
        // Nothing appears until show is called.
        hintCase.show()
    }

    fun showSquarehint(
        context: Context,
        target: View,
        container: View,
        title: String,
        content: String,
        onClosed: () -> Unit
    ) {
        // This is the same text block as in showHint.
        val hintBlock =
            SimpleHintContentHolder.Builder(context).setTitleStyle(R.style.HintTitleTextAppearance)
                .setContentStyle(R.style.HintSubtitleTextAppearance).setContentTitle(title)
                .setContentText(content).build()
        // The rectangular shape is paired with rectangular reveal and unreveal animators, suited
        // to wide targets.
        val hintCase =
            HintCase(container).setTarget(target, RectangularShape(), false)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.colorFontBlack_50))
                .setShapeAnimators(
                    RevealRectangularShapeAnimator(),
                    UnrevealRectangularShapeAnimator()
                )
                .setHintBlock(
                    hintBlock,
                    FadeInContentHolderAnimator(),
                    SlideOutFromRightContentHolderAnimator()
                )
                .setOnClosedListener {
                    // Here too, onClosed runs only after the user has dismissed the hint.
                    onClosed()
                }
        hintCase.show()
    }
}
