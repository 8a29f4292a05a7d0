package com.example.midalin;

import android.app.Activity;

/**
 * Base of the task screen.
 */
public class BaseActivity extends Activity {
}
