/*
 * Sends text to other apps through ACTION_SEND intents, choosing the target by the To value passed
 * to share. Email, WhatsApp and a named app package each get their own intent. Any other target,
 * SMS included, falls back to a generic chooser. The package-targeted path and the generic path
 * also copy the content to the clipboard and show a toast. getBody builds the shared description
 * of a book.
 */
package com.evvavik.alqalam.business.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;

import java.util.List;

public class ShareContent {
    public final static String PACKAGE_FACEBOOK = "com.facebook.katana";
    public final static String PACKAGE_TWITTER = "com.twitter";
    public final static String TYPE_TEXT_PLAIN = "text/plain";
    public final static String TYPE_MESSAGE_RFC822 = "message/rfc822";
    public final static String PACKAGE_WHATSAPP = "com.whatsapp";

    /**
     * SMS has no branch of its own and goes to shareContent.
     */
    public static void share(Context ctx, To to, String title, String content) {
        if (to == To.EMAIL)
            shareEmail(ctx, title, content);
        else if (to == To.WHATS)
            shareWhats(ctx, content);
        else if (to == To.FACE)
            shareForPackage(PACKAGE_FACEBOOK, ctx, title, content);
        else if (to == To.TWITTER)
            shareForPackage(PACKAGE_TWITTER, ctx, title, content);
        else
            shareContent(ctx, title, content);
    }


    @SuppressWarnings("ConstantConditions")
    protected static void shareEmail(Context ctx, String title, String content) {
        // The first Google account email found on the device is added as a BCC recipient.
        String email = UserGoogleAccount.getAnyFirstGoogleEmail(ctx);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_BCC, new String[]{email});
        if (!TextUtils.isEmpty(title))
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(content))
            intent.putExtra(Intent.EXTRA_TEXT, content);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType(TYPE_MESSAGE_RFC822);
        ctx.startActivity(Intent.createChooser(intent, "Choose an email provider:"));
    }

    protected static void shareWhats(Context ctx, String content) {
        // Without WhatsApp installed, the user only sees a toast and nothing is sent.
        if (Utils.isPackageExisted(PACKAGE_WHATSAPP, ctx)) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(content))
                i.putExtra(Intent.EXTRA_TEXT, content);
            i.setType(TYPE_TEXT_PLAIN);
            i.setPackage(PACKAGE_WHATSAPP);
            ctx.startActivity(i);
        } else {
            Toast.makeText(ctx, R.string.no_wahts, Toast.LENGTH_LONG).show();
        }
    }


    private static void shareForPackage(String packageUrl, Context ctx, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TYPE_TEXT_PLAIN);
        if (!TextUtils.isEmpty(title))
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(content))
            intent.putExtra(Intent.EXTRA_TEXT, content);
        boolean found = false;
        // Picks the first activity able to receive plain-text ACTION_SEND whose package name
        // starts with the given prefix. For example, com.twitter matches a package named
        // com.twitter.android.
        List<ResolveInfo> resInfos = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfos)
            if (info.activityInfo.packageName.startsWith(packageUrl)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        // Whether or not a target was found, the content is then copied to the clipboard and a
        // toast is shown.
        if (found)
            ctx.startActivity(intent);
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(ctx.getString(R.string.face_share), content));
        Toast.makeText(ctx, ctx.getString(R.string.copy_clip_message), Toast.LENGTH_LONG).show();
    }


    public static void shareContent(Context ctx, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TYPE_TEXT_PLAIN);
        if (!TextUtils.isEmpty(title))
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(content))
            intent.putExtra(Intent.EXTRA_TEXT, content);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share)));
        // After the chooser is launched, the content is also copied to the clipboard with an empty
        // label.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", content));
        Toast.makeText(ctx, ctx.getString(R.string.copy_clip_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the label, two spaces and the book name, then a blank line and the brief with its
     * HTML markup converted to text, then a blank line and the share tag. The whole string is
     * formatted with the current locale.
     */
    public static String getBody(Context context, Book book) {
        return String.format(Locale.getCurrentLocale(context), "%s  %s\n\n%s\n\n%s",
                context.getString(R.string.share_book_label),
                book.getName(),
                Html.fromHtml(book.getBrief()),
                context.getString(R.string.share_tag));
    }

    /**
     * SMS is listed, but share sends it through the generic chooser.
     */
    public enum To {WHATS, EMAIL, FACE,TWITTER, SMS}
}
