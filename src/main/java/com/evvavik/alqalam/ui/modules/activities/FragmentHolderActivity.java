package com.evvavik.alqalam.ui.modules.activities;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment_;

/**
 * Shows a single fragment in R.id.content. mType and mBookId come from the intent extras.
 */
public class FragmentHolderActivity extends BaseActivity implements IHolderActivity{

    protected String mType;
    protected Integer mBookId;
    @Override
    public void finishActivity() {
        finish();
    }
    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        // The match is case-insensitive. A null type, PDF or any other value leaves the container
        // empty. After a recreation the fragment manager has already restored the fragment.
        if (Type.INDEX.name().equalsIgnoreCase(mType) && getSupportFragmentManager().findFragmentById(R.id.content) == null)
            replaceFragment(BookIndexFragment_.builder().mBookId(mBookId).build());
    }

    private void replaceFragment(Fragment fr) {
        // replace drops whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace( R.id.content, fr).commit();
    }

    public enum Type{
        INDEX,PDF
    }
}
