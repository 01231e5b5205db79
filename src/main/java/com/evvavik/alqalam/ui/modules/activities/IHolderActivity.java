/*
 * Lets other code ask its holder activity to finish; FragmentHolderActivity does so with finish().
 */
package com.evvavik.alqalam.ui.modules.activities;

public interface IHolderActivity {

    void finishActivity();

}
