package com.selrelio.state;

import android.os.Bundle;

public final class SavedState {

    public void restore(Bundle state) {
        throw null;
    }

    public int getMode() {
        throw null;
    }

    public void setMode(int mode) {
        throw null;
    }

    public boolean isReady() {
        throw null;
    }

    public android.os.Bundle save() {
        throw null;
    }
}
