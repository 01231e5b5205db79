/*
 * Callback that receives the font type tapped in the font list.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

import com.evvavik.alqalam.business.utils.FontHelper;

public interface FontListItemClickListener {
    void onClick(FontHelper.Type fontType);
}
