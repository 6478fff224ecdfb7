package alranix.app.qrgen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import alranix.app.qrcode.QrGenerator;
import alranix.app.qrcode.QrGeneratorTest;
import alranix.app.qrcode.QrHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// NATIVE graphics: the Records rows load their previews through ImageDecoder.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // QrHelper keeps the storage root of the first test; the FileProvider reads the current one.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(QrHelper.sdCardRoot));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a tab of the Home page (0 text, 1 link, 2 tel, 3 card) and returns its view. */
    private View homeTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.homeFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + index).getView();
    }

    private static void type(View page, int fieldId, String text) {
        ((EditText) page.findViewById(fieldId)).setText(text);
    }

    /** Types into the tab's field, clicks Create and returns the newest saved file. */
    private File create(int tab, String text) {
        View page = homeTab(tab);
        type(page, R.id.et_text, text);
        page.findViewById(R.id.bt_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return App.savedFiles.isEmpty() ? null : App.savedFiles.get(0);
    }

    private static String decodeFile(File file) {
        return QrGenerator.decode(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    private RecyclerView records() {
        activity.findViewById(R.id.navigation_records).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.recordListFragment.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void startsOnHomeWithPagesAndMenusAndRunsTheUpdateCheck() {
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tabs).isShown());

        activity.findViewById(R.id.navigation_me).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.navigation_home).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.navigation_top_setting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(ShadowLog.getLogsForTag("UpdateHelper").get(0).msg.contains("alranix.app.qrgen"));
    }

    @Test
    public void textCodeIsSavedFirstInRecordsAndDecodesBack() {
        File file = create(0, "Hello QR");

        assertTrue(file.getName().startsWith("QR_Text_"));
        assertEquals(new File(QrHelper.getWorkDir(), "Code"), file.getParentFile());
        assertEquals("Hello QR", decodeFile(file));
        assertEquals(App.savedFiles.size(), records().getAdapter().getItemCount());
    }

    @Test
    public void emptyTextIsRefused() {
        int before = App.savedFiles.size();
        create(0, "");

        assertEquals(activity.getString(R.string.hint_input_text), ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.savedFiles.size());
    }

    @Test
    public void linkSchemeIsLowerCasedAndOtherSchemesAreRefused() {
        assertEquals("http://", ((TextView) homeTab(1).findViewById(R.id.et_text)).getText().toString());
        int before = App.savedFiles.size();
        create(1, "ftp://x");
        assertEquals(activity.getString(R.string.tip_input_correct_link), ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.savedFiles.size());

        File file = create(1, "HTTP://x.y/Path?Id=AbC");
        assertTrue(file.getName().startsWith("QR_Web_"));
        assertEquals("http://x.y/Path?Id=AbC", decodeFile(file));
    }

    @Test
    public void phoneNumberCode() {
        File file = create(2, "123456");

        assertTrue(file.getName().startsWith("QR_Tel_"));
        assertEquals("tel:123456", decodeFile(file));
    }

    @Test
    public void cardCodeNeedsNameAndPhone() {
        View page = homeTab(3);
        int before = App.savedFiles.size();
        type(page, R.id.et_name, "Ann Lee");
        page.findViewById(R.id.bt_create).performClick();
        assertEquals(activity.getString(R.string.hint_input_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.savedFiles.size());

        type(page, R.id.et_tel, "5550100");
        type(page, R.id.et_remark, "met at the fair");
        page.findViewById(R.id.bt_create).performClick();
        File file = App.savedFiles.get(0);
        assertTrue(file.getName().startsWith("QR_Card_"));
        String card = decodeFile(file);
        assertTrue(card, card.startsWith("BEGIN:VCARD") && card.contains("Ann Lee")
                && card.contains("TEL:5550100") && card.contains("NOTE:met at the fair"));
    }

    @Test
    public void recordsOpenShareAndDelete() {
        File file = create(0, "record");
        RecyclerView list = records();
        View row = list.getChildAt(0);
        assertEquals(file.getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        row.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName(), uri.getAuthority());

        int count = list.getAdapter().getItemCount();
        row.findViewById(R.id.iv_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertFalse(App.savedFiles.contains(file));
        assertFalse(file.exists());
    }

    @Test
    public void savedSettingsReachTheNextCode() throws Exception {
        QrHelper.setSize(activity, 300);
        File file = create(0, "sized");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());

        QrHelper.setBarcodeFormat(activity, 2);
        file = create(0, "data matrix");
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals("data matrix", QrGenerator.decode(bitmap));
        assertEquals(BarcodeFormat.DATA_MATRIX, QrGeneratorTest.read(bitmap).getBarcodeFormat());
    }

    /** Puts the picture, as a PNG, behind a content URI that the picker can return. */
    private Uri pickable(String uri, Bitmap picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(png.toByteArray()));
        return Uri.parse(uri);
    }

    @Test
    public void decodeFillsTheTextTab() {
        Uri picture = pickable("content://pictures/1", QrGenerator.create("decoded text").setSize(200, 200).build());
        Bitmap white = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xffffffff);
        Uri blank = pickable("content://pictures/2", white);

        homeTab(3);
        activity.findViewById(R.id.navigation_me).performClick();
        shadowOf(activity).clickMenuItem(R.id.navigation_top_decode);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(R.id.navigation_home, activity.navigationView.getSelectedItemId());
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals("decoded text", ((TextView) homeTab(0).findViewById(R.id.et_text)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.navigation_top_decode);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(blank));
        assertEquals(activity.getString(R.string.tip_no_code), ShadowToast.getTextOfLatestToast());
    }
}
