package com.jaldenor.superplumber;

import android.app.Activity;

//the item shop
public class GetCoinActivity extends Activity {
}
