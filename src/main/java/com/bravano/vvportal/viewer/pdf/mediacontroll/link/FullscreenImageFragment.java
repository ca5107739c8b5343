/*
 * Shows one image from a book full-screen. The flow starts in newInstance, which puts the path and
 * page size into arguments that onCreate reads; onCreate also makes the handler. onCreateView
 * inflates the layout, makes a tap anywhere close the view, and starts a background thread. That
 * thread decrypts the image to a file, then either keeps the GIF path or decodes a bitmap at page
 * size. It then posts a message, and handleMessage builds an ImageView in the container on the
 * handler's thread. onDetach sets destroyed and onDestroy drops pending messages, so a late result
 * is ignored.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.ImageUtil;

public class FullscreenImageFragment extends BaseFragment2 implements Handler.Callback {
	/**
	 * destroyed is set in onDetach and checked first in handleMessage, so a result that arrives
	 * after detach adds no views. isGif selects which ImageView handleMessage builds.
	 */
	private boolean destroyed, isGif;
	private BookActivity bookActivity;
	private Handler handler;
	private String gifPath, imagePath;
	private Bitmap bitmap;

	private float pageWidth;
	private float pageHeight;

	private RelativeLayout container;
	private ImageView gifView, bitmapView;

	/**
	 * The Bundle keys must match the ones onCreate reads. Width and height become the decode size
	 * after truncation to int, so 1080.7 x 1920.2 requests 1080 x 1920.
	 */
	public static FullscreenImageFragment newInstance(String path, float pageWidth, float pageHeight) {
		FullscreenImageFragment fragment = new FullscreenImageFragment();
		Bundle args = new Bundle();
		args.putString("imagePath", path);
		args.putFloat("pageW", pageWidth);
		args.putFloat("pageH", pageHeight);
		fragment.setArguments(args);
		return fragment;
	}

	private void findViews(View view) {
		container = view.findViewById(com.Tourism.app.R.id.rl_fullscreen_image_view);
	}

	private void bindClickListeners() {
		// A tap on the whole image area closes it through the activity's back handling.
		container.setOnClickListener(this::onCloseClicked);
	}

	private void onCloseClicked(View v){
		bookActivity.onBackPressed();
	}

	private void loadImageInBackground() {
		// The activity is told before the thread starts, so it hears of the image even if
		// decryption later fails.
		bookActivity.onFullscreenImageShown();
		new Thread() {
			@Override
			public void run() {
				try {
					String fullImagePath;
					// key codes are a placeholder, supply the real ones
					String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
					fullImagePath = ImageUtil.decryptToFile(bookActivity.bookInfo.bookId, imagePath, key);
					// An empty result sends no message, so the view stays blank and nothing is
					// logged.
					if(!TextUtils.isEmpty(fullImagePath)) {
						String type = ImageUtil.getMimeType(fullImagePath);
						// A GIF keeps only its path so ImageLoader can show it; any other type is
						// decoded here, off the handler's thread.
						if ("image/gif".equals(type)) {
							isGif = true;
							gifPath = fullImagePath;
						} else {
							isGif = false;
							bitmap = ImageUtil.decodeBitmap(fullImagePath, (int) pageWidth, (int) pageHeight);
						}
						// Message 0 carries no data; handleMessage reads the isGif, gifPath and
						// bitmap fields written just above.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Removes a result message that is still queued, so handleMessage cannot run after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(com.Tourism.app.R.layout.viewer_layout_fullscreen_image, container, false);
		// These are reset because a new view replaces the old container, and ImageViews created
		// for an earlier view must not be reused.
		destroyed = false;
		gifView = null;
		bitmapView = null;
		findViews(v);
		bindClickListeners();
		loadImageInBackground();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			imagePath = args.getString("imagePath");
			pageWidth = args.getFloat("pageW");
			pageHeight = args.getFloat("pageH");
		}
		// The handler is made on the thread running onCreate, and handleMessage runs there. It
		// must exist before onCreateView starts the loader thread.
		handler = new Handler(this);
	}

	@Override
	protected void onContextAttached(Context context) {
		// The cast requires the host activity to be a BookActivity.
		bookActivity = (BookActivity) getActivity();
	}

	@Override
	public void onDetach() {
		// bookActivity is cleared here, so handleMessage must check destroyed before using it as a
		// view context.
		destroyed = true;
		bookActivity = null;
		super.onDetach();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(!destroyed) {
			if (isGif) {
				// The ImageView is created once, on the first result, and reused afterwards.
				if (gifView == null) {
					gifView = new ImageView(bookActivity);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					gifView.setLayoutParams(lp);
					container.addView(gifView);
				}
				if (gifPath != null) {
					com.bravano.vvportal.image.ImageLoader.with(this).load(gifPath).into(gifView);
				}
			} else {
				if (bitmapView == null) {
					bitmapView = new ImageView(bookActivity);
					container.addView(bitmapView);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					bitmapView.setLayoutParams(lp);
					bitmapView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				if (bitmap != null) {
					bitmapView.setImageBitmap(bitmap);
				}
			}
		}
		return false;
	}
}
