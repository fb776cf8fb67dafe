package com.bridedex.loader;

/**
 * This interface defines a set of methods for loading various fonts.
 */
public interface FontLoader
{

    /** Initializes the loader. */
    void init();

    /** Loads the regular font. */
    void loadRegular( String asset );

    /** Loads the bold font. */
    void loadBold( String asset );

    /** Loads the italic font. */
    void loadItalic( String asset );

    /** Loads the bold italic font. */
    void loadBoldItalic( String asset );

    /** Loads the light font. */
    void loadLight( String asset );

    /** Loads the medium font. */
    void loadMedium( String asset );

    /** Loads the thin font. */
    void loadThin( String asset );
    
}
