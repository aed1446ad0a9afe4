/*
 * Stand-in for tess-two's TessBaseAPI, whose engine is native Android code that can't load on this
 * JVM. It hands the work on to Tesseract itself (Debian's tesseract-ocr): the bitmap given to
 * setImage is written as a PNG and read by the tesseract command with the data files that init was
 * pointed at. Only the members that MainActivity calls are here.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TessBaseAPI {
    public static final class PageSegMode {
        public static final int PSM_SINGLE_COLUMN = 4;

        private PageSegMode() {
        }
    }

    private String tessdata;
    private String language;
    private int pageSegMode = 3;
    private File image;

    public void setDebug(boolean enabled) {
    }

    /** Like the engine's: the data folder and the language's file must be there. */
    public boolean init(String datapath, String language) {
        File dir = new File(datapath, "tessdata");
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        }
        if (!new File(dir, language + ".traineddata").isFile()) {
            throw new IllegalArgumentException("Data file not found at " + dir + "/" + language + ".traineddata");
        }
        this.tessdata = dir.getPath();
        this.language = language;
        return true;
    }

    public int getPageSegMode() {
        return pageSegMode;
    }

    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public void setImage(Bitmap bitmap) {
        try {
            end();
            image = File.createTempFile("tess", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not hand the image to tesseract", e);
        }
    }

    public String getUTF8Text() {
        try {
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "--tessdata-dir", tessdata,
                    "-l", language, "--psm", String.valueOf(pageSegMode)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = tesseract.getInputStream()) {
                in.transferTo(text);
            }
            if (tesseract.waitFor() != 0) {
                throw new IllegalStateException("tesseract failed on " + image);
            }
            return text.toString(StandardCharsets.UTF_8);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Could not run tesseract", e);
        }
    }

    public void end() {
        if (image != null) {
            image.delete();
            image = null;
        }
    }
}
