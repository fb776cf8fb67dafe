// Stand-in for the obfuscated name of a class of the SimpleArcLoader library (not served); the app
// only declares fields of this type and leaves them null.
package com.leo.simplearcloader;

public class c_2 {
}
