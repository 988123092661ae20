package com.elvetix.npay.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a Typeface from a font in res/raw: the font is copied once to the cache folder, as
 * Typeface reads fonts from files or assets only.
 */
public final class FontSourceProcessor {

    private FontSourceProcessor() {
    }

    public static Typeface process(int rawId, Context context) {
        File file = new File(context.getCacheDir(), context.getResources().getResourceEntryName(rawId) + ".ttf");
        if (!file.exists()) {
            try (InputStream in = context.getResources().openRawResource(rawId);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                file.delete();
                LogUtility.printGenericError("Font " + rawId + " could not be read: " + e);
                return Typeface.DEFAULT;
            }
        }
        return Typeface.createFromFile(file);
    }
}
