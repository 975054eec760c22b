package elrirex.xvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the video list and finishes, so that back from the list leaves the app.
 * fbshow is set by the player's back and cleared when the list's Facebook ad is dismissed.
 */
public class MainActivity extends Activity {
    public static boolean fbshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, VideoActivity.class));
        finish();
    }
}
