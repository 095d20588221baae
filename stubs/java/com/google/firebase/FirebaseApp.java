package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app holder: there is no Firebase project here, so it only keeps the context. */
public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always gives an instance, whereas Firebase gives null when there are no default options.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context);
    }
}
