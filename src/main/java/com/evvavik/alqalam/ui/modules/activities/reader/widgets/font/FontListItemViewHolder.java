/*
 * Holds the font name view of one font row, found once when the holder is created so binding does
 * not search the layout again.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;

class FontListItemViewHolder extends RecyclerView.ViewHolder {

    TextView tvFontName;

    FontListItemViewHolder(View itemView) {
        super(itemView);
        tvFontName = itemView.findViewById(R.id.tv_fontType);
    }

}
