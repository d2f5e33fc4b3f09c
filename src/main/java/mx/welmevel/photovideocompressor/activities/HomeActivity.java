/*
 * Launcher screen with three buttons. Each click starts a new activity on top, so pressing back
 * from a list returns here. The click methods are wired by the binding class when onCreate binds
 * the activity.
 */
package mx.welmevel.photovideocompressor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import mx.welmevel.photovideocompressor.R;

/**
 * The launcher screen: offers what can be compressed and opens the screen that lists it.
 * CompressorActivity returns here once a compression ends.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must follow setContentView, because binding looks up the buttons in the inflated layout
        // and throws if one is missing.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnImages)
    void openImages() {
        startActivity(new Intent(this, ImagesActivity.class));
    }

    @OnClick(R.id.btnFolders)
    void openFolders() {
        startActivity(new Intent(this, FoldersActivity.class));
    }

    @OnClick(R.id.btnVideos)
    void openVideos() {
        startActivity(new Intent(this, VideosActivity.class));
    }
}
