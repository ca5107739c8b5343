package com.bravano.vvportal.multimedia.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Tourism.app.R;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.callback.MediaStateCallback;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;

/**
 * The toolbar over a playing video, kept under the tag "FRAG_VIDEO_TOOLBAR" in the video
 * screen's frag_container_video_toolbar (MediaPlaybackHelper.showVideoToolbar and
 * findVideoToolbar): play and pause, which the screen (its MediaStateCallback) toggles for the
 * lesson playing, the time played, and the progress, whose drag seeks the lesson.
 */
public class VideoToolbarFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private ImageView playButton;
    private TextView timeView;
    private SeekBar progressBar;
    private boolean playing;
    private boolean seeking;
    private int position;
    private int duration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_toolbar, container, false);
        playButton = view.findViewById(R.id.iv_video_toolbar_play);
        timeView = view.findViewById(R.id.tv_video_toolbar_time);
        progressBar = view.findViewById(R.id.sb_video_toolbar_progress);
        playButton.setOnClickListener(v -> ((MediaStateCallback) requireActivity()).onMediaToggle(!playing, null));
        progressBar.setOnSeekBarChangeListener(this);
        showState();
        return view;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        showState();
    }

    /** Where the video stands, of its length, in milliseconds. */
    public void setProgress(int position, int duration) {
        this.position = position;
        this.duration = duration;
        showState();
    }

    /** The state set before the views were made shows once they are. */
    private void showState() {
        if (playButton == null) {
            return;
        }
        playButton.setImageResource(playing ? R.mipmap.viewer_btn_video_pause : R.mipmap.viewer_btn_video_play);
        MediaPlaybackHelper.setDurationText(timeView, position);
        if (!seeking && duration > 0) {
            progressBar.setProgress(MediaPlaybackHelper.scaleProgress(position, duration, progressBar.getMax()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        PlaybackController controller = MultimediaService.getController();
        if (controller != null && duration > 0) {
            controller.seekTo(MediaPlaybackHelper.scaleProgress(seekBar.getProgress(), seekBar.getMax(), duration));
        }
    }
}
