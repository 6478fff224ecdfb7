/*
 * Drives SettingsActivity under Robolectric through its widgets, menu and dialogs, and checks what
 * reaches the preferences read back through QrHelper. Each test opens a fresh activity with
 * open(), changes views by direct calls or performClick, and idles the main looper before reading
 * results wherever a dialog or posted work must run. Saving goes through the top menu's save item,
 * which sets result code 1 and stores size, error correction, foreground colour and logo, while
 * leaving through Up stores nothing. Robolectric gives each test a fresh application and fresh
 * preferences, so values set in one test never reach another.
 */
package alranix.app.qrgen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alranix.app.qrcode.QrHelper;
import alranix.app.view.CFColorPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() runs create, start, post-create, resume and visible, so the layout exists and the
     * stored values are already in the widgets when this returns.
     */
    private SettingsActivity open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    /**
     * Reads a swatch colour. It assumes the view's background is a ColorDrawable, and the cast
     * throws ClassCastException otherwise.
     */
    private static int backgroundColor(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void showsStoredValuesAndSavesChangesFromTheWidgets() {
        Context context = RuntimeEnvironment.getApplication();
        // The values are stored before open(), so the first assertions test what the activity
        // loads when it starts.
        QrHelper.setSize(context, 300);
        QrHelper.setErrorCorrection(context, 2);
        QrHelper.setForegroundColor(context, 0xff0000ff);

        SettingsActivity activity = open();
        // The seek bar holds the size minus 100: a stored 300 shows progress 200, and setting
        // progress 500 below gives "600 px".
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.sb_size)).getProgress());
        assertEquals("300 px", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        // Error correction is a plain index, so a stored 2 selects spinner item 2.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.sp_correction)).getSelectedItemPosition());
        assertEquals(0xff0000ff, backgroundColor(activity, R.id.v_foreground));

        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(500);
        assertEquals("600 px", ((TextView) activity.findViewById(R.id.tv_size)).getText().toString());
        ((Spinner) activity.findViewById(R.id.sp_correction)).setSelection(3);

        // The colour dialog: a touch on the wheel left of the centre picks a red (hue 0).
        activity.findViewById(R.id.ll_foreground).performClick();
        // Idling runs pending main-looper work so the dialog is shown and laid out before
        // getLatestDialog and the width check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CFColorPicker picker = activity.colorPicker;
        assertTrue(picker.getWidth() > 0);
        // This point is 0.3 of the width left of centre on the middle row, the direction where the
        // wheel's hue is 0.
        float x = picker.getWidth() / 2f - picker.getWidth() * 0.3f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f, 0));
        int red = picker.getColor();
        assertEquals(0xff, Color.red(red));
        // With hue 0 at full brightness, red is 0xff and green and blue both equal 0xff times one
        // minus saturation. So green under 0x80 needs the touch to land more than half way out on
        // the wheel.
        assertTrue(Color.green(red) < 0x80 && Color.green(red) == Color.blue(red));
        // The positive button copies the picked colour to the foreground swatch. Idling then runs
        // any work it posted before the swatch is read.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(red, backgroundColor(activity, R.id.v_foreground));

        // Save sets result code 1 and stores every widget: progress 500 becomes size 600, and
        // spinner item 3 becomes error correction 3.
        shadowOf(activity).clickMenuItem(R.id.navigation_top_save);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(600, QrHelper.getSize(context));
        assertEquals(3, QrHelper.getErrorCorrection(context));
        assertEquals(red, QrHelper.getForegroundColor(context));

        // A second activity must show the saved values, which proves they went to storage and not
        // just to the first activity's fields.
        SettingsActivity reopened = open();
        assertEquals(500, ((SeekBar) reopened.findViewById(R.id.sb_size)).getProgress());
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.sp_correction)).getSelectedItemPosition());
        assertEquals(red, backgroundColor(reopened, R.id.v_foreground));
    }

    @Test
    public void upClosesWithoutSaving() {
        SettingsActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(50);

        // android.R.id.home is the Up item. The activity must finish without storing progress 50,
        // so the size stays at its fresh value 500 and the result is not 1.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(500, QrHelper.getSize(activity));
        assertFalse(shadowOf(activity).getResultCode() == 1);
    }
    @Test
    public void iconDialogMovesTheMarkAndSavesTheIconWithNoLogoPath() {
        // An old picture path is stored first so the test can show that choosing an icon clears it
        // on save.
        QrHelper.setLogoUri(RuntimeEnvironment.getApplication(), "/old/logo.png");
        SettingsActivity activity = open();
        activity.findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = activity.iconRecycler;
        final int[] changes = {0};
        // The observer counts changed items rather than calls. Moving the mark from item 0 to item
        // 2 should therefore count 2, one for each item.
        activity.iconAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes[0] += itemCount;
            }
        });
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_select).getVisibility());

        grid.getChildAt(2).findViewById(R.id.iv_logo).performClick();
        assertEquals(2, changes[0]);
        // A click on the item that is already marked changes nothing, so the count stays 2.
        grid.getChildAt(2).findViewById(R.id.iv_logo).performClick();
        assertEquals(2, changes[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Changed items are rebound only during a layout pass, so the grid is measured and laid
        // out by hand before its children's marks are read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_select).getVisibility());

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.navigation_top_save);
        // Save stores the resource id of the icon at index 2 and sets the stored picture path to
        // null.
        assertEquals(App.iconResIds[2], QrHelper.getLogoId(activity));
        assertNull(QrHelper.getLogoUri(activity));
    }

    @Test
    public void importedPictureIsWrittenToTheLocalPathAndSaved() throws Exception {
        // With storage granted up front, the import button goes straight to the picker and makes
        // no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity activity = open();
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://pictures/logo");
        // The content resolver shadow serves these PNG bytes for this uri, so the activity reads
        // them as if a picker had returned them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        File local = new File(QrHelper.localImagePath);
        // The file is deleted first so that exists() below proves this run wrote it.
        local.delete();

        activity.findViewById(R.id.btn_import).performClick();
        // The picker is started for a result with request code 1. That result is fed back through
        // receiveResult with the test uri as its data.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(local.exists());

        shadowOf(activity).clickMenuItem(R.id.navigation_top_save);
        // Save stores the local file path as the logo, not the content uri.
        assertEquals(QrHelper.localImagePath, QrHelper.getLogoUri(activity));
    }

    @Test
    public void deniedStorageGivesItsToast() {
        SettingsActivity activity = open();
        // Without the grant, the click requests storage permission. Robolectric records that
        // request and also a started activity for the permission dialog, which
        // getNextStartedActivity consumes here.
        activity.findViewById(R.id.btn_import).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The denial is delivered by calling the callback directly with request code 1. Afterwards
        // nothing more is started, so no picker opened, and the denied tip is the latest toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.tip_access_sdcard_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundColourDialogStaysShutWhileTransparent() {
        SettingsActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.ll_background).performClick();
        assertNull(activity.colorDialog);

        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(false);
        activity.findViewById(R.id.ll_background).performClick();
        assertTrue(activity.colorDialog.isShowing());
    }
}
