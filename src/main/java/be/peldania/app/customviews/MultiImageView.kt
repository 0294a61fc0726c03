/*
 * Shows up to four profile avatars side by side, plus a "+N" label for profiles beyond four. The
 * layout is inflated once in init, and setImages then only fills in and shows or hides its five
 * child views, so it must run after construction. setImages picks a branch by list size. The first
 * n slots are filled from the first n profiles, using the profile's image, its initials and the
 * theme color, and the remaining slots are hidden. When there are more than four profiles, the
 * first four are shown and the label gives the count left over. An empty list hides every child.
 */
package be.peldania.app.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.getThemeColor

/**
 * The single-argument constructor passes a null attribute set, so init accepts a nullable one.
 */
class MultiImageView: ConstraintLayout {
    constructor(context: Context): super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, style: Int): super(context, attributeSet, style) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated children to this view, which the findViewById lookups
        // in setImages rely on.
        inflater.inflate(R.layout.multi_image_view, this, true)
    }

    /**
     * Every branch sets the visibility of all five views, so a call with fewer profiles hides
     * slots left visible by an earlier call. Hidden slots keep whatever image they last had,
     * because setImage is not called on them.
     */
    fun setImages(images: List<Profile>) {
        when (images.size) {

            // One profile fills only the first slot, and slots two to four plus the label are
            // hidden.
            1 -> {
                findViewById<CircularInitialsImageView>(R.id.ivImage1).setImage(images[0].image, images[0].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = GONE
                findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = GONE
                findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = GONE
                findViewById<TextView>(R.id.tvRest).visibility = GONE
            }

            // With two profiles, profile 0 goes to slot one and profile 1 to slot two.
            2 -> {
                findViewById<CircularInitialsImageView>(R.id.ivImage1).setImage(images[0].image, images[0].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage2).setImage(images[1].image, images[1].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = GONE
                findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = GONE
                findViewById<TextView>(R.id.tvRest).visibility = GONE
            }

            // With three profiles, only the fourth slot and the label stay hidden.
            3 -> {
                findViewById<CircularInitialsImageView>(R.id.ivImage1).setImage(images[0].image, images[0].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage2).setImage(images[1].image, images[1].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage3).setImage(images[2].image, images[2].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = GONE
                findViewById<TextView>(R.id.tvRest).visibility = GONE
            }

            // Exactly four profiles fill every slot, and the label stays hidden because nothing is
            // left over.
            4 -> {
                findViewById<CircularInitialsImageView>(R.id.ivImage1).setImage(images[0].image, images[0].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage2).setImage(images[1].image, images[1].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage3).setImage(images[2].image, images[2].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage4).setImage(images[3].image, images[3].initials, getThemeColor())
                findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = VISIBLE
                findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = VISIBLE
                findViewById<TextView>(R.id.tvRest).visibility = GONE
            }

            else -> {
                // A list size is never negative, so the else branch covers either more than four
                // profiles or none. With seven profiles, the first four are drawn and the label
                // reads "+3" (7 − 4). Profiles after the fourth are counted in the label but never
                // drawn.
                if (images.size > 4) {
                    findViewById<CircularInitialsImageView>(R.id.ivImage1).setImage(images[0].image, images[0].initials, getThemeColor())
                    findViewById<CircularInitialsImageView>(R.id.ivImage2).setImage(images[1].image, images[1].initials, getThemeColor())
                    findViewById<CircularInitialsImageView>(R.id.ivImage3).setImage(images[2].image, images[2].initials, getThemeColor())
                    findViewById<CircularInitialsImageView>(R.id.ivImage4).setImage(images[3].image, images[3].initials, getThemeColor())
                    findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = VISIBLE
                    findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = VISIBLE
                    findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = VISIBLE
                    findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = VISIBLE
                    findViewById<TextView>(R.id.tvRest).visibility = VISIBLE
                    findViewById<TextView>(R.id.tvRest).text = "+${images.size - 4}"
                }
                else {
                    // Only an empty list reaches this branch, and it hides all four slots and the
                    // label with the same value.
                    View.GONE.also {
                        findViewById<CircularInitialsImageView>(R.id.ivImage1).visibility = it
                        findViewById<CircularInitialsImageView>(R.id.ivImage2).visibility = it
                        findViewById<CircularInitialsImageView>(R.id.ivImage3).visibility = it
                        findViewById<CircularInitialsImageView>(R.id.ivImage4).visibility = it
                        findViewById<TextView>(R.id.tvRest).visibility = it
                    }
                }
            }
        }
    }
}
