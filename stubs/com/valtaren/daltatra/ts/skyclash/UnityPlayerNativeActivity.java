package com.valtaren.daltatra.ts.skyclash;

import android.app.Activity;

/**
 * Stand-in for the activity Unity generates in the app's package: a plain activity, with no
 * engine view in it.
 */
public class UnityPlayerNativeActivity extends Activity {

}
