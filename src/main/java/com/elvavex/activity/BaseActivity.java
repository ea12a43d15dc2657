package com.elvavex.activity;

import android.app.Activity;

/**
 * Common parent of the app's plain (non-fragment) screens. It adds no behaviour of its own;
 * subclasses register themselves in MyApplication.ActivityList where they need to.
 */
public class BaseActivity extends Activity {
}
