/*
 * Supplies the rows of the language spinner shown in the language dialog. The language list is
 * loaded once in the constructor, and one selected index is shared by the closed spinner view and
 * every dropdown row. Tapping a dropdown row updates that index first and then reports the
 * position and its language to the OnItemSelected callback the caller passed in. At construction,
 * the starting index comes from matching the app's current language by id against the list.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

import java.util.List;

class LanguageListAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

	/**
	 * Read once in the constructor and never reloaded. getCount treats a null list as zero rows.
	 */
	private final List<language> languageList;
	/**
	 * Index into languageList of the highlighted language. It is written by the constructor and by
	 * a dropdown tap, and read by both getView and getDropDownView.
	 */
	private       int            selectedItemPosition;

	private final LanguagesDialog.OnItemSelected onItemSelected;

	LanguageListAdapter(Context context, int textViewResourceId, LanguagesDialog.OnItemSelected onItemSelected) {
		super(context, textViewResourceId);
		languageList = language.getLanguages(context);
		this.onItemSelected = onItemSelected;
		language currentLanguage = language.getLanguage(context, Locale.getCurrentSelectedLanguage());
		// The highlighted row starts at the app's current language. A null lookup and a language
		// missing from the list both give position 0.
		selectedItemPosition = currentLanguage == null ? 0 : getIndexofLangugue(currentLanguage);
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent with attachToRoot false, so the spinner attaches the row
			// itself. A recycled convertView skips inflation.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_spinner_dropdown_item, parent, false);
		}
		CheckedTextView checkBox = convertView.findViewById(android.R.id.text1);
		checkBox.setText(Locale.getLanguageName(languageList.get(position)));
		// Selected and checked state are both set on every bind, because a recycled row may still
		// carry the state of another position.
		checkBox.setSelected(selectedItemPosition == position);
		checkBox.setChecked(selectedItemPosition == position);

		// A fresh listener is set on each bind because it captures position. A recycled row
		// therefore always reports the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is stored before the callback runs, so any redraw the callback
				// triggers already shows the picked language.
				selectedItemPosition = position;
				onItemSelected.itemSelected(position, languageList.get(position));
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return languageList != null ? languageList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return languageList.get(position).getLanguageName();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions; hasStableIds returns false to match.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_spinner_item, parent, false);
		}

		TextView textView = convertView.findViewById(R.id.languageTitle);
		// The closed spinner always shows the language at selectedItemPosition, not the one at
		// position. That field is set in the constructor and on each pick.
		textView.setText(languageList.get(selectedItemPosition).getLanguageName());
		return convertView;
	}

	/**
	 * Scans in list order and keeps the first entry whose id equals the current one. When nothing
	 * matches, it returns 0. Example: ids [3, 5, 8] with current id 5 give index 1.
	 */
	private int getIndexofLangugue(language currentLanguage) {
		int indexPosition = 0;
		for (int i = 0; i < languageList.size(); i++) {
			language language = languageList.get(i);
			if (language.getLanguageId() == currentLanguage.getLanguageId()) {
				indexPosition = i;
				break;
			}
		}
		Utils.log("LANG", "Language = " + currentLanguage.getLanguageName() + ", index position = " + indexPosition);
		return indexPosition;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}
}
