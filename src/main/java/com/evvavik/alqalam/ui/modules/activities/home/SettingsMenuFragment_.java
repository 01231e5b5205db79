/*
 * Runtime subclass of SettingsMenuFragment that creates its view, binds its fields and click
 * listeners, and then runs afterView. Calls must come in order. onCreate registers this fragment
 * on its own view-change notifier, and onCreateView stores the root in contentView_. onViewCreated
 * then fires the notifier, which runs onViewChanged; it looks views up in that root. onDestroyView
 * drops every view reference, and builder() creates instances that carry arguments.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("UnusedAssignment")
public final class SettingsMenuFragment_
		extends SettingsMenuFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * Per-instance notifier; onViewCreated fires it and it calls back onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Root view returned by onCreateView. It is null before creation and after onDestroyView, and
	 * then internalFindViewById returns null.
	 */
	private       View                  contentView_;

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is swapped in so the registration in init_ lands on it. The
		// previous one is put back afterwards so later registrations are unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null ? null : (T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// SettingsMenuFragment does not override onCreateView, so Fragment's default decides. When
		// that yields null, screen_menu_settings is inflated with attachToRoot false, leaving
		// attachment to the fragment manager.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.screen_menu_settings, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The instance is retained across configuration changes, so old views are dropped here.
		// The next onViewChanged binds them again.
		contentView_ = null;
		mCategories = null;
		mNews = null;
		mDelete = null;
		mSearchAllContent = null;
		tvLangauge = null;
		tvAbout = null;
		tvAboutorgainzation = null;
		viewSeperator = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super so the view is complete; this triggers onViewChanged.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup gives null when the layout lacks that id. Each listener below is attached only
		// when its view was found.
		mCategories = (TextView) hasViews.internalFindViewById(R.id.categories);
		mNews = (TextView) hasViews.internalFindViewById(R.id.news);
		mDelete = (TextView) hasViews.internalFindViewById(R.id.delete);
		mSearchAllContent = (TextView) hasViews.internalFindViewById(R.id.search_allContent);
		tvLangauge = (TextView) hasViews.internalFindViewById(R.id.TV_Langauge);
		tvAbout = (TextView) hasViews.internalFindViewById(R.id.TV_About);
		tvAboutorgainzation = (TextView) hasViews.internalFindViewById(R.id.TV_About_orgainzation);
		viewSeperator = (View) hasViews.internalFindViewById(R.id.menu_seperator);
		View view_categories = hasViews.internalFindViewById(R.id.categories);
		if (view_categories != null) {
			view_categories.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.categoryClick();
				}
			});
		}
		View view_search_allContent = hasViews.internalFindViewById(R.id.search_allContent);
		if (view_search_allContent != null) {
			view_search_allContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.SearchClick();
				}
			});
		}
		View view_TV_About = hasViews.internalFindViewById(R.id.TV_About);
		if (view_TV_About != null) {
			view_TV_About.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.AboutClick();
				}
			});
		}
		View view_TV_About_orgainzation = hasViews.internalFindViewById(R.id.TV_About_orgainzation);
		if (view_TV_About_orgainzation != null) {
			view_TV_About_orgainzation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.AboutOrganizationClick();
				}
			});
		}
		View view_TV_Langauge = hasViews.internalFindViewById(R.id.TV_Langauge);
		if (view_TV_Langauge != null) {
			view_TV_Langauge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.LangaugeClick();
				}
			});
		}
		View view_news = hasViews.internalFindViewById(R.id.news);
		if (view_news != null) {
			view_news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.newsClick();
				}
			});
		}
		View view_delete = hasViews.internalFindViewById(R.id.delete);
		if (view_delete != null) {
			view_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsMenuFragment_.this.deleteClick();
				}
			});
		}
		// Runs last because afterView reads the fields bound just above.
		afterView();
	}

	/**
	 * Builder whose build creates a SettingsMenuFragment_ and hands it the arguments collected in
	 * args.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, SettingsMenuFragment> {

		@Override
		public SettingsMenuFragment build() {
			SettingsMenuFragment_ fragment_ = new SettingsMenuFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
