/*
 * Checks that the home screen's images, folders and videos buttons each start their own screen,
 * clicking all three on the same home activity in turn and passing the expected class to open
 * after each click.
 */
package mx.welmevel.photovideocompressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mx.welmevel.photovideocompressor.activities.FoldersActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.activities.ImagesActivity;
import mx.welmevel.photovideocompressor.activities.VideosActivity;

import static mx.welmevel.photovideocompressor.AndroidPart.open;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachChoiceOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.btnImages).performClick();
        open(home, ImagesActivity.class);
        home.findViewById(R.id.btnFolders).performClick();
        open(home, FoldersActivity.class);
        home.findViewById(R.id.btnVideos).performClick();
        open(home, VideosActivity.class);
    }
}
