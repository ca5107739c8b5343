/*
 * Shows a small audio progress dialog with the current time, a seek bar and the total time for one
 * audio clip in the book viewer. On creation it reads six clip parameters from the hosting
 * BookActivity, listens for progress broadcasts that move the bar, and lets the user drag the bar
 * to seek through BookActivity.seekAudio. Times are kept relative to a start offset, so the bar
 * spans only the clip's start-to-end range. The dialog closes itself three seconds after the last
 * touch, and the activity's viewer state records whether it is shown.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.DialogUtils;

public class AudioProgressFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private Handler handler;
    private HideProgressTask hideTask;

    private int totalTime;
    private int curTime;
    private float speed;
    private int startOffset;
    private int linkId;
    private int urlIndex;
    private boolean ready;
    private int maxProgress;

    private boolean tracking;
    private boolean fromUser;

    private ProgressReceiver progressReceiver;

    private TextView curTimeText;
    private SeekBar progressBar;
    private TextView totalTimeText;

    private BookActivity bookActivity;

    /**
     * Posted by scheduleHide; dismissAllowingStateLoss lets it close the dialog even after the
     * state was saved, where plain dismiss would throw.
     */
    class HideProgressTask implements Runnable {
        @Override
        public void run() {
            AudioProgressFragment.this.dismissAllowingStateLoss();
        }
    }

    public AudioProgressFragment() {
    }

    /**
     * Expects exactly six strings in the order start offset, start time, end time, speed, link id,
     * url index; anything else leaves the fragment not ready, so progress broadcasts and seeks are
     * ignored. Empty entries count as zero.
     */
    private void applyAudioParams(String[] audioParams) {
        if (audioParams == null || audioParams.length != 6) {
            return;
        }

        // A malformed number stops parsing partway: ready stays false, while fields parsed before
        // it keep their new values.
        try {
            startOffset = TextUtils.isEmpty(audioParams[0]) ? 0 : Integer.parseInt(audioParams[0]);
            int startTime = TextUtils.isEmpty(audioParams[1]) ? 0 : Integer.parseInt(audioParams[1]);
            int endTime = TextUtils.isEmpty(audioParams[2]) ? 0 : Integer.parseInt(audioParams[2]);
            speed = TextUtils.isEmpty(audioParams[3]) ? 0 : Float.parseFloat(audioParams[3]);
            linkId = TextUtils.isEmpty(audioParams[4]) ? 0 : Integer.parseInt(audioParams[4]);
            urlIndex = TextUtils.isEmpty(audioParams[5]) ? 0 : Integer.parseInt(audioParams[5]);

            ready = true;

            // Both times become relative to the offset; for example offset 1000, start 1500 and
            // end 6000 give curTime 500 and totalTime 5000.
            curTime = startTime - startOffset;
            totalTime = endTime - startOffset;
            MediaPlaybackHelper.setDurationText(curTimeText, curTime);
            MediaPlaybackHelper.setDurationText(totalTimeText, totalTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    private void initState() {
        // Bar positions are scaled against this resource-defined maximum rather than the raw
        // times.
        maxProgress = getResources().getInteger(R.integer.seek_bar_max);
        ready = false;
        handler = new Handler();
        hideTask = new HideProgressTask();
    }

    private void registerProgressReceiver() {
        progressReceiver = new ProgressReceiver();
        IntentFilter filterUpdate = new IntentFilter();
        filterUpdate.addAction("com.bravano.vvportal.viewer.media.audio.progress.response");
        BroadcastHelper.registerReceiver(progressReceiver, filterUpdate);
    }

    private void bindSeekBarListener() {
        progressBar.setOnSeekBarChangeListener(AudioProgressFragment.this);
    }

    // Hides the progress dialog after three seconds without interaction.
    private void scheduleHide() {
        // Cancelling first keeps at most one pending hide, so each call restarts the countdown.
        cancelHide();
        handler.postDelayed(hideTask, 3000);
    }

    private void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    private void bindViews(View view) {
        curTimeText = view.findViewById(R.id.tv_audio_prg_cur_time);
        progressBar = view.findViewById(R.id.sb_audio_progress);
        totalTimeText = view.findViewById(R.id.tv_audio_prg_total_time);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(progressReceiver);
        // Drops any pending hide so the task cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        bookActivity.viewerState.audioProgressShown = false;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DialogUtils.initDialog(getDialog(), true);
        View view = inflater.inflate(R.layout.fragment_audio_progress, container, false);
        // initState must come before scheduleHide, which needs the handler and task, and bindViews
        // before applyAudioParams, which writes the time texts.
        initState();
        bindViews(view);
        bindSeekBarListener();
        registerProgressReceiver();
        applyAudioParams(bookActivity.getAudioParams());
        scheduleHide();
        bookActivity.viewerState.audioProgressShown = true;
        return view;
    }

    /**
     * Cancels the pending auto-hide and closes at once.
     */
    public void hideProgress() {
        cancelHide();
        dismiss();
    }

    @Override
    protected void onContextAttached(Context context) {
        // The host must be a BookActivity or this cast throws ClassCastException; the reference is
        // cleared again in onDetach.
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        bookActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.setAudioProgressSize(getDialog(), getResources());
    }

    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.bravano.vvportal.viewer.media.audio.progress.response")) {
                int newCurTime = intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", curTime);
                int newLinkId = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
                int newUrlIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);

                // Applies only while the user is not dragging, after parameters were applied, and
                // when the broadcast's link id and url index match this clip, so progress of other
                // clips is ignored.
                if (!tracking && ready && linkId == newLinkId && urlIndex == newUrlIndex) {
                    curTime = newCurTime - startOffset;
                    // For example curTime 2500 of totalTime 5000 with maxProgress 1000 moves the
                    // bar to 500.
                    float totalPercentage = (float) curTime / (float) totalTime;
                    progressBar.setProgress((int) (totalPercentage * maxProgress));
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!ready) {
            return;
        }
        // Remembers whether this change came from the user so onStopTrackingTouch knows whether to
        // seek; the time text follows the bar either way.
        this.fromUser = fromUser;
        curTime = MediaPlaybackHelper.scaleProgress(progress, maxProgress, totalTime);
        MediaPlaybackHelper.setDurationText(curTimeText, curTime);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Reset so a touch that never moves the bar causes no seek on release.
        fromUser = false;
        cancelHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (!ready) {
            // Without parameters there is nothing to seek, but the auto-hide still restarts after
            // the touch.
            scheduleHide();
            return;
        }
        if (fromUser) {
            curTime = MediaPlaybackHelper.scaleProgress(progressBar.getProgress(), maxProgress, totalTime);
            // Seeks to the absolute position by adding back the start offset; offset 1000 and
            // curTime 500 seek to 1500.
            bookActivity.seekAudio(startOffset + curTime, linkId, urlIndex);
        }
        scheduleHide();
    }
}
