package com.Renrivo.android.slitte.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's files, under its private files folder.
 */
public class FileManager {

    public enum eImageTypes {
        BackgroundImage("images/background"),
        CameraPicture("images/cameratemp"),
        MyChaynsPushIcon("images/mychaynspush"),
        ShareImage("images/share"),
        SplashscreenBranding("images/splashscreen"),
        SplashscreenImage("images/splashscreen"),
        TappCover("images/tappcover"),
        WebviewResource("resources/webview"),
        chaynsUserImage("images/user"),
        facebookProfileImage("images/facebook");

        private final String folder;

        eImageTypes(String folder) {
            this.folder = folder;
        }
    }

    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getImagePath(Context context, eImageTypes type, String fileName) {
        return getAppPath(context) + "/" + type.folder + "/" + fileName;
    }

    /** For TappCover the sub folder is the tapp ID. */
    public static String getImagePath(Context context, eImageTypes type, String fileName, String subFolder) {
        return getAppPath(context) + "/" + type.folder + "/" + subFolder + "/" + fileName;
    }

    public static boolean existsFile(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) deleteDirectory(file.getAbsolutePath());
                else file.delete();
            }
        }
        dir.delete();
    }

    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        target.delete();
        return new File(from).renameTo(target);
    }

    public static ArrayList<String> getFileNames(String dir) {
        String[] names = new File(dir).list();
        if (names == null) return null;
        ArrayList<String> result = new ArrayList<>();
        for (String name : names) result.add(name);
        return result;
    }

    public static InputStream getInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the stream to path, creating its folder; false (and no file) when that fails. */
    public static boolean saveFile(String path, InputStream input) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    public static boolean saveResource(String path, InputStream input) {
        return saveFile(path, input);
    }

    public static boolean saveImage(String path, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
