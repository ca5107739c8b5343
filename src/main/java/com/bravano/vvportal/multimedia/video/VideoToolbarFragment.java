package com.bravano.vvportal.multimedia.video;

import androidx.fragment.app.Fragment;

/**
 * The toolbar over a playing video, kept under the tag "FRAG_VIDEO_TOOLBAR" in the video
 * screen's frag_container_video_toolbar (MediaPlaybackHelper.showVideoToolbar and
 * findVideoToolbar); its controls come with the video screen.
 */
public class VideoToolbarFragment extends Fragment {
}
