package com.belnonex.wallpapersisrael;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows picture Const.IMAGES[i] in the crop view, i from the intent extra
 * Const.IMAGE_KEY, 0 when absent.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CustomImageView imageView = findViewById(R.id.image_view);
        imageView.setImageResource(Const.IMAGES[getIntent().getIntExtra(Const.IMAGE_KEY, 0)]);
    }
}
