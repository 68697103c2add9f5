/*
 * Draws one character in black onto a transparent 16 x 16 bitmap and packs it into 32 bytes. Each
 * row gives two bytes, left half first, and a dot is set where the pixel's alpha is over 127. The
 * glyph therefore follows the phone's default font at text size 16, and any antialiased edge
 * pixels are kept or dropped by that threshold.
 */
package com.meizu.smart.wristband.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The band shows characters it has no font for as 16 x 16 dot glyphs.
 */
public class MatrixUtil {

    /**
     * Width, height and text size of the glyph; it must stay a multiple of 8 because each row is
     * packed eight pixels to a byte.
     */
    private static final int SIZE = 16;

    /** The glyph of the character, row by row, eight dots a byte, the first dot the high bit. */
    public static byte[] unicode2Bytes(Context context, char character) throws IOException {
        Bitmap glyph = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(SIZE);
        // A baseline at y 14 leaves two rows below it; whatever falls outside the bitmap is cut
        // off.
        new Canvas(glyph).drawText(String.valueOf(character), 0, SIZE - 2, paint);
        ByteArrayOutputStream dots = new ByteArrayOutputStream();
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    // Only alpha is tested because black is drawn on a bitmap that starts fully
                    // transparent, so coverage shows in alpha alone; e.g. pixels 1 0 1 1 0 0 0 0
                    // pack to 0xB0.
                    bits = bits << 1 | (Color.alpha(glyph.getPixel(x + bit, y)) > 127 ? 1 : 0);
                }
                dots.write(bits);
            }
        }
        dots.close();
        return dots.toByteArray();
    }
}
