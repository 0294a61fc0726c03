/*
 * Applies one theme colour, read from Hawk storage under "theme_color" with a fixed default, to
 * text, check boxes, images, floating buttons, Lottie animations and view backgrounds. The colour
 * is read afresh on each call, so a newly stored value applies to later calls only. Dialog
 * builders inflate custom layouts into MaterialDialogs, fill in the given strings, tint the
 * buttons or input with the theme colour and dismiss on button clicks. Small helpers cover
 * drawable-to-bitmap conversion, visibility flags, angle maths and colouring part of a string.
 */
package be.peldania.app.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import be.peldania.app.R
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.orhanobut.hawk.Hawk

fun TextView.adjustToTheme() {
    this.setTextColor(getThemeColor())
}

fun TextView.adjustBackGroundToTheme() {
    this.backgroundTintList = ColorStateList.valueOf(getThemeColor())
}

fun TextView.adjustDrawablesToTheme() {
    // Both the relative and the absolute drawable arrays are tinted, and null slots are skipped.
    compoundDrawablesRelative.forEach { drawablesRel -> drawablesRel?.setTint(getThemeColor()) }
    compoundDrawables.forEach { drawables -> drawables?.setTint(getThemeColor()) }
}

fun CheckBox.adjustToTheme() {
    this.buttonTintList = ColorStateList.valueOf(getThemeColor())
}

fun ImageView.adjustToTheme() {
    imageTintList = ColorStateList.valueOf(getThemeColor())
}

fun FloatingActionButton.adjustToTheme() {
    this.backgroundTintList = ColorStateList.valueOf(getThemeColor())
}

fun LottieAnimationView.adjustToTheme() {
    adjustColor(getThemeColor())
}

fun LottieAnimationView.adjustColor(color: Int) {
    val filter = SimpleColorFilter(color)
    // The "**" path matches every layer, so the filter recolours the whole animation.
    val keyPath = KeyPath("**")
    val callback = LottieValueCallback<ColorFilter>(filter)
    addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
}

fun View.adjustToTheme() {
    this.setBackgroundColor(getThemeColor())
}

/**
 * Color.parseColor throws IllegalArgumentException if the stored string is not a colour it can
 * parse.
 */
fun getThemeColor() = Color.parseColor(Hawk.get<String>("theme_color", "#7BD8CA"))

fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        return bitmap
    }

    // Set bounds win; an unbounded drawable falls back to its intrinsic size, which can be -1 for
    // drawables with no natural size.
    val width = if (bounds.isEmpty) intrinsicWidth else bounds.width()
    val height = if (bounds.isEmpty) intrinsicHeight else bounds.height()

    // nonZero keeps both sizes at least 1, since a zero or negative size cannot be used to create
    // a bitmap.
    val bitmap = Bitmap.createBitmap(width.nonZero(), height.nonZero(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // This leaves the drawable's bounds changed to the bitmap size after the call.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

/**
 * For example, -1 and 0 both become 1, while 24 stays 24.
 */
private fun Int.nonZero() = if (this <= 0) 1 else this

fun Context.customViewWithTribeArrow(
    title: String,
    subTitle: String,
    content: String,
    progress: Float = 0f
): MaterialDialog {
    // Allows the dialog to be built from a thread that has no looper yet
    if (Looper.myLooper() == null) {
        Looper.prepare()
    }
    // The layout is not wrapped in a scroll view.
    val dialog =
        this.let { MaterialDialog.Builder(it).customView(R.layout.custom_dialog_first_timers, false).build() }
    // The transparent window lets only the custom layout's own shape show.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // An overlay window lets the dialog show without an activity window, as the context here
    // may not be an activity; from Android 8 apps may only use the application overlay type.
    dialog.window?.setType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    dialog.customView?.apply {
        findViewById<TextView>(R.id.tvTitle)?.text = title
        findViewById<TextView>(R.id.tvSubTitle)?.text = subTitle
        findViewById<TextView>(R.id.tvReward)?.text = content
        findViewById<CardView>(R.id.cvOk)?.setCardBackgroundColor(getThemeColor())
        findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            dialog.dismiss()
        }

        // The arrow image is chosen from progress as in setCorrectPeldaNiaArrow.
        findViewById<ImageView>(R.id.ivReceivedArrow).setCorrectPeldaNiaArrow(progress)
    }

    return dialog
}

fun Activity.customViewWithTribeArrow(
    title: String,
    subTitle: String,
    content: String,
    progress: Float = 0f
): MaterialDialog {

    // Unlike the Context version, this one neither prepares a looper nor changes the window type,
    // so the dialog uses the activity's window.
    val dialog =
        this.let { MaterialDialog.Builder(it).customView(R.layout.custom_dialog_first_timers, false).build() }
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.customView?.apply {
        findViewById<TextView>(R.id.tvTitle)?.text = title
        findViewById<TextView>(R.id.tvSubTitle)?.text = subTitle
        findViewById<TextView>(R.id.tvReward)?.text = content
        findViewById<CardView>(R.id.cvOk)?.setCardBackgroundColor(getThemeColor())
        findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            dialog.dismiss()
        }

        findViewById<ImageView>(R.id.ivReceivedArrow).setCorrectPeldaNiaArrow(progress)
    }

    return dialog
}

fun Activity.editFieldDialog(
    title: String,
    hint: String,
    onPositive: (input: String) -> Unit
): MaterialDialog {

    val dialog = this.let {
        MaterialDialog.Builder(it).customView(R.layout.custom_dialog_edit_field, false).build()
    }
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.customView?.apply {
        findViewById<TextView>(R.id.tvTitle)?.text = title
        val inputField = findViewById<EditText>(R.id.etInput)?.apply {
            setHint(hint)
            backgroundTintList = ColorStateList.valueOf(getThemeColor())
        }
        findViewById<TextView>(R.id.tvNegative)?.setOnClickListener {
            dialog.dismiss()
        }

        // The entered text is passed on before the dialog closes.
        findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            onPositive.invoke(inputField?.text.toString())
            dialog.dismiss()
        }
    }
    return dialog
}

fun ImageView.setCorrectPeldaNiaArrow(progress: Float) {
    setImageDrawable(
        when {
            // Only exactly 1 gives the fifth arrow; for example, 0.85 gives ic_arrow_three and 0.7
            // gives ic_arrow_two.
            progress == 1F -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_five)
            progress >= 0.9F && progress < 1F -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_four)
            progress >= 0.8F && progress < 0.9F -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_three)
            progress >= 0.6F && progress < 0.8F -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_two)
            else -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_one)
        }
    )
}

fun Boolean.asInt() = if (this) 1 else 0

val Float.degreesToRadians
    get() = this * 0.017453292f

val Float.topDegree
    get() = this - 90.0f

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Hiding uses INVISIBLE, so the view keeps its layout space, unlike isGone.
        visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) {
        // Clearing the flag always makes the view VISIBLE, even if it was INVISIBLE before.
        visibility = if (value) View.GONE else View.VISIBLE
    }

fun String.colorWordsInText(textToBold: String, targetColor: Int): SpannableStringBuilder {
    val wordToSpan = SpannableStringBuilder(this)
    // Only the first match is coloured; for example, "a b a" with "a" colours just index 0 to 1.
    val start = indexOf(textToBold)
    if (start >= 0) {
        wordToSpan.setSpan(
            ForegroundColorSpan(targetColor),
            start,
            start + textToBold.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return wordToSpan
}
