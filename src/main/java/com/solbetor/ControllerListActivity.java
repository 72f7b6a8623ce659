/*
 * An activity that adds nothing to the platform Activity defaults.
 */
package com.solbetor;

import android.app.Activity;

public class ControllerListActivity extends Activity {
}
