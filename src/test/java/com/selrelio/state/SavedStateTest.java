/*
 * Round-trips SavedState through a Bundle: a mode set on one instance is saved, restored into
 * another, and reported back as ready. An empty bundle or a null one leaves the state not ready.
 */
package com.selrelio.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void modeSurvivesABundle() {
        SavedState saved = new SavedState();
        saved.setMode(2);
        SavedState restored = new SavedState();
        restored.restore(saved.save());
        assertTrue(restored.isReady());
        assertEquals(2, restored.getMode());
    }

    @Test
    public void nothingToRestoreIsNotReady() {
        SavedState state = new SavedState();
        state.restore(new Bundle());
        assertFalse(state.isReady());
        // A null bundle is accepted without throwing and keeps the state not ready.
        state.restore(null);
        assertFalse(state.isReady());
    }
}
