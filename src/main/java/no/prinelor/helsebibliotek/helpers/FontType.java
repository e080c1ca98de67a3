/*
 * Lazily builds one shared holder of five Roboto typefaces loaded from app assets, so callers
 * reuse the same Typeface objects instead of reloading font files. The first getInstance call
 * needs a Context whose assets contain the fonts; later calls ignore their argument.
 */
package no.prinelor.helsebibliotek.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontType
{
    public final Typeface REGULAR;
    public final Typeface BOLD;
    public final Typeface BOLD_ITALIC;
    public final Typeface ITALIC;
    public final Typeface LIGHT;

    /**
     * Set by the first getInstance call and kept for the life of the process.
     */
    private static FontType instance = null;

    private FontType(Context context)
    {
        REGULAR     = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
        BOLD        = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-Bold.ttf");
        BOLD_ITALIC = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-BoldItalic.ttf");
        ITALIC      = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-Italic.ttf");
        LIGHT       = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/Roboto-Light.ttf");
    }

    public static FontType getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FontType(context);
        }

        return instance;
    }
}
