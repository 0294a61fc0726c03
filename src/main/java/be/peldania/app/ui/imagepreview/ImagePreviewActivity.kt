/*
 * Shows one picture full screen in a zoomable subsampling view, with a shared element transition
 * keyed on the picture path. The path arrives as an intent extra, is loaded into a bitmap by
 * Glide, and is reused by the download button.
 */
package be.peldania.app.ui.imagepreview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import be.peldania.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class ImagePreviewActivity : AppCompatActivity() {
    private var image: Bitmap? = null
    private var picturePath: String = ""

    companion object {
        const val PICTURE_PATH = "picture_path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so these calls come before
        // setContentView, which would otherwise make requestFeature throw.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        picturePath = intent.getStringExtra(PICTURE_PATH) ?: ""
        // The transition name equals the path, so a shared element transition lands on this view
        // only if the launching screen used that same string.
        ViewCompat.setTransitionName(findViewById<SubsamplingScaleImageView>(R.id.ivPreview), picturePath)

        Glide.with(this).asBitmap().load(picturePath)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // This runs once Glide has decoded the bitmap, and the view is looked up again
                    // here because no reference to it is kept.
                    findViewById<SubsamplingScaleImageView>(R.id.ivPreview).setImage(ImageSource.bitmap(resource))
                    image = resource
                }
            })

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // Hands the picture over to an external viewer
        findViewById<ImageView>(R.id.ivDownload).setOnClickListener {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(picturePath)
            )
            startActivity(i)
        }
    }
}
