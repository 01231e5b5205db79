package com.evvavik.alqalam.ui.modules.activities.reader.callback;

/**
 * Opens and closes a side menu drawer; gravity is Gravity.START or Gravity.END.
 */
public interface SideMenuCallback {

    void openMenu(int gravity);

    void closeMenu(int gravity);
}
