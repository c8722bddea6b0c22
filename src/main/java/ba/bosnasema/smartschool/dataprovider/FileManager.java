/*
 * Saves and loads per-user photos as PNG files in app-private storage, named user_photo_ plus the
 * username plus .png. Errors are printed and swallowed. A failed save gives no signal, and a
 * failed load returns null.
 */
package ba.bosnasema.smartschool.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ba.bosnasema.smartschool.common.content.CommonContext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    private static final String PREFIX_USER_PHOTO = "user_photo_";
    private static final String EXT_PNG = ".png";

    public static void saveUserPhoto(String username, Bitmap photo) {
        FileOutputStream out = null;

        try {
            // MODE_PRIVATE replaces any earlier photo saved for the same username.
            out = CommonContext.get().openFileOutput(PREFIX_USER_PHOTO + username + EXT_PNG, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getUserPhoto(String username) {
        Bitmap bitmap = null;
        FileInputStream in = null;

        try {
            in = CommonContext.get().openFileInput(PREFIX_USER_PHOTO + username + EXT_PNG);

            if (in != null) {
                // decodeStream returns null for data it cannot decode, which the caller sees the
                // same as a missing photo.
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

}
