package com.bridedex.loader;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads each font from the app's assets folder "fonts/" into the shared slots of
 * {@link FontProvider}.
 */
public class FontLoaderImpl extends FontProvider implements FontLoader
{

    private final Context context;

    public FontLoaderImpl( Context context )
    {
        this.context = context;
    }

    private Typeface load( String asset )
    {
        return Typeface.createFromAsset( context.getAssets(), "fonts/" + asset );
    }

    /** Called after the loads: any slot left empty gets the regular font, or the system default. */
    @Override
    public void init()
    {
        if ( regular == null ) regular = Typeface.DEFAULT;
        if ( bold == null ) bold = regular;
        if ( italic == null ) italic = regular;
        if ( boldItalic == null ) boldItalic = regular;
        if ( light == null ) light = regular;
        if ( medium == null ) medium = regular;
        if ( thin == null ) thin = regular;
    }

    @Override
    public void loadRegular( String asset )
    {
        regular = load( asset );
    }

    @Override
    public void loadBold( String asset )
    {
        bold = load( asset );
    }

    @Override
    public void loadItalic( String asset )
    {
        italic = load( asset );
    }

    @Override
    public void loadBoldItalic( String asset )
    {
        boldItalic = load( asset );
    }

    @Override
    public void loadLight( String asset )
    {
        light = load( asset );
    }

    @Override
    public void loadMedium( String asset )
    {
        medium = load( asset );
    }

    @Override
    public void loadThin( String asset )
    {
        thin = load( asset );
    }
}
