// Stand-in for the obfuscated name of android.support.v7.app.AppCompatActivity (appcompat-v7 28.0.0),
// which 33 screens extend under this name.
package android.support.v7.a;

public class d_2 extends android.support.v7.app.AppCompatActivity {}
