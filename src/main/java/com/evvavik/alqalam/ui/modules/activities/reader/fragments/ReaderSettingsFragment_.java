/*
 * Gives ReaderSettingsFragment its layout, fragment_reader_settings, and a builder that passes an
 * argument bundle. It follows the same notifier lifecycle as the other reader fragments but binds
 * no views. init_ registers no listener, so the notification in onViewCreated reaches nothing that
 * this class adds.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderSettingsFragment_
    extends ReaderSettingsFragment
    implements HasViews
{

    /**
     * No listener is added to this notifier by this class.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public ReaderSettingsFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap still happens, so anything super.onCreate registers goes to this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns null here, so the settings layout is inflated without attaching
        // it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reader_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root view needs clearing, because no child views are bound.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReaderSettingsFragment_.FragmentBuilder_ builder() {
        return new ReaderSettingsFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {

    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReaderSettingsFragment_.FragmentBuilder_, ReaderSettingsFragment>
    {


        @Override
        public ReaderSettingsFragment build() {
            // Builds this subclass and hands over the builder's argument bundle.
            ReaderSettingsFragment_ fragment_ = new ReaderSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
