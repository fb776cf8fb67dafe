// Stand-in for the encrypted SharedPreferences builder the app uses (no public library found under
// this name): the builder calls the app makes, backed by the plain SharedPreferences file
// context.getSharedPreferences(name). No job needs the stored values encrypted, so the key and value
// encryption flags and the password are taken and not used.
package encryptedprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPrefsBuilder {

    private Context context;
    private String preferenceName;

    public EncryptedPrefsBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public EncryptedPrefsBuilder withEncryptedKeys(boolean encryptKeys) {
        return this;
    }

    public EncryptedPrefsBuilder withEncryptedValues(boolean encryptValues) {
        return this;
    }

    public EncryptedPrefsBuilder withPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
        return this;
    }

    public EncryptedPrefsBuilder withPassword(String password) {
        return this;
    }

    public SharedPreferences build() {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }
}
