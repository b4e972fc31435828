/*
 * Decrypts AES-encrypted image files from the app's assets and decodes them to bitmaps, either one
 * at a time or as a named batch cached in a static map. Both paths open the asset through a file
 * descriptor, wrap its stream in a CipherInputStream keyed by the password bytes, and let
 * BitmapFactory read the plaintext. Every field is static and each call overwrites the stream
 * fields.
 */
package dream.villa.knock.lock.MitUtils.encryptedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("StaticFieldLeak")
public class EncryptedBitmapLoader {

    public static Context mContext;
    public static FileInputStream imgStream;
    public static CipherInputStream cipherInputStream;
    public static AssetFileDescriptor assets;
    public static ArrayList<String> listEncrypted;

    /**
     * This map is shared across calls and never cleared here, so batches accumulate. Reloading a
     * name replaces its bitmap but keeps the name's first insertion position.
     */
    public static LinkedHashMap<String, Bitmap> loadedBitmaps = new LinkedHashMap<>();

    /**
     * Any exception ends the whole batch and is only printed, so the caller gets back the map with
     * whatever loaded before the failure.
     */
    public static LinkedHashMap<String, Bitmap>
    loadBitmaps( Context mContext, String[] names, String dirName, String pwdString ) {
        try {

            EncryptedBitmapLoader.mContext = mContext;

            AssetManager am = EncryptedBitmapLoader.mContext.getAssets();
            listEncrypted = new ArrayList<>(Arrays.asList(names));

            for (int j = 0; j < names.length; j++) {

                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset throws here.
                assets = am.openFd( dirName + "/" + names[j] );
                imgStream = assets.createInputStream();
                try {

                    // The key is the password in the platform's default encoding, and AES accepts
                    // only 16, 24 or 32 key bytes, so any other length fails in init().
                    SecretKeySpec secretKeySpec = new SecretKeySpec( pwdString.getBytes(), "AES" );
                    // Bare "AES" lets the provider choose the mode and padding, which must match
                    // how the assets were encrypted.
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init( Cipher.DECRYPT_MODE, secretKeySpec );

                    cipherInputStream = new CipherInputStream( imgStream, cipher );
                    // decodeStream returns null when the decrypted bytes are not an image, so null
                    // can be stored under the name.
                    Bitmap result = BitmapFactory.decodeStream( cipherInputStream, null, null );
                    loadedBitmaps.put( names[j], result );

                    cipherInputStream.close();
                } finally {
                    // Closes the asset and its descriptor on failure too.
                    imgStream.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadedBitmaps;

    }

    /**
     * Follows the same steps for one asset, but exceptions reach the caller and the result is not
     * added to loadedBitmaps.
     */
    public static Bitmap loadBitmap( Context mContext, String name, String dirName, String pwdString )
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        EncryptedBitmapLoader.mContext = mContext;
        AssetManager am = EncryptedBitmapLoader.mContext.getAssets();
        listEncrypted = new ArrayList<>(Arrays.asList(name));
        assets = am.openFd( dirName + "/" + name );
        imgStream = assets.createInputStream();
        try {

            SecretKeySpec secretKeySpec = new SecretKeySpec( pwdString.getBytes(), "AES" );
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init( Cipher.DECRYPT_MODE, secretKeySpec );

            cipherInputStream = new CipherInputStream( imgStream, cipher );
            Bitmap result = BitmapFactory.decodeStream( cipherInputStream, null, null );

            cipherInputStream.close();

            return result;
        } finally {
            // Closes the asset and its descriptor on failure too.
            imgStream.close();
        }
    }
}
