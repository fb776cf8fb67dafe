package com.bridedex.loader;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Provides a way to load various types of fonts.
 */
public class FontProvider
{

    /**
     * Shared static typeface slots, for use by subclasses or classes in this package.
     */
    protected static Typeface regular;
    protected static Typeface bold;
    protected static Typeface italic;
    protected static Typeface boldItalic;
    protected static Typeface light;
    protected static Typeface medium;
    protected static Typeface thin;
    protected static Typeface condensed;


    /**
     * <p>Creates a new instance of {@link FontLoader}, and passes the application context.</p>
     *
     * @param context Application context.
     * @return Font loader.
     */
    public static FontLoader create( Context context )
    {
        // A new loader is created on every call; the caller decides which fonts it loads.
        FontLoader fontLoader = new FontLoaderImpl( context );
        return fontLoader;
    }
    
}
