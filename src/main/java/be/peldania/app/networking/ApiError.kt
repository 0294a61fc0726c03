/*
 * Plain holder for an error's exception name, message and hint, each defaulting to empty.
 */
package be.peldania.app.networking

class ApiError {
    var exception: String = ""
    var message: String = ""
    var hint: String = ""
}
