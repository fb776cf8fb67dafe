/*
 * Gates fingerprint sign-in behind a chain of checks in onCreate: a sensor, the USE_FINGERPRINT
 * permission, an enrolled fingerprint and a secure lock screen, stopping at the first failure with
 * its message in errorText. When all pass, createKey generates an AES key under the alias
 * FingerPrintLogin in the Android keystore, and initCipher loads that same key into an encrypting
 * cipher. If the cipher is ready and the saved login preferences file exists, the cipher is
 * wrapped in a CryptoObject and handed to FingerprintLoginHandler; otherwise the user is told to
 * log in with a password first. Back leaves for a fresh Activity_Login task.
 */
package com.ralsanor;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.adapter.FingerprintLoginHandler;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Activity_Fingureprint_Login extends AppCompatActivity
{

    /**
     * Assigned only by createKey and read again by initCipher, so createKey has to run first.
     */
    private KeyStore keyStore;
    /**
     * Assigned by initCipher; its initialised state is what the CryptoObject carries to
     * FingerprintLoginHandler.
     */
    private Cipher cipher;
    private TextView errorText;
    private AepsUtils dialogHelper;


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingureprint_login);
        initViews();
        try
        {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            android.support.v4.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(this);

            // Each failed precondition returns before createKey, so no key is generated and the
            // screen only shows the reason in errorText.
            if (!fingerprintManager.isHardwareDetected()) {
                errorText.setText("Your Device does not have a Fingerprint Sensor");
                return;
            }

            if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            {
                errorText.setText("Fingerprint authentication permission not enabled");
                return;
            }

            if (!fingerprintManager.hasEnrolledFingerprints())
            {
                errorText.setText("Register at least one fingerprint in Settings");
                return;
            }

            if (!keyguardManager.isKeyguardSecure())
            {
                errorText.setText("Lock screen security not enabled in Settings");
                return;
            }

            createKey();

            // A false result skips authentication and leaves errorText unchanged. That happens
            // when the key was permanently invalidated, such as after a change to enrolled
            // fingerprints.
            if (initCipher())
            {
                // Only the presence of this preferences file is checked, not its contents;
                // Activity_Login checks the same path before opening this screen.
                String path =  "/data/data/" + getPackageName() + "/shared_prefs/KeyLoginDetails.xml";
                File keyfile = new File(path);

                if (keyfile.exists())
                {
                    // Passing the cipher lets the authentication unlock the key, which createKey
                    // marked as needing user authentication.
                    android.support.v4.hardware.fingerprint.FingerprintManagerCompat.CryptoObject cryptoObject = new android.support.v4.hardware.fingerprint.FingerprintManagerCompat.CryptoObject(cipher);

                    FingerprintLoginHandler endpoints = new FingerprintLoginHandler(this);

                    endpoints.startFingerprintAuth(fingerprintManager, cryptoObject);
                }
                else
                {
                    dialogHelper.showStatusDialog("Validate your account through Login First.",this);
                }
            }
        }
        catch (Exception e)
        {
            // Also receives the RuntimeExceptions thrown by createKey and initCipher, turning any
            // setup failure into a message instead of a crash.
            e.printStackTrace();
            e.getMessage();
            errorText.setText("Fingerprint authentication could not be started: " + e.getMessage());
        }
    }

    private void initViews()
    {
        dialogHelper = new AepsUtils();
        errorText = (TextView) findViewById(R.id.errorText);
        errorText.setText("");

    }


    /**
     * Generates a key under the alias FingerPrintLogin that can encrypt and decrypt with CBC and
     * PKCS7 padding and can only be used after user authentication. Failures to get the generator
     * or generate the key are rethrown as RuntimeException for onCreate to catch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey()
    {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeyStore")
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        //Create a new key and inject it into the Android keystore
        KeyGenerator keyGenerator;
        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException(
                    "Failed to get KeyGenerator instance", e);
        }

        try
        {
            keyStore.load(null);
            // The block mode and padding must match the transformation string in initCipher, or
            // cipher.init rejects the key.
            keyGenerator.init(new KeyGenParameterSpec.Builder("FingerPrintLogin",KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            );
            keyGenerator.generateKey();
        }

        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e)
        {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns true once the cipher is set to encrypt with the stored key. Only
     * KeyPermanentlyInvalidatedException gives false; other keystore and key failures become
     * RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher()
    {
        //Obtain a cipher instance and configure it with the properties required for fingerprint authentication
        try
        {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get Cipher", e);
        }


        try {
            keyStore.load(null);

            // Fetched by the alias createKey used, with no password.
            SecretKey key = (SecretKey) keyStore.getKey("FingerPrintLogin",null);

            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;

        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }

    }

    /**
     * Back starts Activity_Login in a new, cleared task and finishes this screen instead of
     * returning to the previous one; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Intent i;
                i = new Intent(getApplicationContext(), Activity_Login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

}
