// Stand-in for the encrypted SharedPreferences builder the app uses (no public library found under
// this name): a SharedPreferences file context.getSharedPreferences(name) whose keys and values are
// stored AES-encrypted with a key made from the password (SHA-256). Keys are encrypted with an IV
// derived from the key text itself, so the same key always maps to the same stored name; values get
// a random IV. Every value is stored as the encrypted text of its String form.
package encryptedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefsBuilder {

    private Context context;
    private boolean encryptKeys;
    private boolean encryptValues;
    private String preferenceName;
    private String password;

    public EncryptedPrefsBuilder withContext(Context context) {
        this.context = context;
        return this;
    }

    public EncryptedPrefsBuilder withEncryptedKeys(boolean encryptKeys) {
        this.encryptKeys = encryptKeys;
        return this;
    }

    public EncryptedPrefsBuilder withEncryptedValues(boolean encryptValues) {
        this.encryptValues = encryptValues;
        return this;
    }

    public EncryptedPrefsBuilder withPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
        return this;
    }

    public EncryptedPrefsBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    public SharedPreferences build() {
        return new EncryptedPrefs(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE),
                password, encryptKeys, encryptValues);
    }

    private static final class EncryptedPrefs implements SharedPreferences {

        private final SharedPreferences store;
        private final SecretKeySpec key;
        private final boolean encryptKeys;
        private final boolean encryptValues;
        private final SecureRandom random = new SecureRandom();

        EncryptedPrefs(SharedPreferences store, String password, boolean encryptKeys, boolean encryptValues) {
            this.store = store;
            this.encryptKeys = encryptKeys;
            this.encryptValues = encryptValues;
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
                this.key = new SecretKeySpec(hash, "AES");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private String encrypt(String text, byte[] iv) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, iv.length + body.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private String decrypt(String stored) {
            try {
                byte[] in = Base64.decode(stored, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Not readable with this password.
                return null;
            }
        }

        private String storedKey(String name) {
            if (!encryptKeys) return name;
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(key);
                byte[] iv = Arrays.copyOf(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)), 16);
                return encrypt(name, iv);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private String storedValue(String value) {
            if (!encryptValues) return value;
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            return encrypt(value, iv);
        }

        /** The String form of the value stored under key, or null when there is none. */
        private String read(String name) {
            Object raw = store.getAll().get(storedKey(name));
            if (raw == null) return null;
            return encryptValues ? decrypt(raw.toString()) : raw.toString();
        }

        @Override
        public Map<String, ?> getAll() {
            Map<String, String> all = new HashMap<>();
            for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
                String name = encryptKeys ? decrypt(entry.getKey()) : entry.getKey();
                if (name == null || entry.getValue() == null) continue;
                String value = entry.getValue().toString();
                all.put(name, encryptValues ? decrypt(value) : value);
            }
            return all;
        }

        @Override
        public String getString(String name, String defValue) {
            String value = read(name);
            return value == null ? defValue : value;
        }

        @Override
        public Set<String> getStringSet(String name, Set<String> defValues) {
            String value = read(name);
            if (value == null) return defValues;
            Set<String> set = new HashSet<>();
            for (String item : value.split("\n", -1)) {
                set.add(new String(Base64.decode(item, Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
            return set;
        }

        @Override
        public int getInt(String name, int defValue) {
            String value = read(name);
            return value == null ? defValue : Integer.parseInt(value);
        }

        @Override
        public long getLong(String name, long defValue) {
            String value = read(name);
            return value == null ? defValue : Long.parseLong(value);
        }

        @Override
        public float getFloat(String name, float defValue) {
            String value = read(name);
            return value == null ? defValue : Float.parseFloat(value);
        }

        @Override
        public boolean getBoolean(String name, boolean defValue) {
            String value = read(name);
            return value == null ? defValue : Boolean.parseBoolean(value);
        }

        @Override
        public boolean contains(String name) {
            return store.contains(storedKey(name));
        }

        @Override
        public Editor edit() {
            return new EncryptedEditor(store.edit());
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            store.registerOnSharedPreferenceChangeListener(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            store.unregisterOnSharedPreferenceChangeListener(listener);
        }

        private final class EncryptedEditor implements Editor {

            private final Editor editor;

            EncryptedEditor(Editor editor) {
                this.editor = editor;
            }

            private Editor put(String name, Object value) {
                if (value == null) {
                    editor.remove(storedKey(name));
                } else {
                    editor.putString(storedKey(name), storedValue(value.toString()));
                }
                return this;
            }

            @Override
            public Editor putString(String name, String value) {
                return put(name, value);
            }

            @Override
            public Editor putStringSet(String name, Set<String> values) {
                if (values == null) return put(name, null);
                StringBuilder joined = new StringBuilder();
                for (String item : values) {
                    if (joined.length() > 0) joined.append('\n');
                    joined.append(Base64.encodeToString(item.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                }
                return put(name, joined.toString());
            }

            @Override
            public Editor putInt(String name, int value) {
                return put(name, value);
            }

            @Override
            public Editor putLong(String name, long value) {
                return put(name, value);
            }

            @Override
            public Editor putFloat(String name, float value) {
                return put(name, value);
            }

            @Override
            public Editor putBoolean(String name, boolean value) {
                return put(name, value);
            }

            @Override
            public Editor remove(String name) {
                editor.remove(storedKey(name));
                return this;
            }

            @Override
            public Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }

            @Override
            public void apply() {
                editor.apply();
            }
        }
    }
}
