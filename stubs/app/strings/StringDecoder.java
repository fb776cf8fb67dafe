package app.strings;

/**
 * Stand-in for the app's hidden-string table, which is not in the repository.
 * It decodes nothing: each index gives an opaque token made from the index alone
 * ("s" + n + "_"), the same every time, so that payload fragments and XML tag names
 * built by the app and by the server stand-in still meet.
 */
public class StringDecoder {

    public static String decode(int n) {
        return "s" + n + "_";
    }
}
