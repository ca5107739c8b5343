package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.Tourism.aP5bva3.R;

/**
 * Shown while an order is made and paid (PayFlow.submitPayment); PayFlow.dismissPayProgress
 * closes it. The user cannot close it.
 */
public class PayProgressDialog extends DialogFragment {

    public static PayProgressDialog newInstance() {
        return new PayProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pay_progress, container, false);
    }
}
