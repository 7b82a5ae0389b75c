/*
 * Checks that ConfirmDialog is already showing its layout when it calls the IHintDialog callback,
 * so text set from the callback lands in the shown dialog. It also checks that the OK button bound
 * by BindingOkBtnCancel closes the dialog.
 */
package com.elravo.fingertip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import com.elravo.fingertip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void callbackFillsTheShownDialogAndOkDismissesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // A one-element array lets the anonymous callback hand a result out, since it can only
        // capture effectively final locals.
        final boolean[] shown = new boolean[1];
        dialog.showDialog("确认删除此地址薄?", new IHintDialog() {
            public void showWindowDetail(Window window) {
                // screens fill the dialog from here, so it is already showing with its layout
                shown[0] = dialog.mDialog.isShowing() && window.findViewById(R.id.dialog_ok) != null;
                dialog.setContent("删除后不能恢复");
            }
        });
        // Bound after showDialog returns, when the callback has already run and the OK view is
        // known to exist.
        dialog.BindingOkBtnCancel();
        assertTrue(shown[0]);
        assertEquals("确认删除此地址薄?", ((TextView) dialog.mDialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("删除后不能恢复", ((TextView) dialog.mDialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.mDialog.findViewById(R.id.dialog_ok).performClick();
        // Runs anything the click posted to the main looper before checking that the dialog
        // closed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.mDialog.isShowing());
    }
}
