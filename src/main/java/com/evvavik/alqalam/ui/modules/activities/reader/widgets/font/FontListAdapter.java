/*
 * Recycler adapter that lists font choices. Each row shows a font's display name drawn in that
 * font, loaded from the app's fonts asset folder. A tap passes that font to the listener given
 * through setOnItemClickListener. The list is kept as the reference passed to the constructor.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.FontHelper;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListItemViewHolder> {

    private List<FontHelper.Type> mFontList;
    private FontListItemClickListener fontListItemClickListener;

    public FontListAdapter(List<FontHelper.Type> fonts) {
        super();
        this.mFontList = fonts;

    }

    @Override
    public FontListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the spinner_item layout, which must contain tv_fontType for the view
        // holder.
        return new FontListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FontListItemViewHolder holder, int position) {
        // The position is read once here and captured by the click listener below, so a tap
        // reports the font at the position the row had when it was bound.
        final int adapterPosition = holder.getAdapterPosition();
        FontHelper.Type font = mFontList.get(adapterPosition);
        holder.tvFontName.setText(font.getDisplayName());
        // A new Typeface is created from assets on every bind, from the path fonts/ followed by
        // the type's file name.
        holder.tvFontName.setTypeface(
                Typeface.createFromAsset(
                        holder.itemView.getContext().getAssets(), "fonts/" + font.getFileName()));
        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (fontListItemClickListener != null) {
                    fontListItemClickListener.onClick(mFontList.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return null == mFontList ? 0 : mFontList.size();
    }

    public void setOnItemClickListener(FontListItemClickListener fontListItemClickListener) {
        this.fontListItemClickListener = fontListItemClickListener;
    }

}
