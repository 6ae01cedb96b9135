/*
 * An empty Activity subclass that adds no fields or behavior.
 */
package com.solbetro.luna;

import android.app.Activity;

public class RadioActivityTest extends Activity {
}
