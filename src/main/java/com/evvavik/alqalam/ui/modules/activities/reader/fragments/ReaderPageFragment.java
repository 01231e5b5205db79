/*
 * Shows one book page: the title, the page number, the body text, a selection tool, a note
 * container and a loading spinner. The host activity is captured in onAttach and cleared in
 * onDetach. afterViews, which runs once the view fields are bound, wires text movement,
 * highlighting and touch gestures to that activity and then applies the title and the stored font
 * preferences. The public setters and getters let the activity restyle the page and reach its
 * views, so they expect the views to be bound; setIsLeft takes effect only if it is called before
 * afterViews.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderBaseActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderTwoPagesActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.GesturesUtils;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.ArrowKeyMovementMethod;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.BookGestures;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.RelativeLayout;
import nl.v.TextView;

public class ReaderPageFragment extends Fragment {

    /**
     * View fields are assigned by the view lookup in ReaderPageFragment_ before afterViews runs,
     * and are set to null again when the view is destroyed.
     */
    RelativeLayout mNoteContainer;
    TextView mPageNumber;
    SelectionTool mSelectionTool;
    TextView mBookTitle;
    TextView mContent;
    ProgressBar vLoadingProgressBar;
    /**
     * Host activity, set in onAttach and null after onDetach, so every gesture callback checks it
     * for null before use.
     */
    public ReaderBaseActivity ReaderBaseActivityCallBack;
    HighlightHandler mHighlightHandler;
    BookGestures mBookGestures;
    /**
     * Which side of a two-page spread this page shows; it is read only once, when afterViews
     * builds the HighlightHandler.
     */
    boolean isLeft = false;

    protected void afterViews() {
        ((ReaderTwoPagesActivity) ReaderBaseActivityCallBack).startConfiguration();
        mContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        // Highlighting works on the body text through the selection tool, and knows which side of
        // the spread it belongs to.
        mHighlightHandler = new HighlightHandler(mSelectionTool, mContent,
                getActivity(),isLeft);
        mBookGestures = new BookGestures(getActivity(), mContent,
                new BookGestures.ITouchListeners() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A single tap toggles the activity's toolbar; this callback always
                        // returns false.
                        if (ReaderBaseActivityCallBack != null)
                            ReaderBaseActivityCallBack.getToolBar()
                                    .toggle();
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // A long press hides the toolbar completely (GONE), so it does not cover
                        // the selection.
                        if (ReaderBaseActivityCallBack != null)
                            ReaderBaseActivityCallBack.getToolBar()
                                    .setVisibility(View.GONE);
                    }

                    @Override
                    public void showPreviousPage() {
                        if (ReaderBaseActivityCallBack != null) {
                            // Does nothing while the activity has no content view; otherwise it
                            // flips one page back.
                            if (ReaderBaseActivityCallBack
                                    .getContentView() == null)
                                return;
                            ReaderBaseActivityCallBack.getContentView()
                                    .showPrevious();
                        }
                    }

                    @Override
                    public void showNextPage() {
                        if (ReaderBaseActivityCallBack != null) {
                            // Same guard as showPreviousPage, but it flips forward.
                            if (ReaderBaseActivityCallBack
                                    .getContentView() == null)
                                return;
                            ReaderBaseActivityCallBack.getContentView()
                                    .showNext();
                        }
                    }

                    @Override
                    public void changeBgColor() {
                        if (ReaderBaseActivityCallBack != null)
                            ReaderBaseActivityCallBack.updateBackColor(getActivity(), GesturesUtils.getNewBackgroundColor(getContext(), mContent));
                    }
                });
        if (ReaderBaseActivityCallBack != null) {
            // Falls back to an empty title when the activity has no book loaded.
            setTitle(ReaderBaseActivityCallBack.getBook() != null? ReaderBaseActivityCallBack.getBook().getName() : "");
        }
        // The play button appears only when the HAS_SOUND_PLAYBACK resource flag is true, and
        // playback events go to the host activity.
        mSelectionTool.hasPlayButton(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK));
        mSelectionTool.setPlayerListener(ReaderBaseActivityCallBack);
        // A stored size above -1 is applied in sp to the title and the body; for example 18 gives
        // 18sp, while -1 keeps the layout's sizes. The page number keeps its own size.
        if (BaseApplication.sMyPrefs.fontSizeDp().get() > -1)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseApplication.sMyPrefs.fontSizeDp().get());
        if (BaseApplication.sMyPrefs.fontName().get() != null) {
            // The stored name must match a FontHelper.Type constant, because valueOf throws
            // IllegalArgumentException otherwise; that constant's font file is then applied to the
            // title and the body.
            setCustomFont(FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get()).getFileName());
        }
    }

    public TextView getContentView() {
        return mContent;
    }

    public void setTitle(String title){
        mBookTitle.setText(title);
        // The selection tool also receives the title as the book name.
        mSelectionTool.setBookName(title);
    }

    public void setTextColor(int textColor) {
        // The colour reaches all three text views, while size and font change only the title and
        // the body.
        mBookTitle.setTextColor(textColor);
        mPageNumber.setTextColor(textColor);
        mContent.setTextColor(textColor);
    }

    public void setTextSize(int unit, int size) {
        mBookTitle.setTextSize(unit, size);
        mContent.setTextSize(unit, size);
    }

    public void setCustomFont(String fileName) {
        mBookTitle.setCustomFont(fileName);
        mContent.setCustomFont(fileName);
    }

    public void hideLoading(){
        // Hides the page's loading spinner; showLoading below makes it visible again.
        vLoadingProgressBar.setVisibility(View.GONE);
    }
    public void showLoading(){
        vLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a ReaderBaseActivity.
        ReaderBaseActivityCallBack = (ReaderBaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ReaderBaseActivityCallBack = null;
    }

    public TextView getPageNumber() {
        return mPageNumber;
    }

    public ViewGroup getNoteContainer() {
        return mNoteContainer;
    }

    public void setIsLeft(boolean isLeft){
        this.isLeft=isLeft;
    }
}
