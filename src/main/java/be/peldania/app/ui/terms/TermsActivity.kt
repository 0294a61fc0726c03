/*
 * Shows the terms page in a WebView, with a back icon that leaves the screen.
 */
package be.peldania.app.ui.terms

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import be.peldania.app.R

class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        val webpageUrl = "https://app.example//terms "
        val uri = Uri.parse(webpageUrl)
                .buildUpon()
                .appendQueryParameter("s", "body{#FFFFFF;}")
                .build()

        // A plain WebViewClient keeps page loads and followed links inside this WebView instead of
        // handing them to an external browser.
        findViewById<WebView>(R.id.wvTerms).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.wvTerms).loadUrl(uri.toString())

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // The back icon behaves like the system back action.
            onBackPressed()
        }
    }
}
