/*
 * Side menu fragment whose entries open categories, news, book deletion, search, language, about
 * and organization screens. Once views are bound, afterView sets the icons and shows or hides each
 * entry from boolean resources and the locale setup. Each click handler first closes the menu
 * through the host activity's SideMenuCallback and then starts its screen or dialog. Between
 * onAttach and onDetach the fragment is registered with EventBus, so UpdateListType events reach
 * onEventMainThread.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.evvavik.alqalam.ui.modules.activities.about.AboutActivity_;
import com.evvavik.alqalam.ui.modules.activities.about.AboutOrganizationActivity;
import com.evvavik.alqalam.ui.modules.activities.about.AlternativeAboutActivity;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.categories.CategoryActivity_;
import com.evvavik.alqalam.ui.modules.activities.news.NewsActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.search.SearchAllContentActivity_;

import de.greenrobot.event.EventBus;

import nl.v.TextView;

public class SettingsMenuFragment extends Fragment {

	protected ICallBack mActivityCallBack;
	/**
	 * View fields are filled by SettingsMenuFragment_.onViewChanged before afterView runs, and set
	 * to null in onDestroyView. Outside that window they are null.
	 */
	TextView            mCategories;
	TextView            mNews;
	TextView            mDelete;

	TextView mSearchAllContent;

	TextView          tvLangauge;

	TextView          tvAbout;

	TextView          tvAboutorgainzation;

	View          viewSeperator;
	SideMenuCallback mSideMenuCallback;
	/**
	 * Holds the dialog built by the latest LangaugeClick; each click builds a new one.
	 */
	AlertDialog mLanguageAlert;


	/**
	 * Needs every view field bound. SettingsMenuFragment_ calls it as the last step of
	 * onViewChanged.
	 */
	protected void afterView() {
		// Keeps this instance across configuration changes; its views are still recreated each
		// time.
		setRetainInstance(true);
		handleIcons();
		// With only one language to choose from, the language entry is hidden.
		if (Locale.supportOnlyOneLanguage(getContext())) {
			tvLangauge.setVisibility(View.GONE);
		}
		if(getResources().getBoolean(R.bool.PDF_LIBRARY_ONLY)){
			mSearchAllContent.setVisibility(View.GONE);
		}
		if(getResources().getBoolean(R.bool.CAN_DELETE_BOOK)){
			mDelete.setVisibility(View.VISIBLE);
		}
		else {
			mDelete.setVisibility(View.GONE);
		}
		if(getResources().getBoolean(R.bool.HAS_NEWS)){
			mNews.setVisibility(View.VISIBLE);
		}
		else {
			mNews.setVisibility(View.GONE);
		}
		if(getResources().getBoolean(R.bool.HAS_CATEGORIES)){
			mCategories.setVisibility(View.VISIBLE);
		}
		else {
			mCategories.setVisibility(View.GONE);
		}
		// The separator is hidden only when delete, news and categories are all turned off. For
		// example, HAS_NEWS true on its own keeps it visible.
		if( !getResources().getBoolean(R.bool.CAN_DELETE_BOOK)
				&& !getResources().getBoolean(R.bool.HAS_NEWS)
				&& !getResources().getBoolean(R.bool.HAS_CATEGORIES)){
			viewSeperator.setVisibility(View.GONE);
		}

		if(getResources().getBoolean(R.bool.HAS_ABOUT_ELMABARRAH)){
			tvAboutorgainzation.setVisibility(View.VISIBLE);
		}
		else {
			tvAboutorgainzation.setVisibility(View.GONE);
		}
		checkType();
	}

	private void handleIcons() {
		// Start drawables are set here only for left-to-right layouts. Otherwise the layout's own
		// drawables stay.
		if (Locale.isLTR()) {

			mCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cat, 0, 0, 0);

			mNews.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_news, 0, 0, 0);
			mDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lib_admin, 0, 0, 0);

			mSearchAllContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);

			tvLangauge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lang, 0, 0, 0);

			tvAbout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_ic_about, 0, 0, 0);

			RelativeLayout.LayoutParams shelfCheckBoxParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			shelfCheckBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			shelfCheckBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
	}

	/**
	 * EventBus calls this on the main thread by the onEventMainThread naming rule, while the
	 * fragment is registered.
	 */
	public void onEventMainThread(Events.UpdateListType event) {
		checkType();
	}

	private void checkType() {
		boolean isShelfList = BaseApplication.sMyPrefs.isShelfList().get();
	}

	protected void categoryClick() {
		// Null-checked because this field is set only in onAttach.
		if(mSideMenuCallback != null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		CategoryActivity_.intent(getActivity()).start();
	}

	protected void SearchClick() {
		if(mSideMenuCallback !=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		SearchAllContentActivity_.intent(getActivity()).start();
	}

	protected void AboutClick() {
		if(mSideMenuCallback !=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		// The HAS_ALTERNATIVE_ABOUT_ACTIVITY resource picks which of the two about screens opens.
		if(getResources().getBoolean(R.bool.HAS_ALTERNATIVE_ABOUT_ACTIVITY)) {
			startActivity(new Intent(getContext(), AlternativeAboutActivity.class));
		}
		else {
			AboutActivity_.intent(getActivity()).start();
		}
	}

	protected void AboutOrganizationClick(){
		if(mSideMenuCallback!=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		// With the flag off, a click only closes the menu.
		if(getResources().getBoolean(R.bool.HAS_ABOUT_ELMABARRAH)){
			startActivity(new Intent(getContext(),AboutOrganizationActivity.class));
		}


	}

	protected void LangaugeClick() {
		if(mSideMenuCallback !=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		// A new cancelable dialog with the view_language layout is built on each click. Passing
		// false shows only the cancel button.
		mLanguageAlert = new AlertDialog.Builder(getActivity()).setView(R.layout.view_language).setCancelable(true).create();
		LanguagesDialog.show(getActivity(), mLanguageAlert, false);
	}

	protected void newsClick() {
		if(mSideMenuCallback !=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		NewsActivity_.intent(getActivity()).start();
	}

	protected void deleteClick() {
		if(mSideMenuCallback !=null){
			mSideMenuCallback.closeMenu(Gravity.START);
		}
		// Opens the book list with its delete toolbar turned on.
		BookListActivity_.intent(getActivity()).mIsDeleteToolBar(true).start();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SideMenuCallback, or this cast throws
		// ClassCastException.
		mSideMenuCallback = (SideMenuCallback) getActivity();
		// Paired with unregister in onDetach, so the registration spans exactly attach to detach.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
		mActivityCallBack = null;
	}
}
