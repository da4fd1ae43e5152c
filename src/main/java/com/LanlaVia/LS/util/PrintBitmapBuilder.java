/*
 * Every draw method paints at the shared cursor y and advances it by what it drew, so the calls
 * must follow create in ticket order. buildBitmap crops the canvas to y without resetting
 * anything. The caller must choose an h in create large enough for all content.
 */
package com.LanlaVia.LS.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.LanlaVia.LS.entity.response.PrintEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 小票位图：create 建白底画布，drawLogo/drawQrcode/drawText 依次往下画（居中的图、左对齐自动换行的文字），
 * buildBitmap 截出画过的高度。
 */
public class PrintBitmapBuilder {

    private static final int TEXT_SIZE = 24;
    private static final int LINE_SPACE = 6;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int width;
    private int y; // 已画到的高度

    /**
     * Must be called first: it resets the cursor and replaces any earlier canvas.
     */
    public void create(int w, int h) {
        width = w;
        y = 0;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setAntiAlias(true);
    }

    /**
     * Logo：content 是外部存储根目录下的图片文件名，缩放到宽 width 居中；读不到图片就不画。
     */
    public void drawLogo(PrintEntity entity, int width) {
        Bitmap logo;
        try (InputStream is = new FileInputStream(new File(Environment.getExternalStorageDirectory(), entity.getContent()))) {
            logo = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // decodeStream gives null for undecodable data, which also skips drawing and leaves y
        // unchanged.
        if (logo == null) return;
        // The height keeps the aspect ratio using integer math; e.g. a 400x200 logo at width 300
        // gives 150.
        int height = logo.getHeight() * width / logo.getWidth();
        // Centering uses the canvas width field, not the parameter that shadows it; e.g. a 384
        // canvas and a 300 logo give left 42.
        int left = (this.width - width) / 2;
        canvas.drawBitmap(logo, null, new Rect(left, y, left + width, y + height), null);
        y += height;
    }

    /**
     * 二维码：content 编成 width x height 的二维码，居中。
     */
    public void drawQrcode(PrintEntity entity, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(entity.getContent(), BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }
        // Pixels are written directly rather than drawn, so the region must fit inside the bitmap
        // or setPixels throws.
        int[] pixels = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // BitMatrix is indexed (x, y), while the pixel array is row-major.
                pixels[j * width + i] = matrix.get(i, j) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, width, (this.width - width) / 2, y, width, height);
        y += height;
    }

    /**
     * 文本：按 "\n" 分行，超出宽度处折行。
     */
    public void drawText(PrintEntity entity) {
        // Limit -1 keeps trailing empty strings, so blank lines still advance y.
        for (String line : entity.getContent().split("\n", -1)) {
            do {
                // Counts how many characters, measured forward, fit in the canvas width.
                int count = paint.breakText(line, true, width, null);
                // When not even one character fits, the whole remainder goes on one line, which
                // ends the loop instead of spinning on it.
                if (count == 0) count = line.length();
                // ascent is negative, so using y - ascent as the baseline puts the top of the
                // glyphs at y.
                canvas.drawText(line.substring(0, count), 0, y - paint.ascent(), paint);
                // Line height is the font height rounded up, plus LINE_SPACE.
                y += (int) Math.ceil(paint.descent() - paint.ascent()) + LINE_SPACE;
                line = line.substring(count);
            } while (line.length() > 0);
        }
    }

    public Bitmap buildBitmap() {
        // Math.max keeps the height at least 1 because createBitmap rejects 0, e.g. when nothing
        // was drawn.
        return Bitmap.createBitmap(bitmap, 0, 0, width, Math.max(y, 1));
    }
}
