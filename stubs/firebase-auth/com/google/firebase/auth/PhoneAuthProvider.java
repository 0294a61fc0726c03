// Stand-in for firebase-auth's PhoneAuthProvider (com.google.firebase.auth), which is not served
// here. No SMS is sent: the code is written to the log and kept for tests in lastSmsCode.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Pending verifications by verification id; an entry lives until its code signs in or it expires. */
    static final Map<String, Verification> PENDING = new ConcurrentHashMap<>();

    /** The code of the last "SMS", so a test can type it. */
    public static volatile String lastSmsCode;

    private PhoneAuthProvider() {
    }

    /**
     * Makes a 6-digit code for an E.164 number ("+" and 8 to 15 digits) and reports it through
     * onCodeSent on the activity's thread; any other number ends in onVerificationFailed.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String number = options.phoneNumber;
        if (number == null || !number.matches("\\+[1-9][0-9]{7,14}")) {
            options.activity.runOnUiThread(() -> options.callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect: " + number)));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        String verificationId = UUID.randomUUID().toString();
        PENDING.put(verificationId,
                new Verification(number, code, System.currentTimeMillis() + options.timeoutMillis));
        lastSmsCode = code;
        String line = "SMS CODE for " + number + ": " + code;
        Log.i(TAG, line);
        System.out.println(line);
        // onVerificationCompleted is never called here, unlike Firebase, which calls it on instant
        // verification.
        options.activity.runOnUiThread(
                () -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static final class Verification {
        final String phoneNumber;
        final String code;
        final long expiresAt;

        Verification(String phoneNumber, String code, long expiresAt) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }
}
