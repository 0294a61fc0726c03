// Stand-in for firebase-auth's FirebaseAuth (com.google.firebase.auth), which is not served here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds when the credential's code is the one sent for its verification id and the code has
     * not expired; the verification is then used up. Otherwise the task fails.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        PhoneAuthProvider.Verification verification =
                PhoneAuthProvider.PENDING.get(credential.verificationId);
        if (verification == null || System.currentTimeMillis() > verification.expiresAt) {
            return Tasks.forException(new FirebaseException("The verification id is unknown or has expired."));
        }
        if (!verification.code.equals(credential.smsCode)) {
            // A wrong code fails with a plain FirebaseException here, unlike Firebase, which uses
            // FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new FirebaseException("The SMS verification code is invalid."));
        }
        PhoneAuthProvider.PENDING.remove(credential.verificationId);
        return Tasks.forResult(new AuthResult(new FirebaseUser(verification.phoneNumber)));
    }
}
