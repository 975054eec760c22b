// Stand-in for the support library's AppCompatActivity, which is served only as an AAR that needs
// its own resources. It adds nothing to support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
