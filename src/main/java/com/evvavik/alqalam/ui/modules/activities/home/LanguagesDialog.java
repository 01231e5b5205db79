/*
 * Shows the language picker dialog and wires up its spinner and its two buttons. show acts only on
 * a dialog that exists and is not already showing. Picking a language adjusts the stored font,
 * saves the language key, dismisses the dialog and applies the locale. It then restarts
 * HomeActivity and finishes the calling activity. The isSplash flag decides which of the two
 * buttons stays visible.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

import java.util.List;

public class LanguagesDialog {

	public static void show(final Activity activity, final AlertDialog alertDialog, boolean isSplash) {
		if (alertDialog != null && !alertDialog.isShowing()) {

			// The dialog is shown first because an AlertDialog installs its content views when
			// shown. Before that, the findViewById calls below return null.
			alertDialog.show();

			final Spinner spinner = alertDialog.findViewById(R.id.settingsLanguagesSpinner);
			if (spinner == null) return;


			spinner.setAdapter(new LanguageListAdapter(activity, android.R.layout.simple_list_item_1, new OnItemSelected() {
				@Override
				public void itemSelected(int position, language selectedLanguage) {
					// The font is checked against the new language before its key is saved, so the
					// stored font always belongs to the new language's list.
					setFontByLanguageKey(selectedLanguage.getLanguageKey());
					spinner.setSelection(position);
					Locale.setCurrentSelectedLanguage(selectedLanguage.getLanguageKey());
					alertDialog.dismiss();
					// checkLocale runs after the key is saved so it applies the new one.
					// Restarting HomeActivity and finishing the caller rebuilds the screens in
					// that language.
					Locale.checkLocale(activity);
					activity.startActivity(new Intent(activity, HomeActivity.class));
					activity.finish();
				}
			}));

			language currentLanguage = language.getLanguage(activity, Locale.getCurrentSelectedLanguage());
			List<language> languages = language.getLanguages(activity);

			// Matched by id, as the adapter does (language has no equals).
			if (languages != null) {
				// if current is null then choose default language 0 index
				int current = 0;
				for (int i = 0; currentLanguage != null && i < languages.size(); i++)
					if (languages.get(i).getLanguageId() == currentLanguage.getLanguageId()) current = i;
				spinner.setSelection(current);
			}

			TextView cancel = alertDialog.findViewById(R.id.cancel);
			TextView ok = alertDialog.findViewById(R.id.ok);

			if (cancel == null || ok == null) return;

			// On the splash screen only ok shows; anywhere else only cancel shows.
			if (isSplash) {
				cancel.setVisibility(View.GONE);
			} else {
				ok.setVisibility(View.GONE);
			}

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//set Default Language
					language deviceDefaultLanguage = language.getLanguage(activity, Locale.getDeviceDefaultLanguage());
					if (deviceDefaultLanguage != null) {
						Locale.setCurrentSelectedLanguage(deviceDefaultLanguage.getLanguageKey());
					}
					Locale.checkLocale(activity);
					alertDialog.dismiss();
				}
			});

		}
	}

	/**
	 * Keeps the stored font when it is in the font list for the given language; otherwise it
	 * stores that language's default font. FontHelper.Type.valueOf throws if the stored name is
	 * not a Type constant.
	 */
	public static void setFontByLanguageKey(String selectedLanguageKey) {
		if (!FontHelper.getFontList(selectedLanguageKey).contains(FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get()))) {
			BaseApplication.sMyPrefs.fontName().put(FontHelper.getDefaultFont(selectedLanguageKey).name());
		}
	}

	/**
	 * Lets the adapter hand a tapped row's position and language back to the dialog.
	 */
	interface OnItemSelected {
		void itemSelected(int position, language selectedLanguage);
	}
}
