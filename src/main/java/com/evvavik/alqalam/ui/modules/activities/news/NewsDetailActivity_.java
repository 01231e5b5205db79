/*
 * Binds NewsDetailActivity's views and click handlers from the screen_news_details layout, reads
 * newsId from the intent extras, and provides a builder for launching the screen. In onCreate the
 * extras are injected before super.onCreate, so newsId is set while that call runs, and the layout
 * is set afterwards. Every setContentView variant fires onViewChangedNotifier_, which calls
 * onViewChanged to look up views, attach the back and share buttons, and finally call onAfterView.
 * IntentBuilder_ stores the id under NEWS_ID_EXTRA, the same key injectExtras_ reads.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetailActivity_ extends NewsDetailActivity implements HasViews, OnViewChangedListener {

  /**
   * Key shared by IntentBuilder_.newsId and injectExtras_; changing it on one side breaks the
   * hand-off.
   */
  public static final String NEWS_ID_EXTRA = "newsId";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration must happen while this activity's notifier is current, so the previous notifier
    // is swapped out around init_ and super.onCreate and restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after super.onCreate, so view fields stay null until this call binds them through
    // onViewChanged.
    setContentView(R.layout.screen_news_details);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of the wrong type for an id fails with ClassCastException where the
    // result is assigned.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying in each overload means the views are rebound whichever variant sets the content.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static NewsDetailActivity_.IntentBuilder_ intent(Context context) {
    return new NewsDetailActivity_.IntentBuilder_(context);
  }

  public static NewsDetailActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new NewsDetailActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves the matching field null.
    mTitle = (TextView) hasViews.internalFindViewById(R.id.title);
    mSubject = (TextView) hasViews.internalFindViewById(R.id.subject);
    mImage = (ImageView) hasViews.internalFindViewById(R.id.main_image);
    mDate = (TextView) hasViews.internalFindViewById(R.id.date);
    mWebContent = (WebView) hasViews.internalFindViewById(R.id.web_content);
    mProgress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_sms = hasViews.internalFindViewById(R.id.sms);
    View view_whats = hasViews.internalFindViewById(R.id.whats);
    View view_face = hasViews.internalFindViewById(R.id.face);
    View view_twitter = hasViews.internalFindViewById(R.id.twitter);
    // Each button is optional; a layout without it simply gets no listener.
    if (view_back != null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsDetailActivity_.this.backClick();
        }
      });
    }
    if (view_sms != null) {
      view_sms.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsDetailActivity_.this.shareSms();
        }
      });
    }
    if (view_whats != null) {
      view_whats.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsDetailActivity_.this.shareWhats();
        }
      });
    }
    if (view_face != null) {
      view_face.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsDetailActivity_.this.shareFace();
        }
      });
    }
    if (view_twitter != null) {
      view_twitter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsDetailActivity_.this.shareTwitter();
        }
      });
    }
    // Called last so all fields and listeners are set before it runs.
    onAfterView();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras or no newsId key, newsId keeps its current value, which is 0 on first launch.
    if (extras_!= null) {
      if (extras_.containsKey(NEWS_ID_EXTRA)) {
        newsId = (extras_.getInt(NEWS_ID_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the extras so newsId follows the new intent; only newsId is updated here.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<NewsDetailActivity_.IntentBuilder_> {

    /**
     * Set only by the fragment constructor; startForResult uses it to decide whether the fragment
     * or the context starts the activity.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, NewsDetailActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity serves as context, but the fragment is kept so results are
      // delivered back to it.
      super(fragment.getActivity(), NewsDetailActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Example: a builder made from a fragment starts through that fragment with requestCode. One
      // made from an Activity uses ActivityCompat with lastOptions. Any other context calls plain
      // startActivity, which takes no requestCode and delivers no result.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    public NewsDetailActivity_.IntentBuilder_ newsId(int newsId) {
      // Example: newsId(42) stores 42 under "newsId", and injectExtras_ copies it into the newsId
      // field of the started activity.
      return super.extra(NewsDetailActivity_.NEWS_ID_EXTRA, newsId);
    }
  }
}
