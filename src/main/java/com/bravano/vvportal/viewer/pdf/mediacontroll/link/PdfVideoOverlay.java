/*
 * Plays a video inline over a link on a PDF page. setup must run first: it picks the media id and
 * local path by link type, creates the handler, inflates the layout with a new FsvvVideoView at
 * index 0, and starts loading the poster image. Work runs on the app executor: each task queries
 * the media file name from the content database, computes the image and video paths, and posts
 * MSG_* codes back to the handler. Playback uses the local file when it exists and the online URL
 * otherwise, and MediaPlayer callbacks update the icon, position and play state. openFullscreen
 * hands the video view to BookActivity and showVideo takes it back; the fields seekPosition,
 * playRequested and videoSourceSet carry state across that handoff.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.statistic.ReadStatistic;
import com.bravano.vvportal.util.BitmapRecycler;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import java.io.File;

public class PdfVideoOverlay extends RelativeLayout implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        Handler.Callback, View.OnClickListener, FsvvVideoView.VideoGestureListener {
	/**
	 * MSG_PLAY and MSG_OPEN_FULLSCREEN are posted once a background name lookup finishes.
	 * MSG_HIDE_BOTTOM_BAR is a delayed auto-hide, and MSG_SHOW_FIRST_IMAGE carries the poster
	 * bitmap.
	 */
	private static final int MSG_PLAY = 2;
	private static final int MSG_HIDE_BOTTOM_BAR = 3;
	private static final int MSG_SHOW_FIRST_IMAGE = 4;
	private static final int MSG_OPEN_FULLSCREEN = 5;

	private LayoutInflater inflater;
	public RelativeLayout container;
	private FsvvVideoView videoView;
	private ImageView firstImage, centerPlayButton, zoomButton;
	private ImageView playPauseButton;
	private RelativeLayout bottomBar;

	private boolean landscape, doublePage;

	private String imageUrl;
	private String videoUrl;
	private String videoPath;
	public int seekPosition;

	private Handler handler;
	private BookActivity activity;
	private PdfBookInfo pageInfo;
	private MediaControlItem mediaItem;

	private String mediaFileName;
	private String localVideoPath;
	private String imageLocalPath;
	private int mediaId;
	/**
	 * imageFileExists decides whether retryLoadFirstImage reloads. videoSourceSet makes playVideo
	 * resume instead of setting the source again. playRequested holds the user's play intent and
	 * is read when preparing finishes and when a lookup finishes.
	 */
	private boolean imageFileExists, videoPrepared, videoSourceSet, playRequested;
	/**
	 * While this is true, resetIfPlayedElsewhere leaves alone a video that was handed to the
	 * fullscreen player.
	 */
	private boolean launchedFullscreen;

	private LinkEventSource.LinkEventListener linkListener;
	private Context context;

	public PdfVideoOverlay(BookActivity act) {
		super(act, null);
		this.activity = act;
		// The activity is also the link listener, so play, zoom and center-play events go to it.
		setLinkEventListener(activity);
	}

	private void loadImageAsync(final int msgCode) {
		// The database lookup runs off the main thread. msgCode is posted back only if playback is
		// still requested by then.
		VVPApplication.instance.executorService.execute(() -> PdfVideoOverlay.this.loadImageAndNotify(msgCode));
	}

	private void showFirstImage(Bitmap bitmap) {
		firstImage.setImageBitmap(bitmap);
	}

	private void playVideo(String url, boolean uri) {
		if (null == videoView) {
			return;
		}
		// With no url given, or a source already set, this only seeks to the saved position and
		// starts, without reloading.
		if (TextUtils.isEmpty(url) || videoSourceSet) {
			videoView.seekTo(seekPosition);
			videoView.start();
		} else {
			videoPath = url;
			if (uri) {
				VVPApplication.instance.onlineMediaPlaying = true;
				// When checkAndSyncUser returns true, the video is stopped instead of loaded.
				// onlineMediaPlaying, set above, is read by resetIfPlayedElsewhere.
				if(ServerApi.checkAndSyncUser()) {
					stopVideo();
					return;
				} else {
					videoView.setVideoURI(Uri.parse(videoPath));
				}
			} else {
				videoView.setVideoPath(videoPath);
			}
			// Loading a new source does not start playback here; onPrepared does that, and only if
			// playRequested is still true.
			videoSourceSet = true;
		}

		setPlayPauseIcon(false);
		// A media event with value 1 is recorded for both a resume and a newly set source.
		ReadStatistic.recordMediaEvent(pageInfo.bookId, pageInfo.book.companyId, mediaItem.mediaIndex, pageInfo.bookType, mediaId, 1);
	}

	private void setPlayPauseIcon(boolean bPaused) {
		playPauseButton.setImageResource(bPaused ? com.Tourism.app.R.mipmap.viewer_btn_video_play : com.Tourism.app.R.mipmap.viewer_btn_video_pause);
	}

	private void loadImageAndNotify(int what) {
		DbConnection2 connection = ContentDbPool.getInstance().openDatabase();
		try {
			// This runs on the executor thread; mediaFileName and the path fields written here are
			// read later on the main thread.
			mediaFileName = BookDbWriter.getInstance().queryMediaFileName(connection, pageInfo.bookId, mediaId);
			if (!TextUtils.isEmpty(mediaFileName)) {
				computeImagePaths();
				if (playRequested) {
					handler.sendMessage(handler.obtainMessage(what));
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		} finally {
			// The pooled connection is released in finally, so it is released even when the query
			// throws.
			ContentDbPool.getInstance().closeDatabase();
		}
	}

	private void getFirstImageUrlAndShow() {
		VVPApplication.instance.executorService.execute(() -> PdfVideoOverlay.this.loadFirstImage());
	}

	/**
	 * find and modify video surface view
	 */
	private void getVideoView() {
		videoView = new FsvvVideoView(context);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(lp);
		// Index 0 puts the video under the poster image and buttons from the inflated layout.
		container.addView(videoView, 0);
	}

	/**
	 * find views
	 */
	private void getViews() {
		inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent; setupLayout adds it to this overlay.
		container = (RelativeLayout) inflater.inflate(com.Tourism.app.R.layout.viewer_layout_small_video, null);

		getVideoView();
		firstImage = container.findViewById(com.Tourism.app.R.id.iv_video_first_image);
		centerPlayButton = container.findViewById(com.Tourism.app.R.id.vi_video_center_play);
		zoomButton = container.findViewById(com.Tourism.app.R.id.iv_video_zoom_button);
		bottomBar = container.findViewById(com.Tourism.app.R.id.ll_video_bottom_bar);
		playPauseButton = container.findViewById(com.Tourism.app.R.id.iv_video_play_pause_button);
	}

	/**
	 * setup video layout
	 */
	private void setupLayout() {
		Resources res = context.getResources();
		int color = res.getColor(com.Tourism.app.R.color.viewer_video_background);
		container.setBackgroundColor(color);

		// attach listeners for prepared/completion/error
		setVideoListeners();

		centerPlayButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		zoomButton.setVisibility(VISIBLE);
		zoomButton.setOnClickListener(this);
		bottomBar.setOnClickListener(this);
		container.setOnClickListener(this);

		bottomBar.setVisibility(INVISIBLE);
		addView(container);
	}

	/**
	 * compute image paths (local/online), and video paths (local/online)
	 */
	private void computeImagePaths() {
		// The poster name swaps the extension, so "clip.mp4" gives "clip.jpg" and both files sit
		// under mediaBaseUrl. A name with no dot makes substring throw, and both callers catch and
		// log that.
		String baseName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
		String imageName = baseName + ".jpg";
		imageLocalPath = BookFileUtil.getBookFile(pageInfo.bookId, imageName).getAbsolutePath();
		imageUrl = VVPApplication.instance.urlConfig.mediaBaseUrl + "/" + imageName;
		videoUrl = VVPApplication.instance.urlConfig.mediaBaseUrl + "/" + mediaFileName;
	}

	private void onZoomClicked() {
		linkListener.onMediaZoom(mediaItem);
		// An empty videoUrl means no lookup has finished yet. Fullscreen then waits for
		// MSG_OPEN_FULLSCREEN, which is posted only while playRequested is true.
		if (TextUtils.isEmpty(videoUrl)) {
			loadImageAsync(MSG_OPEN_FULLSCREEN);
		} else {
			openFullscreen();
		}
	}

	// region video listeners
	private void clearVideoListeners() {
		// Listeners are removed before the view is handed off, so the fullscreen player's events
		// do not reach this overlay.
		if (null == videoView) {
			return;
		}
		videoView.setOnCompletionListener(null);
		videoView.setOnErrorListener(null);
		videoView.setOnPreparedListener(null);
		videoView.setFSVVGestureListener(null);
	}

	private void setVideoListeners() {
		if (null == videoView) {
			return;
		}
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setFSVVGestureListener(this);
	}
	// endregion

	/**
	 * stop video play
	 */
	private void stopVideo() {
		// The same state value is used by pausePlayback and onCompletion.
		activity.setMediaPlayState(1);

		// update UI
		setPlayPauseIcon(true);
		// Clearing videoSourceSet makes the next playVideo set the source again after
		// stopPlayback.
		videoSourceSet = false;
		playRequested = false;
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	private void toggleBottomBar() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_HIDE_BOTTOM_BAR);
			// The bar hides after 3000 ms; removing the old message first restarts the timer
			// instead of stacking messages.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_BOTTOM_BAR), 3000);
		}
	}

	private void hideBottomBar() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
			handler.removeMessages(MSG_HIDE_BOTTOM_BAR);
		}
	}

	private void loadFirstImage() {
		DbConnection2 connection = ContentDbPool.getInstance().openDatabase();
		try {
			if (TextUtils.isEmpty(mediaFileName)) {
				mediaFileName = BookDbWriter.getInstance().queryMediaFileName(connection, pageInfo.bookId, mediaId);
			}

			if (!TextUtils.isEmpty(mediaFileName)) {
				computeImagePaths();
				float bgWidth = pageInfo.pageWidth;
				float bgHeight = pageInfo.pageHeight;
				// In landscape single-page mode, half the page width is used. For example,
				// pageWidth 2000 with widthRatio 0.4 gives 1000 * 0.4 = 400 as the decode width.
				float realWidth = landscape && !doublePage ? bgWidth / 2f : bgWidth;
				File file = new File(imageLocalPath);
				imageFileExists = file.exists();
				Bitmap bitmap = ImageUtil.decodeBitmap(imageLocalPath, (int) (realWidth * mediaItem.widthRatio), (int) (bgHeight * mediaItem.heightRatio));
				// The bitmap is sent even when it is null; handleMessage skips a null one.
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_FIRST_IMAGE, bitmap));
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		} finally {
			ContentDbPool.getInstance().closeDatabase();
		}
	}

	// region external methods
	public void release() {
		// Pending messages are cleared so no handler work runs after release.
		handler.removeCallbacksAndMessages(null);
		BitmapRecycler.recycleImageView(firstImage);
	}

	/**
	 * return video surface view to fullscreen video activity
	 */
	public void showVideo(int playState, int currentPlayPosition, boolean showBottomBar) {
		// BookActivity supplies the view from the fullscreen player; when it is null, nothing is
		// restored.
		videoView = activity.getSharedVideoView();
		if (videoView != null) {
			// Play state 1 means the video was playing, the same value openFullscreen sends in
			// KEY_PLAY_STATE.
			playRequested = (playState == 1);
			activity.setMediaPlayState(playRequested ? 2 : 1);

			// The poster and center button stay hidden once the video is playing or has moved past
			// its start.
			if (playRequested || currentPlayPosition > 0) {
				firstImage.setVisibility(View.INVISIBLE);
				centerPlayButton.setVisibility(View.INVISIBLE);
			}

			seekPosition = currentPlayPosition;
			container.addView(videoView, 0);
			setVideoListeners();
			if (showBottomBar) {
				showBottomBar();
			} else {
				hideBottomBar();
			}
		}
		launchedFullscreen = false;
	}

	public void setup(Context ctx, PdfBookInfo pageInfo, MediaControlItem info, boolean landscape, boolean doublePage) {
		context = ctx;
		mediaItem = info;
		try {
			if (mediaItem.linkType == 3) {
				// Link type 3 reads the video-specific fields. A non-numeric id gives mediaId 0
				// and leaves localVideoPath at its earlier value.
				mediaId = TextUtils.isEmpty(mediaItem.videoMediaId) ? 0 : Integer.parseInt(mediaItem.videoMediaId);
				localVideoPath = mediaItem.videoLocalPath;
			} else {
				mediaId = TextUtils.isEmpty(mediaItem.mediaId) ? 0 : Integer.parseInt(mediaItem.mediaId);
				localVideoPath = mediaItem.localPath;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mediaId = 0;
		}

		this.landscape = landscape;
		this.doublePage = doublePage;
		this.pageInfo = pageInfo;

		// The handler must exist before loadFirstImage runs, because that method posts to it.
		handler = new Handler(this);
		getViews();
		setupLayout();

		getFirstImageUrlAndShow();
	}

	public void retryLoadFirstImage() {
		// The poster is reloaded only when the last attempt found no local file.
		if (!imageFileExists) {
			getFirstImageUrlAndShow();
		}
	}

	public void startPlayback() {
		if (videoView == null) {
			return;
		}
		activity.setMediaPlayState(2);

		// set as current playing
		linkListener.onMediaPlay(mediaItem);
		// The shared page info records which media is playing.
		pageInfo.playingMediaIndex = mediaItem.mediaIndex;

		// set visible and recover state
		videoView.setVisibility(View.VISIBLE);
		playRequested = true;

		// The local file wins. Otherwise the URL is used, or, if it is still unknown, it is looked
		// up first and then played through MSG_PLAY.
		if(!ImageUtil.fileExists(localVideoPath)) {
			if (TextUtils.isEmpty(videoUrl)) {
				loadImageAsync(MSG_PLAY);
			} else {
				playVideo(videoUrl, true);
			}
		} else {
			playVideo(localVideoPath, false);
		}
	}

	public void pausePlayback() {
		if (videoView == null) {
			return;
		}
		activity.setMediaPlayState(1);
		playRequested = false;
		setPlayPauseIcon(true);

		// The position is saved only while playing; a position of 0 keeps the earlier
		// seekPosition.
		if (videoView.isPlaying()) {
			videoView.pause();
			int currentPlayPosition = videoView.getCurrentPosition();
			if (currentPlayPosition > 0) {
				seekPosition = currentPlayPosition;
			}
		}
	}

	public void suspendPlayback() {
		// Nothing happens until onPrepared has run; the position is saved first so a later start
		// can seek back to it.
		if (null == videoView || !videoPrepared) {
			return;
		}
		int currentPlayPosition = videoView.getCurrentPosition();
		if (currentPlayPosition > 0) {
			seekPosition = currentPlayPosition;
		}
		videoView.suspend();
	}

	public void resumePlayback() {
		// videoPath is set only after playVideo has given the view a source.
		if (null == videoView || TextUtils.isEmpty(videoPath)) {
			return;
		}
		videoView.resume();
	}

	public void resetIfPlayedElsewhere() {
		// Another overlay starting an online stream sets onlineMediaPlaying; this overlay then
		// stops itself unless its view is in fullscreen.
		if (VVPApplication.instance.onlineMediaPlaying && !launchedFullscreen) {
			pausePlayback();
			stopVideo();
		}
	}

	public void showVideoSurface() {
		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PLAY:
				// Duplicate play messages are dropped, and a pause during the lookup cancels the
				// play.
				handler.removeMessages(MSG_PLAY);
				if (playRequested) {
					playVideo(videoUrl, true);
				}
				break;
			case MSG_HIDE_BOTTOM_BAR:
				handler.removeMessages(MSG_HIDE_BOTTOM_BAR);
				if (bottomBar.getVisibility() == View.VISIBLE) {
					toggleBottomBar();
				}
				break;
			case MSG_SHOW_FIRST_IMAGE:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (null != bitmap) {
					showFirstImage(bitmap);
				}
				break;
			case MSG_OPEN_FULLSCREEN:
				handler.removeMessages(MSG_OPEN_FULLSCREEN);
				openFullscreen();
				break;
		}
		return false;
	}

	/**
	 * video zoom button clicked, open fullscreen video player
	 */
	public void openFullscreen() {
		if (null == videoView) {
			return;
		}
		// The position is read before the handoff and passed as KEY_CURRENT_MEDIA_POSITION.
		seekPosition = videoView.getCurrentPosition();
		activity.setSharedVideoView(videoView);

		container.removeView(videoView);
		clearVideoListeners();

		// open fullscreen using intent
		Intent intent = new Intent(activity, PDFVideoActivity.class);
		intent.putExtra("KEY_HAS_SUBTITLE", !TextUtils.isEmpty(mediaItem.subtitleUrl) ? 1 : 0);
		intent.putExtra("KEY_SUBTITLE_URL", mediaItem.subtitleUrl);
		intent.putExtra("KEY_FILE_STATUS", mediaItem.fileStatus);
		intent.putExtra("KEY_BOOK_ID", pageInfo.bookId);
		// 1 means playing and 2 means not playing; showVideo reads the returned state the same
		// way.
		intent.putExtra("KEY_PLAY_STATE", playRequested ? 1 : 2);
		intent.putExtra("KEY_CURRENT_MEDIA_POSITION", seekPosition);
		intent.putExtra("KEY_OFFLINE_READ", pageInfo.offlineRead);
		intent.putExtra("KEY_MEDIA_ID", mediaId);
		intent.putExtra("KEY_LINK_ID", mediaItem.linkId);
		intent.putExtra("KEY_IMAGE_URL", imageUrl);
		intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageLocalPath);
		intent.putExtra("KEY_VIDEO_LOCAL_PATH", localVideoPath);
		intent.putExtra("KEY_PDF_VIDEO_ZOOM", true);
		intent.putExtra("KEY_VIDEO_NTE_PATH", videoUrl);
		intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", videoSourceSet);
		activity.startActivity(intent);
		// From here on, every method that checks videoView for null does nothing until showVideo
		// brings a view back.
		videoView = null;
		launchedFullscreen = true;
	}

	public void showBottomBar() {
		// The timer restarts only when the bar becomes visible; an already visible bar keeps its
		// pending hide.
		if (bottomBar.getVisibility() == INVISIBLE) {
			bottomBar.setVisibility(VISIBLE);
			handler.removeMessages(MSG_HIDE_BOTTOM_BAR);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_BOTTOM_BAR), 3000);
		}
	}

	// remove video surface view
	public void detachVideoView() {
		if (videoView != null) {
			clearVideoListeners();
			// removeView is called only when the view is attached.
			if (null != videoView.getParent()) {
				container.removeView(videoView);
			}
		}
	}
	// endregion

	// region on click
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the layout root toggles the control bar.
			case com.Tourism.app.R.id.rl_small_video_layout:
				toggleBottomBar();
				break;
			case com.Tourism.app.R.id.vi_video_center_play:
				linkListener.onCenterPlayClick(mediaItem);
				startPlayback();
				break;
			case com.Tourism.app.R.id.iv_video_play_pause_button:
				showVideoSurface();
				if (videoView != null) {
					if (videoView.isPlaying()) {
						pausePlayback();
					} else {
						startPlayback();
					}
				}
				break;
			case com.Tourism.app.R.id.iv_video_zoom_button:
				onZoomClicked();
				break;
		}
	}

	@Override
	public void onVideoAreaTapped() {
		toggleBottomBar();
	}
	// endregion

	// region media player callbacks
	@Override
	public void onCompletion(MediaPlayer mp) {
		setPlayPauseIcon(true);
		playRequested = false;
		activity.setMediaPlayState(1);
		// Resetting to 0 makes the next play start from the beginning.
		seekPosition = 0;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopVideo();
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After a handoff videoView is null, so a late prepare from the fullscreen player's view
		// is ignored.
		if (videoView == null) {
			return;
		}
		videoPrepared = true;
		// update UI
		setPlayPauseIcon(!playRequested);

		// When no play was requested, the video pauses and the icon shows play.
		if (playRequested) {
			firstImage.setVisibility(View.INVISIBLE);
			centerPlayButton.setVisibility(View.INVISIBLE);

			// set seek position and start
			videoView.seekTo(seekPosition);
			videoView.start();
		} else {
			// in case the video is playing
			videoView.pause();
		}
	}

	public void setDraggingStatus(boolean dragging) {
		if (videoView != null) {
			// The video surface is hidden while the page is dragged.
			videoView.setVisibility(dragging ? GONE : VISIBLE);
		}
	}

	public void setLinkEventListener(LinkEventSource.LinkEventListener linkEventListener) {
		this.linkListener = linkEventListener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (videoView != null) {
			// The separate video surface follows the overlay's visibility, and GONE also pauses
			// playback.
			videoView.setVisibility(visibility);
		}

		if (GONE == visibility) {
			pausePlayback();
		}
	}
	// endregion
}
