// Stand-in for firebase-auth's FirebaseUser (com.google.firebase.auth), which is not served here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The token is "phone:" + the verified number, the form the backend stand-in accepts. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("phone:" + phoneNumber));
    }
}
