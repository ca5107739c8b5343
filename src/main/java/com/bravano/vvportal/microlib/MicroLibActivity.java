package com.bravano.vvportal.microlib;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;

/**
 * The micro-library screen that BookLauncher opens for micro-library books (extra IS_PURE), with
 * the library book's id, identifier, company and name (KEY_MICRO_LIB_BOOK_*): a page titled with
 * the library's name, and back.
 */
public class MicroLibActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_lib);
        TextView titleView = findViewById(R.id.tv_page_title);
        titleView.setText(getIntent().getStringExtra("KEY_MICRO_LIB_BOOK_NAME"));
        findViewById(R.id.btn_page_back).setOnClickListener(v -> finish());
    }
}
