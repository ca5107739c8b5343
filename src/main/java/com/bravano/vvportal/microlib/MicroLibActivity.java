package com.bravano.vvportal.microlib;

import androidx.fragment.app.FragmentActivity;

/** The micro-library screen that BookLauncher opens for micro-library books (extra IS_PURE). */
public class MicroLibActivity extends FragmentActivity {
}
