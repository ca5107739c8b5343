/*
 * Shows one video full screen over a black frame, with a poster image drawn above it until the
 * player is prepared. onCreate copies the link id, start position and zoom flag from the launching
 * intent into fields. The receiver uses the link id to pick out its own broadcasts, and finish
 * uses all three to build the exit broadcast. The receiver is registered at the end of onCreate
 * and unregistered in onDestroy.
 */
package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

/**
 * A video of a page full screen, opened from a link (LinkView) or from the video played on the
 * page (PdfVideoOverlay) with its extras: the video's file on the device (KEY_VIDEO_LOCAL_PATH) or
 * address (KEY_VIDEO_NTE_PATH), its poster (KEY_IMAGE_LOCAL_PATH), the position to start at
 * (KEY_CURRENT_MEDIA_POSITION), whether it plays (KEY_PLAY_STATE 1) and its link (KEY_LINK_ID). The
 * viewer pauses or stops it by local broadcast ("pdf_fullscreen_video_pause",
 * "pdf_fullscreen_video_stop", with KEY_LINK_ID). A tap plays or pauses it. When it closes it
 * tells the viewer where the video stands (ACTION_EXIT: KEY_LINK_ID, KEY_PLAY_STATE 1 playing or
 * 2 paused, KEY_CURRENT_MEDIA_POSITION, KEY_PDF_VIDEO_ZOOM), so the page's video goes on from
 * there (BaseLinkView.onEmbedScroll).
 */
public class PDFVideoActivity extends FragmentActivity implements FsvvVideoView.VideoGestureListener {

    public static final String ACTION_EXIT = "pdf_fullscreen_video_exit";

    private FsvvVideoView videoView;
    private ImageView poster;
    private int linkId;
    private boolean fromPage;
    /**
     * Start position from the intent. Completion resets it to 0, and finish falls back to it when
     * the player reports no position.
     */
    private int position;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other links are ignored. Both sides default to 0, so without a link
            // id any broadcast lacking one also matches.
            if (intent.getIntExtra("KEY_LINK_ID", 0) != linkId) {
                return;
            }
            if ("pdf_fullscreen_video_pause".equals(intent.getAction())) {
                videoView.pause();
            } else {
                // The filter registers only pause and stop, so this branch handles stop. The
                // overridden finish still sends the exit broadcast.
                videoView.stopPlayback();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        linkId = intent.getIntExtra("KEY_LINK_ID", 0);
        // Not used here; it is passed back unchanged in the exit broadcast.
        fromPage = intent.getBooleanExtra("KEY_PDF_VIDEO_ZOOM", false);
        position = intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new FsvvVideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        poster = new ImageView(this);
        poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the video view, so the poster is drawn on top of it and covers it.
        root.addView(poster, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        String imagePath = intent.getStringExtra("KEY_IMAGE_LOCAL_PATH");
        if (ImageUtil.fileExists(imagePath)) {
            // Decoded against the screen width to limit the bitmap's size.
            Bitmap bitmap = ImageUtil.decodeBitmap(imagePath, DeviceUtil.getScreenWidth(), 0);
            poster.setImageBitmap(bitmap);
        }
        videoView.setFSVVGestureListener(this);
        // The poster stays until the player is prepared, then leaves the video visible.
        videoView.setOnPreparedListener(mp -> poster.setVisibility(View.GONE));
        // After the video ends, the fallback position in finish is 0 rather than the original
        // start.
        videoView.setOnCompletionListener(mp -> position = 0);

        String localPath = intent.getStringExtra("KEY_VIDEO_LOCAL_PATH");
        String url = intent.getStringExtra("KEY_VIDEO_NTE_PATH");
        // A local file takes priority. The address is used only when the reading is not offline,
        // and with neither no source is set.
        if (ImageUtil.fileExists(localPath)) {
            videoView.setVideoPath(localPath);
        } else if (!TextUtils.isEmpty(url) && !intent.getBooleanExtra("KEY_OFFLINE_READ", false)) {
            VVPApplication.instance.onlineMediaPlaying = true;
            videoView.setVideoURI(Uri.parse(url));
        }
        // Seeks before starting, so playback begins at the passed position. A missing play-state
        // extra defaults to 1, which means play.
        videoView.seekTo(position);
        if (intent.getIntExtra("KEY_PLAY_STATE", 1) == 1) {
            videoView.start();
        }

        IntentFilter filter = new IntentFilter("pdf_fullscreen_video_pause");
        filter.addAction("pdf_fullscreen_video_stop");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @Override
    public void onVideoAreaTapped() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    @Override
    public void finish() {
        // State is read before stopPlayback is called below.
        boolean playing = videoView.isPlaying();
        int current = videoView.getCurrentPosition();
        Intent intent = new Intent(ACTION_EXIT);
        intent.putExtra("KEY_LINK_ID", linkId);
        intent.putExtra("KEY_PLAY_STATE", playing ? 1 : 2);
        // For example, when launched at 5000, a reported 0 sends 5000, while a reported 12000
        // sends 12000.
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", current > 0 ? current : position);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", fromPage);
        videoView.stopPlayback();
        BroadcastHelper.sendLocalBroadcast(intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }
}
