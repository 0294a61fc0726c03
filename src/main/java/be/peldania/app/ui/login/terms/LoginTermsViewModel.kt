/*
 * An empty view model obtained by the terms fragment, holding no state.
 */
package be.peldania.app.ui.login.terms

import androidx.lifecycle.ViewModel

class LoginTermsViewModel : ViewModel() {

}
