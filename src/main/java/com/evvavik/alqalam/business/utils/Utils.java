package com.evvavik.alqalam.business.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;

import com.evvavik.alqalam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers only.
 */
public abstract class Utils {

    /**
     * Is package existed (whatsapp, facebook ......)
     *
     * @param targetPackage the target package
     * @param ctx           the ctx app
     * @return is installed or not
     */
    public static boolean isPackageExisted(String targetPackage, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * Copy File to another using stream.
     *
     * @param in  The In stream
     * @param out The Out stream
     * @throws IOException exception when file not found or no space
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Turn dp number to px.
     *
     * @param dp the value
     * @return the result inside integer
     */
    public static int getDp(Context ctx, float dp) {
        // The result is truncated, not rounded: 1.3 dp at density 1.5 gives 1.95, which becomes 1
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * log long message.
     *
     * @param tag: tag
     * @param msg: log
     */
    public static void log(String tag, String msg) {
        // Logcat cuts long entries, so messages longer than 4096 chars are split. For example,
        // 10000 chars give chunks 0–4096 and 4096–8192, then the remaining 1808 chars.
        int maxLogSize = 4 * 1024;
        if (msg.length() <= maxLogSize) {
            Log.i(tag, msg);
            return;
        }
        int chunkCount = msg.length() / maxLogSize;
        int i = 0;
        for (; i < chunkCount; i++) {
            int max = maxLogSize * i + maxLogSize;
            try {
                Log.i(tag, msg.substring(maxLogSize * i, max));
            } catch (IndexOutOfBoundsException e) {
                Log.i(tag, e.getMessage());
            }
        }
        if (msg.length() % maxLogSize != 0)
            Log.i(tag, msg.substring(chunkCount * maxLogSize, msg.length()));

    }

    /**
     * Copies the database from the given stream to the target path,
     * replacing any existing file.
     *
     * @param dbname the name of the database file.
     * @throws IOException file offer exception
     */
    public static void copyDataBase(String dbname, InputStream myInput, String outFileName) throws IOException {
        File databaseFile = new File(outFileName);

        if (databaseFile.exists())
            databaseFile.delete();

        // mkdir creates only the last directory level. The grandparent must already exist.
        databaseFile.getParentFile().mkdir();
        databaseFile.setWritable(true);
        databaseFile.setReadable(true);
        databaseFile.setExecutable(true);
        OutputStream myOutput = new FileOutputStream(databaseFile);

        int size = 0;
        byte[] buffer = new byte[4096];

        // Copies until read returns 0 or less. Both streams are closed only when no exception is
        // thrown.
        while ((size = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, size);

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Each character is followed by \p{M}*, so combining marks such as Arabic diacritics between
     * letters still match. Characters other than letters and digits are escaped, so they match
     * themselves.
     */
    public static String getRegexForWord(String word) {
        String searchWord = "";
        for (int i = 0; i < word.length(); i++) {
            searchWord += (Character.isLetterOrDigit(word.charAt(i)) ? "" : "\\") + word.charAt(i) + "\\p{M}*";
        }
        // Letter variants become one character class, so the Arabic kaf (U+0643) and keheh
        // (U+06A9) match each other. The same applies to the yeh forms and to teh marbuta versus
        // heh with yeh above.
        searchWord = searchWord.replaceAll("\u0643|\u06A9", "[\u0643|\u06A9]");
        searchWord = searchWord.replaceAll("\u064A|\u0649|\u06CC", "[\u064A|\u0649|\u06CC]");
        searchWord = searchWord.replaceAll("\u0629|\u06C0", "[\u0629|\u06C0]");
        Log.i("searchWord", searchWord);
        return searchWord;
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            // Showing and then dismissing once lets the dialog run its own setup first. The custom
            // layout set below then stays in place for later shows.
            dialog.show();
        } catch (Exception e) {
            // dismissed in finally
        } finally {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Color 0 gives a fully transparent background behind the custom layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading_dialog);
        return dialog;
    }

}
