/*
 * Extends SelectionTool so that its child views and click handlers are bound once the view's
 * children exist. Each constructor registers the instance with its own OnViewChangedNotifier
 * through init_. The first onFinishInflate fires that notifier, which calls onViewChanged;
 * onFinishInflate is reached either through layout inflation or through a static build method.
 * onViewChanged looks up children by id through internalFindViewById, stores four of them in
 * fields inherited from SelectionTool, and forwards clicks on the others to SelectionTool's
 * handler methods. Children whose ids are absent from the layout are skipped.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.alqalam.R;

import nl.v.LinearLayout;
import nl.v.RelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectionTool_
    extends SelectionTool
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate call, so view lookup and listener wiring run at most once
     * per instance even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier. Only this view is registered on it, so firing it binds this view
     * alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectionTool_(Context context) {
        super(context);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SelectionTool_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creating the view with new skips the inflater, which is what normally calls onFinishInflate.
     * It is called here so the children are bound before the instance is returned.
     */
    public static SelectionTool build(Context context) {
        SelectionTool_ instance = new SelectionTool_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Binding runs before super.onFinishInflate, so the looked-up fields are already filled
        // when the superclass's onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // displaced. Registration goes to the current notifier, and restoring the displaced one
        // afterwards leaves any notifier used by an enclosing view as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Same as build(Context), but also passes the layout attributes to the constructor.
     */
    public static SelectionTool build(Context context, AttributeSet attrs) {
        SelectionTool_ instance = new SelectionTool_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same again, also passing the default style.
     */
    public static SelectionTool build(Context context, AttributeSet attrs, int defStyle) {
        SelectionTool_ instance = new SelectionTool_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These four fields are left null when their ids are missing from the layout. mPlayButton
        // is stored here and also gets a click listener below.
        mShareGroup = hasViews.internalFindViewById(R.id.share_group);
        mHighLightGroup = hasViews.internalFindViewById(R.id.share_highlight);
        mPlayButton = hasViews.internalFindViewById(R.id.btn_play);
        highlightIcon = hasViews.internalFindViewById(R.id.iv_highlight);
        // The remaining views are only needed to attach listeners, so they stay local.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_highlightbtn = hasViews.internalFindViewById(R.id.highlight_btn);
        View view_copybtn = hasViews.internalFindViewById(R.id.copy_btn);
        View view_btnemail = hasViews.internalFindViewById(R.id.btn_email);
        View view_btnface = hasViews.internalFindViewById(R.id.btn_face);
        View view_btntwitter = hasViews.internalFindViewById(R.id.btn_twitter);
        View view_btnwhats = hasViews.internalFindViewById(R.id.btn_whats);
        View view_share = hasViews.internalFindViewById(R.id.share);
        View view_delete = hasViews.internalFindViewById(R.id.delete);
        View view_toolpen = hasViews.internalFindViewById(R.id.tool_pen);
        View view_colorpink = hasViews.internalFindViewById(R.id.color_pink);
        View view_colorgreen = hasViews.internalFindViewById(R.id.color_green);
        View view_colororange = hasViews.internalFindViewById(R.id.color_orange);
        View view_colorblue = hasViews.internalFindViewById(R.id.color_blue);
        View view_coloryellow = hasViews.internalFindViewById(R.id.color_yellow);
        // Each listener is attached only when its view exists. Every click calls the matching
        // SelectionTool method on this instance; for example, the back view calls backClicked.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.backClicked();
                }

            }
            );
        }
        if (view_highlightbtn!= null) {
            view_highlightbtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.highlight_btnClicked();
                }

            }
            );
        }
        if (view_copybtn!= null) {
            view_copybtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.copy_btn();
                }

            }
            );
        }
        if (view_btnemail!= null) {
            view_btnemail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.btn_email();
                }

            }
            );
        }
        if (view_btnface!= null) {
            view_btnface.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.btn_face();
                }

            }
            );
        }
        if (view_btntwitter!= null) {
            view_btntwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.btn_twitter();
                }

            }
            );
        }
        if (view_btnwhats!= null) {
            view_btnwhats.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.whats();
                }

            }
            );
        }
        // The play button uses the field found above rather than a local, and its clicks call
        // playSound.
        if (mPlayButton!= null) {
            mPlayButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.playSound();
                }

            }
            );
        }
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.share();
                }

            }
            );
        }
        // The delete and share views forward to SelectionTool's delete and share methods, which
        // decide what those actions act on.
        if (view_delete!= null) {
            view_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.delete();
                }

            }
            );
        }
        if (view_toolpen!= null) {
            view_toolpen.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.tool_pen();
                }

            }
            );
        }
        // Each of the five color views forwards to its own color method, and none of them is
        // stored.
        if (view_colorpink!= null) {
            view_colorpink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.color_pink();
                }

            }
            );
        }
        if (view_colorgreen!= null) {
            view_colorgreen.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.color_green();
                }

            }
            );
        }
        if (view_colororange!= null) {
            view_colororange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.color_orange();
                }

            }
            );
        }
        if (view_colorblue!= null) {
            view_colorblue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.color_blue();
                }

            }
            );
        }
        if (view_coloryellow!= null) {
            view_coloryellow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectionTool_.this.color_yellow();
                }

            }
            );
        }
    }

}
