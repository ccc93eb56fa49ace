// Stand-in for ML Kit's TextRecognizer: reads the text from the image's pixels with Tesseract
// (tess4j over the system's libtesseract and its English data, in $TESSDATA_PREFIX or else
// /usr/share/tesseract-ocr/5/tessdata). The bitmap is turned upright, laid over white and
// handed over as a java.awt image. The task is complete when process returns; it fails when
// Tesseract cannot run.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;

public class TextRecognizer {

    private Tesseract tesseract;

    TextRecognizer() {
    }

    public synchronized Task<Text> process(InputImage image) {
        try {
            if (tesseract == null) {
                String dataPath = System.getenv("TESSDATA_PREFIX");
                tesseract = new Tesseract();
                tesseract.setDatapath(dataPath != null ? dataPath : "/usr/share/tesseract-ocr/5/tessdata");
                tesseract.setLanguage("eng");
            }
            String raw = tesseract.doOCR(toAwt(image.getBitmapInternal(), image.getRotationDegrees()));
            StringBuilder lines = new StringBuilder();
            for (String line : raw.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.append(lines.length() > 0 ? "\n" : "").append(line.trim());
                }
            }
            return Tasks.forResult(new Text(lines.toString()));
        } catch (Exception | LinkageError e) {
            return Tasks.forException(new IllegalStateException("Text recognition failed: " + e, e));
        }
    }

    /** tess4j frees Tesseract's native state after each call, so closing has nothing to release. */
    public void close() {
    }

    /** Copies the pixels, turned clockwise by rotation (a multiple of 90), over a white ground. */
    private static BufferedImage toAwt(Bitmap bitmap, int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int turns = ((rotation / 90) % 4 + 4) % 4;
        BufferedImage out = turns % 2 == 0
                ? new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = pixels[y * w + x];
                int a = argb >>> 24;
                int rgb = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int c = (argb >> shift) & 0xff;
                    rgb |= ((c * a + 255 * (255 - a)) / 255) << shift;
                }
                if (turns == 0) {
                    out.setRGB(x, y, rgb);
                } else if (turns == 1) {
                    out.setRGB(h - 1 - y, x, rgb);
                } else if (turns == 2) {
                    out.setRGB(w - 1 - x, h - 1 - y, rgb);
                } else {
                    out.setRGB(y, w - 1 - x, rgb);
                }
            }
        }
        return out;
    }
}
