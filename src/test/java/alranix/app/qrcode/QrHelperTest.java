package alranix.app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alranix.app.qrgen.R;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrHelperTest {

    @Test
    public void codeFileNamesCarryPrefixAndTimeUnderCode() {
        String name = QrHelper.createImageName("QR_Tel_");
        assertTrue(name, name.matches("QR_Tel_\\d{8}_\\d{6}\\.png"));

        File path = new File(QrHelper.getCodeFilePath("QR_Web_"));
        assertEquals(new File(QrHelper.getWorkDir(), "Code"), path.getParentFile());
        assertTrue(path.getName(), path.getName().matches("QR_Web_\\d{8}_\\d{6}\\.png"));
    }

    @Test
    public void saveBitmapRefusesANullPictureAnEmptyPathOrAFailedWrite() {
        File file = new File(QrHelper.getCodeFilePath("QR_Null_"));
        assertFalse(QrHelper.saveBitmap(file, null));
        assertFalse(file.exists());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertFalse(QrHelper.saveBitmap("", bitmap));
        // Every write to /dev/full fails as on a full storage.
        assertFalse(QrHelper.saveBitmap(new File("/dev/full"), bitmap));
        assertFalse(QrHelper.saveBitmap("/dev/full", bitmap));
    }

    @Test
    public void settingsStartAtTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(500, QrHelper.getSize(context));
        assertEquals(4, QrHelper.getMargin(context));
        assertEquals(0xff000000, QrHelper.getForegroundColor(context));
        assertEquals(0xffffffff, QrHelper.getBackgroundColor(context));
        assertEquals(R.drawable.ic_none_background_24dp, QrHelper.getLogoId(context));
        assertNull(QrHelper.getLogoUri(context));
        assertFalse(QrHelper.isTransparent(context));
    }
}
