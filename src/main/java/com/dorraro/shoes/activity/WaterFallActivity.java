/*
 * A bare Activity subclass that adds no behaviour of its own.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;

public class WaterFallActivity extends Activity {
}
