package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity: a plain activity, with no engine view in it.
 */
public class UnityPlayerActivity extends Activity {

}
