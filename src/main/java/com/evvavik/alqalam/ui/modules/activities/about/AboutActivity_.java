/*
 * Wires the about screen's views and click handlers into AboutActivity through the
 * AndroidAnnotations view-change notifier. onCreate makes this instance's notifier current while
 * init_ registers the activity as a listener and the superclass onCreate runs, then restores the
 * previous notifier and sets the layout. Each setContentView overload fires the notifier, which
 * calls onViewChanged. That method looks up the views, fills the superclass fields, attaches click
 * listeners and finally calls onAfterView. The static intent methods return a builder that starts
 * this screen from a Context or a support Fragment.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance: it collects the listener registered in init_ and is fired after
     * every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is the current one, so that
        // registerOnViewChangedListener attaches the activity to this notifier. The old notifier
        // is put back afterwards so later registrations elsewhere are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone; the override below still fires this activity's
        // own notifier, which runs onViewChanged.
        setContentView(R.layout.screen_about);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a type mismatch shows up as a ClassCastException where the caller
        // assigns or casts the result.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the new views already exist when
        // onViewChanged looks them up; the same holds for the two overloads below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the field null. A view of another type at that id
        // makes the cast throw ClassCastException.
        mBoxMail = ((EditText) hasViews.internalFindViewById(R.id.email_box));
        mailListButton = ((TextView) hasViews.internalFindViewById(R.id.en_list));
        mBookNum = ((TextView) hasViews.internalFindViewById(R.id.book_num));
        mVersionNumber = ((android.widget.TextView) hasViews.internalFindViewById(R.id.tvVersionNum));
        View view_back_btn = hasViews.internalFindViewById(R.id.back);
        View view_call_us = hasViews.internalFindViewById(R.id.call_us);
        View view_tvAboutSalesMail = hasViews.internalFindViewById(R.id.tvAboutSalesMail);
        View view_companyOwner = hasViews.internalFindViewById(R.id.companyOwner);
        View view_btnAboutSocialFacebook = hasViews.internalFindViewById(R.id.btnAboutSocialFacebook);
        View view_btnAboutSocialTwitter = hasViews.internalFindViewById(R.id.btnAboutSocialTwitter);
        View view_btnAboutSocialYoutube = hasViews.internalFindViewById(R.id.btnAboutSocialYoutube);
        View view_btnAboutSocialSoundCloud = hasViews.internalFindViewById(R.id.btnAboutSocialSoundCloud);
        View view_btnAboutSocialGooglePlus = hasViews.internalFindViewById(R.id.btnAboutSocialGooglePlus);
        View view_btnAboutSocialInstagram = hasViews.internalFindViewById(R.id.btnAboutSocialInstagram);
        // Each null check lets a layout leave out any of these views; a missing view simply gets
        // no click handler instead of causing a crash.
        if (view_back_btn!= null) {
            view_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.backClicked();
                }
            });
        }
        if (view_call_us!= null) {
            view_call_us.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.callUsClicked();
                }
            });
        }
        if (view_tvAboutSalesMail!= null) {
            view_tvAboutSalesMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.salesMailClicked();
                }
            });
        }
        if (view_companyOwner!= null) {
            view_companyOwner.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.CompanyMailClicked();
                }
            });
        }
        if (view_btnAboutSocialFacebook!= null) {
            view_btnAboutSocialFacebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialFacebookClicked();
                }
            });
        }
        if (view_btnAboutSocialTwitter!= null) {
            view_btnAboutSocialTwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialTwitterClicked();
                }
            });
        }
        if (view_btnAboutSocialYoutube!= null) {
            view_btnAboutSocialYoutube.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialYoutubeClicked();
                }
            });
        }
        if (view_btnAboutSocialSoundCloud!= null) {
            view_btnAboutSocialSoundCloud.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialSoundCloudClicked();
                }
            });
        }
        if (view_btnAboutSocialGooglePlus!= null) {
            view_btnAboutSocialGooglePlus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialGooglePlusClicked();
                }
            });
        }
        if (view_btnAboutSocialInstagram!= null) {
            view_btnAboutSocialInstagram.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.socialInstagramClicked();
                }
            });
        }
        // Reads the field assigned just above, so the participate handler is attached only if the
        // layout has en_list.
        if (mailListButton!= null) {
            mailListButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutActivity_.this.participateClicked();
                }
            });
        }
        // Runs last, after every field and listener is bound, so the superclass hook can rely on
        // them.
        onAfterView();
    }

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    /**
     * Use this overload when starting from a support Fragment, so that startForResult delivers the
     * result to that fragment.
     */
    public static AboutActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; startForResult uses it to decide where the result
         * goes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as the context, so the fragment should be
            // attached when the builder is created.
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses one of three routes. With a fragment, the result goes back to that fragment.
         * With an Activity context, ActivityCompat starts the screen using any options set on the
         * builder. With any other context a plain startActivity is used, so requestCode is ignored
         * and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context so the caller can chain follow-up actions after the launch.
            return new PostActivityStarter(context);
        }

    }

}
