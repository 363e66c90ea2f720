// Stand-in for the outside SDK type com.google.firebase.iid.InstanceIdResult, for this project's builds
// and tests.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
