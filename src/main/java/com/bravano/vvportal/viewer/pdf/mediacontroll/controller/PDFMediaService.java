package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays the media of a PDF book's pages; BookLauncher stops it when the book is closed. */
public class PDFMediaService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
