// Stand-in for firebase-auth's PhoneAuthCredential (com.google.firebase.auth), which is not served here.
package com.google.firebase.auth;

/** A verification id with the code the user typed; FirebaseAuth checks the pair on sign-in. */
public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
