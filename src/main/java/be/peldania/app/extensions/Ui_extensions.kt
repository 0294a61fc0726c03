package be.peldania.app.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import be.peldania.app.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Activity.snackbar(msg: String?) {
    // Without a content view the message is dropped; a null message shows as empty text.
    Snackbar.make(findViewById<View>(android.R.id.content) ?: return, msg ?: "", Snackbar.LENGTH_LONG).show()
}

/**
 * Shown on the fragment's own view (a bottom sheet's too), else on its activity; dropped when the
 * fragment has neither.
 */
fun Fragment.snackbar(msg: String?) {
    val anchor = view ?: activity?.findViewById(android.R.id.content) ?: return
    Snackbar.make(anchor, msg ?: "", Snackbar.LENGTH_LONG).show()
}

/**
 * The form some screens call with the host as first argument; JvmName avoids the clash with the
 * extension's JVM signature.
 */
@JvmName("snackbarOn")
fun snackbar(activity: Activity, msg: String?) = activity.snackbar(msg)

/**
 * The same JVM name as the Activity form is allowed, since the parameter types differ.
 */
@JvmName("snackbarOn")
fun snackbar(fragment: Fragment, msg: String?) = fragment.snackbar(msg)

fun ImageView.load(url: String?) {
    // Glide.with(this) ties the load to the view's host, so it stops when that host is destroyed.
    Glide.with(this).load(url).into(this)
}

fun ImageView.load(url: String?, options: RequestOptions) {
    Glide.with(this).load(url).apply(options).into(this)
}

fun ImageView.loadCircle(url: String?) = load(url, RequestOptions.circleCropTransform())

/**
 * Unlike loadCircle, url must not be null here.
 */
fun ImageView.loadCenterCrop(url: String) = load(url, RequestOptions.centerCropTransform())

/**
 * Runs block on the main thread, outside any lifecycle: cancel the returned job to stop it.
 */
fun launchAsync(block: suspend CoroutineScope.() -> Unit): Job = GlobalScope.launch(Dispatchers.Main, block = block)

/**
 * The active tribe's colour, as getThemeColor().
 */
val themeColor: Int
    get() = getThemeColor()

/**
 * Shows fragment in the activity's fragment container (R.id.container), under tag.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, addToBackStack: Boolean, tag: String) {
    supportFragmentManager.beginTransaction().apply {
        replace(R.id.container, fragment, tag)
        // The back stack entry carries the same tag, so it can later be popped by name.
        if (addToBackStack) addToBackStack(tag)
    }.commit()
}

fun AppCompatActivity.popEntireBackstack() {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop runs asynchronously,
    // after this returns.
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

/**
 * Opens url in the browser; nothing happens for a null or empty url.
 */
fun Activity.startWeb(url: String?) {
    if (url.isNullOrEmpty()) return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun Fragment.startWeb(url: String?) {
    activity?.startWeb(url)
}

/**
 * Opens the system settings page of this app, where the user can grant a denied permission.
 */
fun Activity.startInstalledAppDetailsActivity() {
    // The package URI points at this app's own details page.
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
