// Stand-in for Firebase's app options: the project id.
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;

    FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
