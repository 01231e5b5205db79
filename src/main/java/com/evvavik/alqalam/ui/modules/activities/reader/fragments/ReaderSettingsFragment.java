/*
 * Declares an empty fragment type; ReaderSettingsFragment_ extends it and supplies its layout.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import androidx.fragment.app.Fragment;

public class ReaderSettingsFragment extends Fragment {

}
