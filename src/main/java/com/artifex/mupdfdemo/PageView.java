package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.database.NoteAnnotationModel;
import com.artifex.mupdfdemo.search.SearchDataHolder;
import com.artifex.mupdfdemo.search.SearchTaskResult;

import java.util.List;

/**
 * One page of the book: the page drawn through MuPDFCore, fitted into the view (centred
 * horizontally, from the top), the search matches of SearchDataHolder boxed over it, and a NoteView
 * child per note stored for the page.
 */
public class PageView extends ViewGroup {
    private static final int NOTE_ICON_OFFSET_DP = 25;

    private final MuPDFCore core;
    private final int pageNumber;
    private final PointF pageSize;

    /**
     * View pixels per page point, and the x where the page starts.
     */
    private float scale;
    private float pageLeft;

    private Bitmap pageBitmap;
    private AsyncTask<Void, Void, Bitmap> drawTask;
    private MuPDFCore.Cookie drawCookie;

    private final Paint backgroundPaint = new Paint();
    private final Paint matchPaint = new Paint();
    private final Paint selectedMatchPaint = new Paint();

    public PageView(Context context, MuPDFCore core, int pageNumber) {
        super(context);
        this.core = core;
        this.pageNumber = pageNumber;
        this.pageSize = core.getPageSize(pageNumber);
        setWillNotDraw(false);

        backgroundPaint.setColor(Color.WHITE);
        matchPaint.setColor(0x5500AAFF);
        matchPaint.setStyle(Paint.Style.FILL);
        selectedMatchPaint.setColor(Color.RED);
        selectedMatchPaint.setStyle(Paint.Style.STROKE);
        selectedMatchPaint.setStrokeWidth(3);

        loadNotes();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Shows the notes stored for this page, replacing those shown.
     */
    public void loadNotes() {
        removeAllViews();
        for (NoteAnnotationModel note : BookDatabaseManager.instance().getNotes(pageNumber)) {
            addView(new NoteView(getContext(), note));
        }
    }

    /**
     * Shows the note's text, with the choice to delete the note.
     */
    void onNoteViewClicked(final NoteView noteView) {
        new AlertDialog.Builder(getContext())
                .setMessage(noteView.noteModel.getText())
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.pdf_delete_note, (dialog, which) -> {
                    BookDatabaseManager.instance().removeNote(noteView.noteModel);
                    removeView(noteView);
                })
                .show();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        updateScale(getMeasuredWidth(), getMeasuredHeight());
        for (int i = 0; i < getChildCount(); i++) {
            Rect rect = noteRect((NoteView) getChildAt(i));
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect rect = noteRect((NoteView) child);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * The icon sits left of the noted area, and never left of the page.
     */
    private Rect noteRect(NoteView noteView) {
        int centerBound = (int) Math.max(pageLeft + noteView.noteModel.getSelectedLeft() * scale,
                pageLeft + DPConverter.toPX(getContext(), NOTE_ICON_OFFSET_DP));
        return noteView.getLayoutRectWithScale(centerBound, scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale(w, h);
        drawPage();
    }

    private void updateScale(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        scale = Math.min(width / pageSize.x, height / pageSize.y);
        pageLeft = (width - pageSize.x * scale) / 2;
    }

    /**
     * Renders the page at the current scale in the background; the bitmap shows when it is done.
     */
    private void drawPage() {
        cancelDraw();
        final int width = (int) (pageSize.x * scale);
        final int height = (int) (pageSize.y * scale);
        if (width <= 0 || height <= 0) {
            return;
        }
        final MuPDFCore.Cookie cookie = core.new Cookie();
        drawCookie = cookie;
        drawTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                core.drawPage(bitmap, pageNumber, width, height, 0, 0, width, height, cookie);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                pageBitmap = bitmap;
                invalidate();
            }
        };
        drawTask.execute();
    }

    private void cancelDraw() {
        if (drawTask != null) {
            drawCookie.abort();
            drawTask.cancel(false);
            drawTask = null;
        }
    }

    /**
     * The rendered page, or null while it is being drawn.
     */
    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageBitmap == null && drawTask == null && getWidth() > 0) {
            drawPage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelDraw();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pageWidth = pageSize.x * scale;
        float pageHeight = pageSize.y * scale;
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, pageLeft, 0, null);
        } else {
            canvas.drawRect(pageLeft, 0, pageLeft + pageWidth, pageHeight, backgroundPaint);
        }

        SearchDataHolder searchData = SearchDataHolder.get();
        List<SearchTaskResult> matches = searchData.getLatestSelectedBoxes(pageNumber);
        if (matches != null) {
            for (SearchTaskResult match : matches) {
                drawBoxes(canvas, match.searchBoxes, matchPaint);
            }
        }
        SearchTaskResult selected = searchData.selectedSearchResult;
        if (selected != null && selected.pageNumber == pageNumber) {
            drawBoxes(canvas, selected.searchBoxes, selectedMatchPaint);
        }
    }

    private void drawBoxes(Canvas canvas, RectF[] boxes, Paint paint) {
        if (boxes == null) {
            return;
        }
        for (RectF box : boxes) {
            canvas.drawRect(pageLeft + box.left * scale, box.top * scale,
                    pageLeft + box.right * scale, box.bottom * scale, paint);
        }
    }
}
