package com.selrelio.state;

import android.os.Bundle;

/**
 * A mode that survives in a Bundle. isReady() tells whether the last restore found one.
 */
public final class SavedState {

    private static final String KEY_MODE = "mode";

    private int mode;
    private boolean ready;

    /**
     * A null bundle or one without the mode leaves the state not ready and the mode unchanged.
     */
    public void restore(Bundle state) {
        ready = state != null && state.containsKey(KEY_MODE);
        if (ready) {
            mode = state.getInt(KEY_MODE);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isReady() {
        return ready;
    }

    public Bundle save() {
        Bundle state = new Bundle();
        state.putInt(KEY_MODE, mode);
        return state;
    }
}
