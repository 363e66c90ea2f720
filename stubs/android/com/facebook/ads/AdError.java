// Stand-in for the outside SDK type com.facebook.ads.AdError, for this project's builds and tests.
// Built by the stand-ins when a load is made to fail (see AdSettings.failNextLoad); a test may build one too.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
