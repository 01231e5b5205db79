/*
 * Callbacks a host implements so other UI code can ask it to search, show a fragment, retitle,
 * close its menu and update data.
 */
package com.evvavik.alqalam.ui.modules.activities;

import androidx.fragment.app.Fragment;

public interface ICallBack {

    void searchFor(String key, String val);

    void showFragment(Fragment fragment);

    void changeTitle(String title);

    void closeMenu(boolean fromExit);

    void updateData(int type, String key);

    void returnFocusToSearch();
}
