/*
 * Shows a round avatar plus a status indicator, built from the circular_profile_image layout
 * inflated into this ConstraintLayout. Every constructor runs init, and setImage depends on it
 * because it finds the avatar and status children by id. Each setImage call sets the visibility of
 * both alternatives, so it can be called again on the same view.
 */
package be.peldania.app.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import be.peldania.app.R
import be.peldania.app.extensions.load

import com.bumptech.glide.request.RequestOptions

class CircularInitialsImageView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's children are added directly under this view.
        inflater.inflate(R.layout.circular_profile_image, this, true)
    }

    /**
     * With a url, the photo is loaded with a circle crop, the initials are hidden and ivCircle is
     * tinted transparent. Without a url, the initials show over the ivCircle drawable tinted with
     * color, so a null url with initials "AB" gives "AB" on a coloured disc.
     */
    fun setImage(url: String?, initials: String?, color: Int, status: String = "", statusImage: String? = null) {
        if (url != null) {
            findViewById<ImageView>(R.id.ivImage).load(url, RequestOptions.circleCropTransform())
            findViewById<TextView>(R.id.tvInitials).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCircle).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        android.R.color.transparent
                    )
                )
        } else {
            findViewById<TextView>(R.id.tvInitials).text = initials
            findViewById<TextView>(R.id.tvInitials).visibility = View.VISIBLE
            // The drawable is set again here, while the url branch changes only the tint.
            findViewById<ImageView>(R.id.ivCircle).setImageDrawable(context.getDrawable(R.drawable.ic_circular_image_color))
            findViewById<ImageView>(R.id.ivCircle).imageTintList =
                ColorStateList.valueOf(color)

        }

        // A statusImage replaces the status text. Otherwise status is shown as text, which is
        // empty by default.
        if(statusImage != null) {
            findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatus).load(statusImage)
        } else {
            findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
            findViewById<TextView>(R.id.tvStatus).text = status
        }
    }
}
