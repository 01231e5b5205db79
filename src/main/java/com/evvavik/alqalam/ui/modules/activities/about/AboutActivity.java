/*
 * Fills an about screen from build resources and turns its buttons into outgoing intents.
 * afterInitialize sets view visibility from boolean resources, either shows the total book count
 * or hides it, and writes the version line. Each click handler either opens a URL from a string
 * resource with ACTION_VIEW or builds a mail intent through sendEmail. getContactUsMail picks the
 * recipient by the selected language when the multiple-address flag is set.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.UserGoogleAccount;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;

import java.util.List;
import java.util.Locale;

import nl.v.TextView;

/*
 * This activity allows the user to see certain details
 * about the app including contact info & social media.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        setVisibility();

	    // The "%s%d" format adds no separator, so any spacing must be in the book_counts string;
	    // with 12 books the label is followed directly by 12.
	    if(getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK))
		    mBookNum.setVisibility(View.GONE);
	    else
		    mBookNum.setText(String.format("%s%d", getString(R.string.book_counts),
				    BooksPersistor.getAllBooksCount()));

	    // This runs after setVisibility, so when HAS_MAILING_LIST is false the mail box and its
	    // button are hidden even if HAS_MAIL_LIST made the box visible.
	    if(!getResources().getBoolean(R.bool.HAS_MAILING_LIST)) {
		    mBoxMail.setVisibility(View.GONE);
		    mailListButton.setVisibility(View.GONE);
	    }

        mVersionNumber.setText(getVersionNumberText());
    }

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        return true;
    }
    // ------------------------------------------------------
    // UI SECTION
    // ------------------------------------------------------
    protected void backClicked() {
        finish();
        // Called right after finish() so the slide animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

	protected void callUsClicked() {
		// The subject is the about-us subject and the android label joined by one space; the body
		// is empty and the recipient comes from getContactUsMail.
		sendEmail(getString(R.string.about_us_subject) + " " + getString(R.string.android_label), "",
				new String[]{getContactUsMail()});
	}

	protected void salesMailClicked() {
		sendEmail(getString(R.string.app_name), "",
				new String[]{getString(R.string.ABOUT_SALES_MAIL)});
	}

	TextView mBookNum;

	/**
	 * Sends the same subject and sales address as salesMailClicked.
	 */
	protected void CompanyMailClicked() {
		sendEmail(getString(R.string.app_name), "",
				new String[]{getString(R.string.ABOUT_SALES_MAIL)});
	}

	protected void socialFacebookClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_FACEBOOK)));
		startActivity(intent);
	}

	protected void socialTwitterClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_TWITTER)));
		startActivity(intent);
	}

	protected void socialYoutubeClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_YOUTUBE)));
		startActivity(intent);
	}

	protected void socialSoundCloudClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_SOUNDCLOUD)));
		startActivity(intent);
	}

	protected void socialGooglePlusClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_GOOGLE_PLUS)));
		startActivity(intent);
	}

	protected void socialInstagramClicked() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.SOCIAL_INSTAGRAM)));
		startActivity(intent);
	}

	TextView mailListButton;

	protected void participateClicked() {
    	// The entry is trimmed before both checks. An empty or malformed address only sets an
    	// empty error text on the field and sends nothing. A valid one is put into email_list_msg
    	// with Locale.ENGLISH and sent to the contact address.
    	if(TextUtils.isEmpty(mBoxMail.getText().toString().trim()) ||
    	                !Patterns.EMAIL_ADDRESS.matcher(mBoxMail.getText().toString().trim()).matches())
    		mBoxMail.setError("");
    	else
    		sendEmail(getString(R.string.mail_list),
					String.format(Locale.ENGLISH, getString(R.string.email_list_msg),
					                mBoxMail.getText().toString().trim()), new String[]{getContactUsMail()});
	}

	private void setVisibility(){
		if (getResources().getBoolean(R.bool.HAS_MAIL_LIST)) {
			mBoxMail.setVisibility(View.VISIBLE);
			findViewById(R.id.en_list).setVisibility(View.VISIBLE);
		} else {
			mBoxMail.setVisibility(View.GONE);
			findViewById(R.id.en_list).setVisibility(View.GONE);
		}

		// When this flag is off, the sales mail line uses INVISIBLE rather than GONE, so it keeps
		// its layout space, unlike the social buttons below.
		if (getResources().getBoolean(R.bool.HAS_ABOUT_SALES_MAIL)) {
			((android.widget.TextView) findViewById(R.id.tvAboutSalesMail)).setText(getString(R.string.ABOUT_SALES_MAIL));
			findViewById(R.id.tvAboutSalesMail).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.tvAboutSalesMail).setVisibility(View.INVISIBLE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_FACEBOOK)) {
			findViewById(R.id.btnAboutSocialFacebook).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialFacebook).setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_TWITTER)) {
			findViewById(R.id.btnAboutSocialTwitter).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialTwitter).setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_YOUTUBE)) {
			findViewById(R.id.btnAboutSocialYoutube).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialYoutube).setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_SOUNDCLOUD)) {
			findViewById(R.id.btnAboutSocialSoundCloud).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialSoundCloud).setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_GOOGLE_PLUS)) {
			findViewById(R.id.btnAboutSocialGooglePlus).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialGooglePlus).setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.HAS_SOCIAL_INSTAGRAM)) {
			findViewById(R.id.btnAboutSocialInstagram).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btnAboutSocialInstagram).setVisibility(View.GONE);
	}
	/**
	 * Builds an ACTION_SEND intent of type text/html. When a matching installed handler is found,
	 * the intent is pinned to that activity, so it launches directly instead of letting the system
	 * pick an app.
	 */
	private void sendEmail(String subj, String msg, String[] toEmails) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
		ResolveInfo best = null;
		// Prefer the first Gmail handler found
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
				best = info;
				break;
			}
		// If nothing matched, no class is set and the system resolves the intent itself; with no
		// handler at all, startActivity throws ActivityNotFoundException.
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
		// The body is parsed as HTML, so an empty msg yields empty text.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(msg));
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toEmails);

		// The blind-copy list is always a one-element array holding whatever
		// getAnyFirstGoogleEmail returns for this activity.
		String mail = UserGoogleAccount.getAnyFirstGoogleEmail(AboutActivity.this);
		emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{mail});

		startActivity(emailIntent);
	}

	EditText mBoxMail;

	/**
	 * Without HAS_MULTIPLE_CONTACT_US_MAIL the generic address is used. With it, ar, fa, en and fr
	 * each map to their own address, and any other language code, for example de, falls back to
	 * CONTACT_US_MAIL.
	 */
	String getContactUsMail() {
		if (getResources().getBoolean(R.bool.HAS_MULTIPLE_CONTACT_US_MAIL)) {
			String lang = com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage();
			switch (lang) {
				case "ar":
					return getString(R.string.ARABIC_CONTACT_US_MAIL);
				case "fa":
					return getString(R.string.PERSIAN_CONTACT_US_MAIL);
				case "en":
					return getString(R.string.ENGLISH_CONTACT_US_MAIL);
				case "fr":
					return getString(R.string.FRENCH_CONTACT_US_MAIL);
				default:
					return getString(R.string.CONTACT_US_MAIL);
			}
		}
		return getString(R.string.CONTACT_US_MAIL);
	}

	android.widget.TextView mVersionNumber;

	/**
	 * Returns the app_version label, a space and the installed versionName, so a versionName of
	 * 2.3 gives the label followed by 2.3. If the package lookup fails, the label alone is
	 * returned.
	 */
	private String getVersionNumberText() {
		PackageManager manager = this.getPackageManager();
		String packageName = this.getPackageName();
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			Log.d("AboutActivity", "getVersionNumberText: " + info.versionName);
			return String.format("%s %s", getString(R.string.app_version), info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutActivity", "getVersionNumberText: NameNotFoundException", e);
		}
		return getString(R.string.app_version);
	}

}
