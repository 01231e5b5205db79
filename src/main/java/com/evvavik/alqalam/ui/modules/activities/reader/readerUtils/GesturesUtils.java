/*
 * Wires touch gestures on the book text to reader actions and cycles the reader background through
 * three colors. A tap toggles the toolbar, a long press hides it, and page gestures move the
 * ContentView. The color gesture calls getNewBackgroundColor and then updateBackground. The next
 * color is read from the root view's current background, or from the static colorIndex when there
 * is no root view, and the text color is set to contrast with it.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.readerUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.BookGestures;
import com.evvavik.alqalam.ui.widgets.TextToolBar;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.ContentView;

import nl.v.TextView;

public class GesturesUtils {

    /**
     * Index of the last color chosen, shared by every caller; it starts at 0 and is read only when
     * no root view is given, so the first such call picks index 1 (white).
     */
    private static int colorIndex;

    /**
     * Activates book gestures
     * like page scroll, view toolbar and change background
     */
    public static void configureBookGestures(
            final Context context,
            final TextToolBar toolBar,
            final ContentView contentView,
            final TextView vContentOfText,
            final SlidingMenu vSideMenu,
            final View vRootView,
            final TextView vBookTitle,
            final TextView vPageNum

    ) {
        new BookGestures(context, vContentOfText, new BookGestures.ITouchListeners() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toolBar.toggle();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                toolBar.setVisibility(View.GONE);
            }

            @Override
            public void showPreviousPage() {
                // Page gestures do nothing when no ContentView was supplied.
                if (contentView == null) {
                    return;
                }
                contentView.showPrevious();
            }

            @Override
            public void showNextPage() {
                if (contentView == null) {
                    return;
                }
                contentView.showNext();
            }

            @Override
            public void changeBgColor() {
                // The next color is worked out from the background still on the root view, so this
                // must run before updateBackground replaces it.
                int newColor = getNewBackgroundColor(context, vRootView);
                updateBackground(context, newColor, vSideMenu, vRootView, vContentOfText, vBookTitle, vPageNum);
            }

        });
    }


    /**
     * Gets the next background color value
     */
    public static int getNewBackgroundColor(Context context, View vRootView) {
        // colors values
        List<Integer> colorList = new LinkedList<>();
        colorList.add(ContextCompat.getColor(context, R.color.black));
        colorList.add(ContextCompat.getColor(context, R.color.white));
        colorList.add(ContextCompat.getColor(context, R.color.orange_grayish_light));

        // get current background color from controls
        int colorIdx = -1;
        if (vRootView != null) {
            // The index advances before any check, so a break leaves it at the current color's
            // position. A background that is not a plain color, or a color outside the list, runs
            // the loop out at 2, which wraps to 0 and gives black.
            for (Integer color : colorList) {
                colorIdx++;
                if (!(vRootView.getBackground() instanceof ColorDrawable)) {
                    continue;
                }
                ColorDrawable colorDrawable = (ColorDrawable) vRootView.getBackground();
                int backgroundColor = colorDrawable.getColor();

                if (backgroundColor == color) {
                    break;
                }
            }
        } else {
            colorIdx = colorIndex;
        }

        //Detect next color to switch to
        colorIdx = colorIdx + 1;
        // Cycle order is black, white, light orange, then back: white at 1 gives 2, and light
        // orange at 2 gives 3, which wraps to 0.
        if (colorIdx >= colorList.size()) {
            colorIdx = 0;
        }
        colorIndex = colorIdx;
        return colorList.get(colorIdx);
    }

    /**
     * Updates colors to given value
     */
    public static void updateBackground(Context context, int newColor, SlidingMenu vSideMenu, View vRootView,
                                        TextView vContentOfText, TextView vBookTitle, TextView vPageNum) {
        // Every view argument is dereferenced, so none may be null; the side menu is closed back
        // to the content first.
        vSideMenu.showContent(true);
        vRootView.setBackgroundColor(newColor);
        int black = ContextCompat.getColor(context, R.color.black);
        // A black background gets white text on the body, title and page number; each other color
        // gets black text.
        if (newColor == black) {
            vContentOfText.setTextColor(ContextCompat.getColor(context, R.color.white));
            vBookTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            vPageNum.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            vContentOfText.setTextColor(ContextCompat.getColor(context, R.color.black));
            vBookTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            vPageNum.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

}
