/*
 * Builds barcode bitmaps from a text string with ZXing, and reads text back out of a bitmap. A
 * caller gets an instance from create, chains setters that fill shared fields (size, colours,
 * rotation, format, encoder hints), then calls build or buildWithLogo. Both pick a writer through
 * getWriter, encode into a BitMatrix and turn it into ARGB pixels. The format must be set before
 * the first build, because getWriter chooses one writer, keeps it and may rewrite the content on
 * that first call. decode is static and does not use any builder state.
 */
package alranix.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.glxn.qrgen.core.exception.QRGenerationException;

public class QrGenerator {

    /**
     * Encoder hints passed to every encode call. setErrorCorrection and setCharacterSet add
     * entries, and getWriter removes the error-correction entry for PDF417.
     */
    private final HashMap<EncodeHintType, Object> hints = new HashMap();

    /**
     * Created lazily by getWriter and never replaced, so it keeps the writer for whichever format
     * was set at the first build.
     */
    private Writer writer;

    /**
     * Output size in pixels, 125 × 125 unless setSize changes it. The PDF417 path overwrites both
     * with the encoded matrix size.
     */
    private int width = 125;
    private int height = 125;
    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    /**
     * Degrees, filled only by setAngle through toRotationDegrees; 0 means the rotation step is
     * skipped.
     */
    private int rotation;

    private BarcodeFormat format = BarcodeFormat.QR_CODE;

    /**
     * Not final because getWriter may replace it with its ISO-8859-1 round trip for PDF417 and
     * Data Matrix.
     */
    private String content;

    protected QrGenerator(String content) {

        this.content = content;
    }

    /**
     * Picks a pixel renderer by format, and only QR codes are rotated here. Pixels are computed
     * before the bitmap is created because toPixelsFromMatrix may change width and height, and
     * setPixels needs an array of width × height.
     */
    private Bitmap toBitmap(BitMatrix matrix) {
        boolean doRotate = true;

        int pixels[];
        if (format == BarcodeFormat.PDF_417) {
            doRotate = false;
            pixels = toPixelsFromMatrix(matrix);
        } else if (format == BarcodeFormat.DATA_MATRIX) {
            doRotate = false;
            pixels = toDataMatrixPixels(matrix);
        } else {
            pixels = toPixels(matrix);
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);

        if (doRotate && rotation != 0) {
            bmp = rotate(bmp);
        }

        return bmp;
    }

    /**
     * Draws the code with a logo pasted over its centre, scaled to one fifth of the output on each
     * axis. For width 500 and a 200-px logo the factor is 500 / 1000 = 0.5, giving 100 px, so
     * logoLeft is 50 and logo pixels fill x from 201 to 299 around originLeft 250. The strict
     * comparisons leave logo column and row 0 unused. Unlike toBitmap, this rotates the result for
     * every format when rotation is nonzero.
     */
    private Bitmap applyLogo(BitMatrix matrix, final Bitmap logo) {

        Matrix mx = new Matrix();
        mx.setScale((float)width / (logo.getWidth() * 5), (float)height / (logo.getHeight() * 5));
        Bitmap newLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),
                logo.getHeight(), mx, false);
        int logoLeft = newLogo.getWidth() / 2;
        int logoTop = newLogo.getHeight() / 2;

        int originLeft = width / 2;
        int originTop = height / 2;
        int pixels[] = new int[width * height];
        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                if (x > (originLeft - logoLeft)
                        && x < (originLeft + logoLeft)
                        && y > (originTop - logoTop)
                        && y < (originTop + logoTop)) {

                    // Maps the output pixel to logo coordinates; x = 201 gives 201 − 250 + 50 = 1.
                    pixels[width * y + x] = newLogo.getPixel((x - originLeft + logoLeft),
                            (y - originTop + logoTop));
                } else {

                    pixels[width * y + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return rotation != 0 ? rotate(bitmap) : bitmap;
    }

    public static QrGenerator create(String text) {

        return new QrGenerator(text);
    }

    /**
     * Returns the text of the code MultiFormatReader finds, or null when none is found or it fails
     * its checksum or format checks. RGBLuminanceSource turns the ARGB pixels into grey levels and
     * HybridBinarizer thresholds them into black and white before decoding.
     */
    public static String decode(final Bitmap codeBitmap) {

        // 线性化像素数据
        int pixels[] = new int[codeBitmap.getWidth() * codeBitmap.getHeight()];
        codeBitmap.getPixels(pixels, 0, codeBitmap.getWidth(), 0, 0, codeBitmap.getWidth(), codeBitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(codeBitmap.getWidth(), codeBitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(binaryBitmap);
            return result.getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the matrix into a row-major array, one pixel per cell, in the configured colours. It
     * reads width × height cells, so the matrix must be at least that large.
     */
    private final int[] toPixels(BitMatrix matrix) {

        int pixels[] = new int[width * height];
        for (int y = 0; y < height; y++) {

            int offset = y * width;
            for (int x = 0; x < width; x++) {

                pixels[offset + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }
        return pixels;
    }

    /**
     * Rotates about the origin. Bitmap.createBitmap fits the result to the rotated bounds, so for
     * angles that are not multiples of 90 the returned bitmap is larger than width × height.
     */
    private Bitmap rotate(Bitmap bitmap) {

        Matrix mx = new Matrix();
        mx.setRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, mx,
                false);
    }

    /**
     * Renders at the matrix's own size and writes that size into width and height, so later builds
     * on the same generator use it too. Set cells become opaque black. The others stay 0, which is
     * fully transparent in ARGB, and the configured colours are not used.
     */
    private final int[] toPixelsFromMatrix(BitMatrix matrix) {
        width = matrix.getWidth();
        height = matrix.getHeight();
        int pixels[] = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                }
            }
        }

        return pixels;
    }

    /**
     * 1 selects PDF417 and 2 Data Matrix; any other value, including 0, gives QR code.
     */
    private BarcodeFormat toBarcodeFormat(int format) {
        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        switch (format) {
            case 1:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case 2:
                barcodeFormat = BarcodeFormat.DATA_MATRIX;
                break;
            default:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
        }

        return barcodeFormat;
    }

    /**
     * Enlarges each matrix cell into a multiple × multiple square of black or white. multiple is
     * width divided by the matrix width, rounded down: width 125 and a 22-cell matrix give 5, so
     * the code covers 110 columns and the rest of each row stays transparent. offset starts each
     * cell row at y × width × multiple and moves down one pixel row per i, so cell row 1 begins at
     * pixel row 5.
     */
    private final int[] toDataMatrixPixels(BitMatrix matrix) {

        int tempWidth = matrix.getWidth();
        int tempHeight = matrix.getHeight();

        int multiple = width / tempWidth;

        int pixels[] = new int[width * height];
        for (int y = 0; y < tempHeight; y++) {
            int offset = y * width * multiple;
            for (int i = 0; i < multiple; i++) {
                for (int x = 0; x < tempWidth; x++) {
                    int color = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    for (int j = 0; j < multiple; j++) {
                        pixels[x * multiple + offset + j] = color;
                    }
                }
                offset += width;
            }
        }

        return pixels;
    }

    /**
     * Unknown options, including 0, give 0 degrees, which makes toBitmap and applyLogo skip
     * rotation.
     */
    private int toRotationDegrees(int option) {

        int degrees;
        switch (option) {
            case 1:
                degrees = 30;
                break;
            case 2:
                degrees = 45;
                break;
            case 3:
                degrees = 60;
                break;
            case 4:
                degrees = 90;
                break;
            case 5:
                degrees = 180;
                break;
            default:

                degrees = 0;
                break;
        }
        return degrees;
    }

    /**
     * Any unlisted value, including 0, falls to H, the level that recovers the most damage; Q, M
     * and L leave more room for data.
     */
    private ErrorCorrectionLevel toErrorCorrectionLevel(int level) {

        ErrorCorrectionLevel ecl;
        switch (level) {
            case 1:
                ecl = ErrorCorrectionLevel.Q;
                break;
            case 2:
                ecl = ErrorCorrectionLevel.M;
                break;
            case 3:
                ecl = ErrorCorrectionLevel.L;
                break;
            default:

                ecl = ErrorCorrectionLevel.H;
                break;
        }
        return ecl;
    }

    /**
     * Encodes at the configured size and format with the current hints. QRGenerationException is
     * unchecked, so callers get a runtime exception instead of WriterException.
     */
    public Bitmap build() {
        try {
            return toBitmap(getWriter().encode(content, format, width, height, hints));
        } catch (WriterException e) {
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }

    /**
     * Encodes the same way as build but renders through applyLogo, so the format-specific
     * renderers of toBitmap are not used.
     */
    public Bitmap buildWithLogo(final Bitmap logoBitmap) {
        try {
            return applyLogo(getWriter().encode(content, format, width, height, hints), logoBitmap);
        } catch (WriterException e) {
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }

    /**
     * Sets the error correction hint from the given option (1 = Q, 2 = M, 3 = L, anything else = H).
     *
     * @param errorCorrectionLevel The level option of error correction desired by the creator.
     * @return The current generator (chaining builder method)
     */
    public QrGenerator setErrorCorrection(int errorCorrectionLevel) {

        ErrorCorrectionLevel ecl = toErrorCorrectionLevel(errorCorrectionLevel);
        return this.setHint(EncodeHintType.ERROR_CORRECTION, ecl);
    }

    /**
     * Sets both the size asked of the encoder and the bitmap size; it takes effect only for builds
     * made after it.
     */
    public QrGenerator setSize(int width, int height) {

        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Sets an encoding hint. Please note that not all hints are supported by
     * encoders, so know what you're doing.
     *
     * @param key   Encoding hint key to set
     * @param value Value to set for encoding hint
     * @return The current generator (chaining builder method)
     */
    public QrGenerator setHint(final EncodeHintType key, final Object value) {
        this.hints.put(key, value);
        return this;
    }

    /**
     * Takes an option code that goes through toBarcodeFormat. It no longer changes the writer once
     * getWriter has run.
     */
    public QrGenerator setFormat(int format) {

        this.format = toBarcodeFormat(format);
        return this;
    }

    /**
     * Set colors of barcode. Default foreground is black and background white.
     *
     * @param foregroundColor ARGB color value
     * @param backgroundColor ARGB color value
     * @return The current generator (chaining builder method)
     */
    public QrGenerator setColors(final int foregroundColor, final int backgroundColor) {

        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Sets the {@link com.google.zxing.EncodeHintType#CHARACTER_SET} hint to the given character set.
     *
     * @param characterSet The character set to set in the hint
     * @return The current generator (chaining builder method)
     */
    public QrGenerator setCharacterSet(final String characterSet) {
        return this.setHint(EncodeHintType.CHARACTER_SET, characterSet);
    }

    /**
     * Chooses the writer from format on the first call and caches it. For PDF417 and Data Matrix
     * that first call also replaces content with its ISO-8859-1 round trip. Because the method is
     * public, calling it early fixes the writer before any later setFormat.
     */
    public Writer getWriter() {
        if (writer == null) {

            if (format == BarcodeFormat.PDF_417) {

                writer = new PDF417Writer();
                hints.remove(EncodeHintType.ERROR_CORRECTION);
                try {
                    // Characters outside ISO-8859-1 become '?'. The bytes are decoded with the
                    // same charset, so accented Latin-1 letters stay as they are.
                    content = new String(content.getBytes("iso-8859-1"), "iso-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (format == BarcodeFormat.DATA_MATRIX) {

                writer = new DataMatrixWriter();
                try {
                    // Same round trip as for PDF417, so characters outside ISO-8859-1 become '?'.
                    content = new String(content.getBytes("iso-8859-1"), "iso-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {

                writer = new QRCodeWriter();
            }
        }

        return this.writer;
    }

    /**
     * Takes an option code, not degrees; toRotationDegrees turns 1 to 5 into 30, 45, 60, 90 or
     * 180.
     */
    public QrGenerator setAngle(int angleId) {

        rotation = toRotationDegrees(angleId);
        return this;
    }
}
