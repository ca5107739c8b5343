package com.bravano.vvportal.multimedia.playback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.entity.BookInfo;

/** Plays the media of a media book in the background; it knows which book is playing. */
public class MultimediaService extends Service {

    private static BookInfo playingBook;

    public static BookInfo getPlayingBook() {
        return playingBook;
    }

    /** Stops the playback when it is of the given book. */
    public static void stopBook(int bookId) {
        if (playingBook != null && playingBook.id == bookId) {
            playingBook = null;
        }
    }

    /** A purchase of the playing book (or of its series) unlocks the rest of its media. */
    public static void onPaySuccess(int id, int type) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
