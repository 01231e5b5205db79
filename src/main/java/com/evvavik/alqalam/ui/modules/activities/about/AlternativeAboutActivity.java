/*
 * Reuses AboutActivity's click handlers on a different layout: back, call, company mail and social
 * buttons. It also shows the stored book count and opens the website link in an external viewer.
 * After layout, the header image is placed with a matrix so it is scaled and centred. On tablets
 * and in landscape it is also shrunk and cropped from the top.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

public class AlternativeAboutActivity extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mabarrah_about);
        final ImageView ivAbout = findViewById(R.id.ivAbout);
        Button  btnCallUs = findViewById(R.id.btnCallUs);
        ImageButton  btnBack =  findViewById(R.id.ibBack);
        ImageView ivTwitter = findViewById(R.id.ivTwitter);
        ImageView ivInstagram = findViewById(R.id.ivInstagram);
        ImageView ivFacebook = findViewById(R.id.ivFacebook);
        ImageView ivYoutube = findViewById(R.id.ivYoutube);
        ImageView ivCompany = findViewById(R.id.ivCompany);
        TextView tvWebsite = findViewById(R.id.tv_website);
        TextView tvBookCount = findViewById(R.id.tvBookCountValue);

        // Posting delays the work until the view has been laid out, so the measured width and
        // height hold real sizes rather than 0.
        ivAbout.post(new Runnable() {
            @Override
            public void run() {
                int displayWidth = ivAbout.getMeasuredWidth();
                int displayHeight = ivAbout.getMeasuredHeight();
                // Without a drawable, the intrinsic size falls back to the view size, so no
                // scaling happens and both offsets come out 0.
                Drawable d = ivAbout.getDrawable();

                // ratios
                int intrinsicImageWidth	 = (d == null) ? displayWidth : d.getIntrinsicWidth();
                int intrinsicImageHeight = (d == null) ? displayHeight : d.getIntrinsicHeight();

                boolean isLandscape = getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
                // Tablet is a util class that checks whether the device is a tablet
                boolean crop = isLandscape || Tablet.isTablet(AlternativeAboutActivity.this);
                // The threshold is 80% of the image height when cropping and 0 otherwise. A
                // measured height is never below 0, so phones in portrait skip scaling. Example:
                // image 1000 high, view 600 high, crop on: threshold 800, scale 600/800 = 0.75,
                // image height becomes 750.
                int cheat = (int) ((crop ? 0.8f : 0.0f) * intrinsicImageHeight);
                Matrix mtx = new Matrix();

                if (displayHeight < cheat) {
                    float scaleFactor = (float) displayHeight / (float) cheat;
                    mtx.setScale(scaleFactor, scaleFactor);
                    intrinsicImageWidth = (int) (intrinsicImageWidth * scaleFactor);
                    intrinsicImageHeight = (int) (intrinsicImageHeight * scaleFactor);
                }

                //centring
                float dx = (displayWidth - intrinsicImageWidth) / 2.0f;
                // dx centres the image horizontally; a negative dx crops both sides equally. If
                // the scaled image is still taller than the view, it shifts up by the excess so
                // its bottom aligns with the view. Example: 750 versus 600 gives dy = -150. A
                // shorter image stays top-aligned.
                float dy = (intrinsicImageHeight > displayHeight)
                        ? (intrinsicImageHeight - displayHeight) * -1 : 0;

                // postTranslate applies after the scale, so the offsets are in view pixels,
                // computed from the already scaled sizes.
                mtx.postTranslate(dx, dy);
                // ImageView uses the image matrix only with ScaleType.MATRIX, so the scale type is
                // set before the matrix.
                ivAbout.setScaleType(ImageView.ScaleType.MATRIX);
                ivAbout.setImageMatrix(mtx);
            }
        });

        // These listeners call handlers inherited from AboutActivity, so their behaviour is
        // defined there.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });
        btnCallUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callUsClicked();
            }
        });
        ivCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyMailClicked();
            }
        });
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialFacebookClicked();
            }
        });
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialTwitterClicked();
            }
        });
        ivYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialYoutubeClicked();
            }
        });
        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialInstagramClicked();
            }
        });

        // String.format uses the default locale, so the digits of the count may follow the
        // device's locale.
        tvBookCount.setText(String.format("%d",BooksPersistor.getAllBooksCount()));

        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle the link, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example"));
                startActivity(intent);
            }
        });

    }
}
