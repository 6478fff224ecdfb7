package alranix.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrGeneratorTest {

    /** Reads the code in the picture with zxing's own reader, which also gives its format. */
    public static Result read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    @Test
    public void formatOptionsPickTheirWriters() {
        assertTrue(QrGenerator.create("x").setFormat(1).getWriter() instanceof PDF417Writer);
        assertTrue(QrGenerator.create("x").setFormat(2).getWriter() instanceof DataMatrixWriter);
        assertTrue(QrGenerator.create("x").setFormat(0).getWriter() instanceof QRCodeWriter);
        assertTrue(QrGenerator.create("x").setFormat(7).getWriter() instanceof QRCodeWriter);
    }

    @Test
    public void errorCorrectionOptionsMapToLevels() throws Exception {
        String[] levels = {"H", "Q", "M", "L", "H"};
        for (int option = 0; option < levels.length; option++) {
            Bitmap code = QrGenerator.create("level").setSize(200, 200).setErrorCorrection(option).build();
            assertEquals("option " + option, levels[option],
                    read(code).getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        }
    }

    @Test
    public void rotationOptionsTurnQrCodes() {
        // A 200 x 100 picture turned by d degrees has a bounding box 200|cos d| + 100|sin d| wide.
        int[] degrees = {0, 30, 45, 60, 90, 180, 0};
        for (int option = 0; option < degrees.length; option++) {
            Bitmap code = QrGenerator.create("turn").setSize(200, 100).setAngle(option).build();
            double radians = Math.toRadians(degrees[option]);
            double width = 200 * Math.abs(Math.cos(radians)) + 100 * Math.abs(Math.sin(radians));
            assertEquals("option " + option, width, code.getWidth(), 1.0);
        }

        Bitmap straight = QrGenerator.create("turn").setSize(120, 120).build();
        Bitmap turned = QrGenerator.create("turn").setSize(120, 120).setAngle(4).build();
        for (int y = 0; y < 120; y += 7) {
            for (int x = 0; x < 120; x += 7) {
                assertEquals(straight.getPixel(x, y), turned.getPixel(119 - y, x));
            }
        }
    }

    @Test
    public void pdf417TakesTheMatrixSize() {
        Bitmap code = QrGenerator.create("pdf").setSize(500, 500).setFormat(1).build();
        assertTrue(code.getWidth() != 500 || code.getHeight() != 500);
        assertTrue(code.getWidth() > code.getHeight());
    }

    @Test
    public void colorsAndLogoReachThePixelsAndTheCodeStillDecodes() throws Exception {
        Bitmap logo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = QrGenerator.create("with logo").setSize(250, 250).setErrorCorrection(0)
                .setColors(Color.BLUE, Color.YELLOW).buildWithLogo(logo);

        // The logo is scaled to a fifth of the code and laid over its centre.
        assertEquals(Color.RED, code.getPixel(125, 125));
        assertEquals(Color.RED, code.getPixel(110, 140));
        assertEquals(Color.YELLOW, code.getPixel(0, 0));
        Set<Integer> outside = new HashSet<>();
        for (int y = 0; y < 250; y += 3) {
            for (int x = 0; x < 250; x += 3) {
                if (Math.abs(x - 125) > 26 || Math.abs(y - 125) > 26) {
                    outside.add(code.getPixel(x, y));
                }
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(Color.BLUE, Color.YELLOW)), outside);
        assertEquals("with logo", QrGenerator.decode(code));
    }

    @Test
    public void decodeOfAPictureWithoutACodeGivesNull() {
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(QrGenerator.decode(blank));
    }
}
