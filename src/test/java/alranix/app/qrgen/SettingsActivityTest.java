package alranix.app.qrgen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import alranix.app.qrcode.QrHelper;
import alranix.app.view.CFColorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    private static int backgroundColor(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void showsStoredValuesAndSavesChangesFromTheWidgets() {
        Context context = RuntimeEnvironment.getApplication();
        QrHelper.setSize(context, 300);
        QrHelper.setErrorCorrection(context, 2);
        QrHelper.setForegroundColor(context, 0xff0000ff);

        SettingsActivity activity = open();
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.sb_size)).getProgress());
        assertEquals("300 px", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sp_correction)).getSelectedItemPosition());
        assertEquals(0xff0000ff, backgroundColor(activity, R.id.v_foreground));

        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(500);
        assertEquals("600 px", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        ((Spinner) activity.findViewById(R.id.sp_correction)).setSelection(3);

        // The colour dialog: a touch on the wheel left of the centre picks a red (hue 0).
        activity.findViewById(R.id.ll_foreground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CFColorPicker picker = activity.colorPicker;
        assertTrue(picker.getWidth() > 0);
        float x = picker.getWidth() / 2f - picker.getWidth() * 0.3f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f, 0));
        int red = picker.getColor();
        assertEquals(0xff, Color.red(red));
        assertTrue(Color.green(red) < 0x80 && Color.green(red) == Color.blue(red));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(red, backgroundColor(activity, R.id.v_foreground));

        shadowOf(activity).clickMenuItem(R.id.navigation_top_save);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(600, QrHelper.getSize(context));
        assertEquals(3, QrHelper.getErrorCorrection(context));
        assertEquals(red, QrHelper.getForegroundColor(context));

        SettingsActivity reopened = open();
        assertEquals(500, ((SeekBar) reopened.findViewById(R.id.sb_size)).getProgress());
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.sp_correction)).getSelectedItemPosition());
        assertEquals(red, backgroundColor(reopened, R.id.v_foreground));
    }

    @Test
    public void upClosesWithoutSaving() {
        SettingsActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(50);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(500, QrHelper.getSize(activity));
        assertFalse(shadowOf(activity).getResultCode() == 1);
    }
}
