// Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker), which is not served
// here: shows the chosen country's calling code and opens a list of countries when tapped.
package com.rilixtech.widget.countrycodepicker

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import java.util.Locale

class CountryCodePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private var country = COUNTRIES.first()
    private var phoneField: TextView? = null

    init {
        gravity = Gravity.CENTER
        showCountry()
        setOnClickListener {
            AlertDialog.Builder(context)
                .setItems(COUNTRIES.map { "${displayName(it.first)} (+${it.second})" }.toTypedArray()) { _, which ->
                    country = COUNTRIES[which]
                    showCountry()
                }
                .show()
        }
    }

    private fun displayName(region: String) = Locale("", region).displayCountry

    private fun showCountry() {
        text = "${country.first} +${country.second}"
    }

    /** The field whose text is the national part of [getFullNumberWithPlus]. */
    fun registerPhoneNumberTextView(textView: TextView) {
        phoneField = textView
    }

    /**
     * "+", the calling code and the registered field's digits without the national leading zeros:
     * Belgium and "0470 12 34 56" give "+32470123456".
     */
    val fullNumberWithPlus: String
        get() = "+" + country.second + phoneField?.text.toString().filter { it.isDigit() }.trimStart('0')

    private companion object {
        /** Region codes with their calling codes; the first, Belgium, is chosen at start. */
        val COUNTRIES = listOf(
            "BE" to "32", "NL" to "31", "LU" to "352", "FR" to "33", "DE" to "49", "GB" to "44",
            "IE" to "353", "ES" to "34", "PT" to "351", "IT" to "39", "CH" to "41", "AT" to "43",
            "DK" to "45", "SE" to "46", "NO" to "47", "FI" to "358", "PL" to "48", "US" to "1"
        )
    }
}
