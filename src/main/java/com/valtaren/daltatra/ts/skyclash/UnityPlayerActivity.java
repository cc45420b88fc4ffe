/*
 * Inherits all behaviour from UnityPlayerNativeActivity, unchanged, in this package.
 */
package com.valtaren.daltatra.ts.skyclash;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
