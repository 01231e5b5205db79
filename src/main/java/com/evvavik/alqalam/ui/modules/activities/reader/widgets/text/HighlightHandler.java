/*
 * Drives text selection on a reader page and turns it into highlights and notes. It installs
 * itself as the text view's custom selection action mode and long-click listener. It empties the
 * default menu and instead shows a SelectionTool, moving it as the selection changes. When the
 * action mode starts or is prepared, it records the host context as ITextBookCallBack and stores
 * the current book page. setHighLight, setHighLightWithNote and deleteHighLight then act on that
 * page. The page, host and action mode are static, so all instances share them and they reflect
 * the instance that started or prepared an action mode last.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.ContentView;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Page;

import nl.v.TextView;

public class HighlightHandler implements ActionMode.Callback, TextView.ISelectionChanged,
        View.OnLongClickListener {

    private final static String TAG = "HighlightHandler";
    Context mCtx;

    SelectionTool mSelectionTool;

    TextView mContent;

    Menu myMenu;

    /**
     * Chooses which current page getCurrentBookPage returns; the three-argument constructor leaves
     * it false.
     */
    private boolean left = false;

    /**
     * Static and shared, so a highlight goes to the page of whichever handler last started or
     * prepared a selection.
     */
    static Page mPage;

    private static ITextBookCallBack mITextBook;

    /**
     * Set in onCreateActionMode and never cleared here, so finishActionMode acts once any action
     * mode has been created.
     */
    static ActionMode mActionMode;

    public HighlightHandler(SelectionTool selectionTool, TextView content, Context ctx) {
        mCtx = ctx;
        mSelectionTool = selectionTool;
        mContent = content;
        mContent.setCustomSelectionActionModeCallback(this);
        mContent.setOnLongClickListener(this);

        mSelectionTool.setContentView(mContent);
        mSelectionTool.setHighlightHandler(this);
    }

    public HighlightHandler(SelectionTool selectionTool, TextView content, Context ctx,boolean isLeft) {
        this(selectionTool,content,ctx);
        left = isLeft;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode = actionMode;
        myMenu = menu;

        // An empty custom view takes the place of the mode's title area.
        View view = View.inflate(mCtx, R.layout.empty_action_mod, null);

        actionMode.setCustomView(view);
        // Menu items are cleared so the default selection items do not show; the SelectionTool is
        // shown instead.
        if (actionMode.getMenu().hasVisibleItems()) {
            actionMode.getMenu().clear();

        }
        mSelectionTool.setVisibility(View.VISIBLE);

        updateSelectionToolPosition(mContent.getSelectionStart(), mContent.getSelectionEnd());

        // The context must implement ITextBookCallBack; any other context throws a
        // ClassCastException here.
        mITextBook = (ITextBookCallBack) mCtx;
        mContent.setOnSelectionChanged(this);
        mPage = mITextBook.getContentView().getCurrentBookPage(left);
        menu.clear();

        // Returning true lets the action mode start, which keeps the selection active.
        return true;

    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (actionMode.getMenu().hasVisibleItems()) {
            actionMode.getMenu().clear();

        }
        // Read again on every prepare so the stored page follows page changes while the mode stays
        // open.
        mITextBook = (ITextBookCallBack) mCtx;
        mContent.setOnSelectionChanged(this);
        mPage = mITextBook.getContentView().getCurrentBookPage(left);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Only hides the tool; the stored page and host stay for later highlight calls.
        mSelectionTool.setVisibility(View.GONE);
    }

    /**
     * Clears focus and the cursor and refreshes the page, as after a note highlight is saved. It
     * does nothing until an action mode has been created.
     */
    public void finishActionMode() {
        if(mActionMode != null) {
            mSelectionTool.setVisibility(View.GONE);
            mContent.clearFocus();
            mContent.setCursorVisible(false);
            mITextBook.getContentView().refreshCurrentPage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mContent.setCursorVisible(false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        mContent.setOnSelectionChanged(this);
        // Returning false lets the view's default long-click handling go on and start the
        // selection, after this handler is attached as selection listener.
        return false;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        updateSelectionToolPosition(selStart, selEnd);
    }

    private void updateSelectionToolPosition(int start, int end) {
        // An empty or reversed range hides the tool and the cursor.
        if (end - start <= 0) {
            mSelectionTool.setVisibility(View.GONE);
            mContent.setCursorVisible(false);
            return;
        }
        mSelectionTool.setVisibility(View.VISIBLE);

        Layout layout = mContent.getLayout();
        int currentLine = mContent.getLayout().getLineForOffset(start);
        int top = layout.getLineTop(currentLine);

        int y;

        // When the selection starts on the first line, the tool goes below it. With the end line's
        // bottom at 400 and a line height of 40, y is 520. If the parent is only 500 tall, y falls
        // back to 360, one line above that bottom.
        if (top <= 0) {
            y = layout.getLineBottom(mContent.getLayout().getLineForOffset(end)) + (mContent.getLineHeight() * 3);
            if (y > ((ViewGroup) mContent.getParent()).getMeasuredHeight()) {
                y = layout.getLineBottom(mContent.getLayout().getLineForOffset(end)) - mContent.getLineHeight();
            }
        } else {
            y = top;
        }
        // Only the vertical position is computed here; x is passed as -1.
        mSelectionTool.updatePosition(-1, y);

    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // No items are handled, since the menu is emptied when the mode starts.
        return false;
    }

    public void deleteHighLight(int selectionStart, int selectionEnd) {

        // Acts on the page stored when an action mode last started or was prepared.
        ContentView.deleteHighLight(mPage, selectionStart, selectionEnd);

    }

    public void setHighLight(int start, int end, int color, String colorString) {
        // Before any action mode has captured a page and host, the user is told content is still
        // loading and nothing is saved.
        if (mITextBook != null && mPage != null) {
            mITextBook.getContentView().setHighLight(mPage, start, end, color, colorString);
        } else {
            Toast.makeText(mCtx, R.string.message_loading_content, Toast.LENGTH_SHORT).show();
        }
    }

    public void setHighLightWithNote(final int start, final int end, final int color, final String colorString, Context ctx) {
        // Needs mPage and mITextBook from an earlier action mode. Page-relative offsets become
        // book offsets: a page starting at 1000 with start 20 and end 35 gives 1020 to 1035, the
        // range searched for existing highlights.
        int pageStartOffset = mPage.getStartOffset();
        int startOffset = pageStartOffset + start;
        int selectedLength = end - start;
        int endOffset = startOffset + selectedLength;
        List<Highlight> highlights = mITextBook.getContentView().getHighLightRangeFor(mPage.getBookId(),
                mPage.getContentType(), mPage.getContentId(), startOffset, endOffset);

        String oldContent = "";
        // Notes of overlapping highlights are joined, each followed by a newline, and offered for
        // editing.
        if (highlights != null && !highlights.isEmpty()) {

            for (Highlight highlight : highlights) {
                oldContent += highlight.getNote();
                oldContent += "\n";
            }
            final String finalOldContent = oldContent;
            NoteDialog noteDialog = new NoteDialog(ctx, oldContent, new NoteDialog.Idismiss() {
                @Override
                public void onDismiss(String note) {

                    // Nothing is saved if both texts are empty, or if the note matches the joined
                    // old notes ignoring case. That joined text ends with a newline, so a note
                    // matches only if it keeps that newline. Clearing the note saves the highlight
                    // with an empty note.
                    if (TextUtils.isEmpty(finalOldContent) && TextUtils.isEmpty(note)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(note)) {
                        if (note.equalsIgnoreCase(finalOldContent)) {
                            return;
                        }
                    }
                    if (mITextBook != null && mPage != null) {
                        mITextBook.getContentView().setHighLight(mPage, start, end, color, colorString, note, new HighLightCallback() {
                            @Override
                            public void done() {
                                // Once the content view reports the save done, the selection and
                                // tool are cleared and the page is redrawn.
                                finishActionMode();
                            }
                        });
                    }

                }
            });
            noteDialog.show();
        } else {
            // With no highlight yet, an empty note saves nothing, so closing the dialog without
            // typing adds no highlight.
            NoteDialog noteDialog = new NoteDialog(ctx, "", new NoteDialog.Idismiss() {
                @Override
                public void onDismiss(String note) {

                    if (TextUtils.isEmpty(note)) {
                        return;
                    }
                    if (mITextBook != null && mPage != null) {
                        mITextBook.getContentView().setHighLight(mPage, start, end, color, colorString, note, new HighLightCallback() {
                            @Override
                            public void done() {
                                finishActionMode();
                            }
                        });
                    }

                }
            });
            noteDialog.show();
        }


    }

    public Page getPage() {
        return mPage;
    }

    /**
     * Note editor whose text goes to the Idismiss callback on every dismissal, whether through the
     * back control, the system back key or any other dismiss.
     */
    static class NoteDialog extends Dialog implements DialogInterface.OnDismissListener {

        Idismiss mIdismissl;
        String oldContent;
        EditText content;
        public Context ctx;

        public NoteDialog(Context context, String oldContent, Idismiss mIdismissl) {
            super(context);
            this.oldContent = oldContent;
            ctx = context;
            this.mIdismissl = mIdismissl;
            // The dialog is its own dismiss listener; setting another listener would cut off the
            // callback.
            setOnDismissListener(this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout must provide date, note_body and back views. The date view shows the
            // current time in a fixed English-locale pattern.
            setContentView(R.layout.view_note_dialog);
            ((android.widget.TextView) findViewById(R.id.date)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
            // content is set only here, so onDismiss relies on the dialog having been shown.
            content = findViewById(R.id.note_body);
            content.setText(oldContent);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before dismissing so it does not stay open over the
                    // reader.
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager)
                                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    dismiss();
                }
            });

        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (mIdismissl != null) {
                // Passes the current text even when it is unchanged; the callback decides whether
                // to save.
                mIdismissl.onDismiss(content.getText().toString());
            }
        }

        @Override
        public void show() {
            super.show();
        }

        interface Idismiss {
            void onDismiss(String data);
        }

    }

}
