package com.elvetix.npay.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.elvetix.npay.R;

//  Easy fonts library processor
public final class EasyFonts {

    /**
     * All members are static, so the private constructor blocks creating instances and
     * subclassing.
     */
    private EasyFonts() {
        // dont instantiate me
    }

    /**
     * Will return a thin roboto typeface object that you can use.
     */
    public static Typeface robotoThin(Context ctx) {
        // R.raw ids are generated at build time, so a renamed or missing font file in res/raw
        // fails the build rather than failing at run time. Each method returns whatever
        // FontSourceProcessor.process gives for its resource.
        return FontSourceProcessor.process(R.raw.roboto_thin, ctx);
    }

    /**
     * Will return heavy roboto typeface.
     */
    public static Typeface robotoBlack(Context ctx) {
        // "Heavy" here means the roboto_black file.
        return FontSourceProcessor.process(R.raw.roboto_black, ctx);
    }

    /**
     * Will return a italic black roboto typeface object that you can use.
     */
    public static Typeface robotoBlackItalic(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_blackitalic, ctx);
    }

    /**
     * Will return a bold roboto typeface object that you can use.
     */
    public static Typeface robotoBold(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_bold, ctx);
    }

    /**
     * Will return a bold italic roboto typeface object that you can use.
     */
    public static Typeface robotoBoldItalic(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_bolditalic, ctx);
    }

    /**
     * Will return a italic roboto typeface object that you can use.
     */
    public static Typeface robotoItalic(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_italic, ctx);
    }

    /**
     * Will return a light roboto typeface object that you can use.
     */
    public static Typeface robotoLight(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_light, ctx);
    }

    /**
     * Will return a light italic roboto typeface object that you can use.
     */
    public static Typeface robotoLightItalic(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_lightitalic, ctx);
    }

    /**
     * Will return a medium roboto typeface object that you can use.
     */
    public static Typeface robotoMedium(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_medium, ctx);
    }

    /**
     * Will return a medium italic roboto typeface object that you can use.
     */
    public static Typeface robotoMediumItalic(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_mediumitalic, ctx);
    }

    /**
     * Will return a regular roboto typeface object that you can use.
     */
    public static Typeface robotoRegular(Context ctx) {
        return FontSourceProcessor.process(R.raw.roboto_regular, ctx);
    }

    /**
     * Will return a thin italic roboto typeface object that you can use.
     */
    public static Typeface robotoThinItalic(Context ctx) {
        // Thin italic sits last rather than next to thin. Order has no effect, since each method
        // stands alone.
        return FontSourceProcessor.process(R.raw.roboto_thinitalic, ctx);
    }


}
