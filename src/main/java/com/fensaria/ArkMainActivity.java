package com.fensaria;

import android.app.Activity;

/**
 * Base activity of the game's screens.
 */
public class ArkMainActivity extends Activity {
}
