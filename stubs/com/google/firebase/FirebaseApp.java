// Stand-in for Firebase's default app: made from the app's context, with the project id that the
// app's "project_id" string resource gives (as the Google services build step writes it).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
            // A missing project_id still makes an app, with a null project id; the real
            // initializeApp returns null when its options are missing from resources.
            instance = new FirebaseApp(new FirebaseOptions(id != 0 ? context.getString(id) : null));
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
