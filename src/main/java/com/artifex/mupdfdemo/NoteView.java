package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.artifex.mupdfdemo.database.NoteAnnotationModel;

/**
 * The type NoteView.java is an ImageButton.
 * This class is used to show the note icon on selected area of the page.
 */
class NoteView extends ImageButton implements View.OnClickListener {

    public NoteAnnotationModel noteModel;
    private static int WIDTH = 20;
    private static int HEIGHT = 20;

    public NoteView(Context context, NoteAnnotationModel noteModel) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        this.noteModel = noteModel;
        this.setOnClickListener(this);
        init();
    }


    private void init() {
        setImageResource(R.drawable.ic_annot_note);
        this.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Calculate layout bounds of the NoteView when re-layout NoteView
     *
     * @param centerBound x position the note icon is placed to the left of
     * @param scale       factor applied to the top of the selected area
     * @return Rect which is contain 2 points top left and right bottom.
     */
    public Rect getLayoutRectWithScale(int centerBound, float scale) {
        // The icon's left edge sits WIDTH + 5 dp left of centerBound, leaving a 5 dp gap before
        // it. For example, with centerBound 300 px and density 2, left = 300 - 50 = 250 and right
        // = 290.
        int left = (int) (centerBound - DPConverter.toPX(getContext(), WIDTH + 5));
        int right = (int) (left + DPConverter.toPX(getContext(), WIDTH));

        // Only the top follows the page scale; the height stays a fixed HEIGHT dp, so the icon
        // keeps its size when zoomed.
        int top = (int) (noteModel.getSelectedTop() * scale);
        int bottom = (int) (top + DPConverter.toPX(getContext(), HEIGHT));
        return new Rect(left, top, right, bottom);
    }

    /**
     * Midpoint of the selected area in unscaled model coordinates, e.g. left 10 and right 30 give
     * x = 20.
     */
    public PointF getCenterHighlightPoint() {
        PointF pointF = new PointF();

        pointF.x = noteModel.getSelectedLeft()
                + (noteModel.getSelectedRight() - noteModel.getSelectedLeft()) / 2.0F;
        pointF.y = noteModel.getSelectedTop()
                + (noteModel.getSelectedBottom() - noteModel.getSelectedTop()) / 2.0F;
        return pointF;
    }

    /**
     * The parent must be a PageView, or this cast throws.
     */
    @Override
    public void onClick(View v) {
        ((PageView)this.getParent()).onNoteViewClicked(this);
    }


}
