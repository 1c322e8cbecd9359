// Stand-in for the Maxture pay SDK's activity (outside code that can't be had here); MaxtureEntry
// only checks that it is there.
package com.mellario.pay.maxture;

import android.app.Activity;

public class MaxturePayActivity extends Activity {
}
