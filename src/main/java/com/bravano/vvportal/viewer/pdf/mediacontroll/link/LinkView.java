/*
 * Shows one media link as a positioned overlay on a PDF page. bindDataAndShow stores the item,
 * book data and activity. updateLayout turns the item's fractional page coordinates into pixel
 * margins and size. setupByType then adds child views for the link type. Background work (text
 * reads on the RxJava io scheduler, image decoding on a raw thread, media file lookup on the app
 * executor) returns to the UI through the Handler or observeOn. The paused flag gates handler
 * messages and stops text reads partway, while clicks go to the listener or to the event bus.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.Tourism.app.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.statistic.ReadStatistic;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.pdf.config.ViewerConfig;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.questionbank.QuestionBlank;
import com.bravano.vvportal.viewer.questionbank.event.BlankSelectEvent;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The item field is used throughout but is not declared here, so it comes from BaseLinkView and is
 * assigned in bindData.
 */
public class LinkView extends BaseLinkView implements View.OnClickListener {

    /**
     * Pixel origin and size of one page, recomputed by updateLayout. In landscape two-page mode
     * unitWidth is half the page width. unitWidth and unitHeight also bound bitmap decoding and
     * size the fullscreen image fragment.
     */
    private float offsetX, offsetY;
    private float unitWidth, unitHeight;

    /**
     * Unzoomed page-space bounds from updateLayout. showAltFragment and addQuestionBlank read
     * these, not the zoomed layout size.
     */
    public float left, top;
    public float width, height;

    private QuestionBlank questionBlank;
    private View alphaView, tapView;
    private TextView embedTextView;
    private ImageView linkImageView;
    private ImageView gifImageView;
    private PdfVideoOverlay embedVideoLayout;

    /**
     * Copied from item.state on the first updateOverlayState and never reassigned, so later
     * changes to item.state are not picked up.
     */
    private MediaControlState linkInfo;
    /**
     * videoUrl and embedFileName are written on the executor thread by loadVideoInBackground and
     * read on the main thread by startVideoActivity after message 4.
     */
    private String videoUrl, embedFileName, text, gifPath;
    private Bitmap bitmap;
    /**
     * Number of alpha toggles still due in the current blink run; startLinkTimer sets it and
     * message 0 counts it down.
     */
    private int remainingBlinks;
    /**
     * fileExists is recorded by loadEmbedImage so that loadImageIfNeeded can retry a missing file.
     * isGif picks the GIF view over the bitmap view, and isPairedPage shifts the link into the
     * right half of a two-page spread.
     */
    private boolean fileExists, isGif, isPairedPage;

    private BookActivity activity;
    private PdfBookInfo bookData;
    private LinkListener listener;
    private Fragment fragment;

    private boolean paused;
    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs the
     * view. Background loaders post to it so that view changes run on that thread.
     */
    private Handler handler = new Handler(new LinkHandlerCallback());

    /**
     * bindData always sets the BookActivity as the listener, so the activity implements these
     * callbacks.
     */
    public interface LinkListener {
        void onLinkSelected(MediaControlItem bean);

        void onLinkBound(LinkView view, MediaControlItem item);

        void onLinkShown(MediaControlItem item);

        void onLinkHidden(MediaControlItem item);

        void onLinkFullscreen(boolean isFullscreen);
    }

    class LinkHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Every message is dropped while paused is set. onPageHidden sets it; onPageShown and
            // onResumeMedia clear it. Returning false leaves the message unconsumed, which has no
            // effect here.
            if (!paused) {
                // 0: blink the overlay, 3: embed image loaded, 4: video url ready
                switch (message.what) {
                    // Each blink message flips the overlay between alpha 1 and 0. Visibility is
                    // not changed.
                    case 0:
                        if (alphaView.getAlpha() == 1.f) {
                            hideAlpha();
                        } else {
                            showAlpha();
                        }

                        // Reschedules itself until the count runs out, then always ends with the
                        // overlay hidden. startLinkTimer shows a worked count.
                        remainingBlinks--;
                        if (remainingBlinks > 0) {
                            handler.sendEmptyMessageDelayed(0, ViewerConfig.BLINK_INTERVAL);
                        } else {
                            hideAlpha();
                        }
                        break;
                    case 3:
                        // Applies the bitmap or GIF path that loadEmbedImage stored on its
                        // background thread.
                        showImage(true);
                        break;
                    case 4:
                        startVideoActivity();
                        break;
                }
            }
            return false;
        }
    }

    public LinkView(Context context) {
        super(context);
        // The whole link area is the click target, and onClick checks bookData.linkClickDisabled
        // before acting.
        setOnClickListener(this);
    }

    private void showEmbedText() {
        if (embedTextView != null) {
            embedTextView.setText(text);
        }
    }

    /**
     * Adds the prepared fragment into the fullscreen link container and puts it on the back stack,
     * so Back removes it. It does nothing if no fragment has been built.
     */
    private void showFragment(String tag) {
        if (fragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack((String) null);
            ft.add(R.id.container_fullscreen_link, fragment, tag).commit();
        }
    }

    /**
     * Emitter body for embed type 6. It runs on the io scheduler and reads item.localPath, whereas
     * loadDescription reads item.embedPath.
     */
    private void loadTextThen(CompletableEmitter emitter) {
        text = readFileText(item.localPath);

        emitter.onComplete();
    }

    /**
     * Passes the view's window position to the fragment, y before x, together with the unzoomed
     * width and height.
     */
    private void showAltFragment() {
        int[] location = new int[2];
        getLocationInWindow(location);
        int y = location[1];
        int x = location[0];

        fragment = ShowAltFragment.newInstance(
                ShowAltFragment.createArguments(text, y, x, width, height, 15, 5.f, false, true), true);
        showFragment("FRAG_EPUBX_ALT");
    }

    /**
     * Runs on a plain new thread; the result comes back through message 3.
     */
    private void getEmbedImageAndShow() {
        new Thread() {
            @Override
            public void run() {
                try {

                    // The key comes from a fixed int table through DemoTool, and readFileText uses
                    // the same table. ImageUtil.getFilePath uses it to resolve the embedded file.
                    String fileKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
                    loadEmbedImage(fileKey);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }.start();
    }

    private void loadEmbedImage(String fileKey) {
        // Locks on the class, so across all LinkView instances only one embedded image is resolved
        // and decoded at a time.
        synchronized (LinkView.class) {
            String filePath = ImageUtil.getFilePath(bookData.bookId, item.embedPath, fileKey);
            if (filePath != null) {
                File file = new File(filePath);
                // Records whether the file is present now, so a later onEmbedEvent for this link
                // can call loadImageIfNeeded to try again.
                fileExists = file.exists();

                String mimeType = ImageUtil.getMimeType(filePath);
                if ("image/gif".equals(mimeType)) {
                    isGif = true;
                    gifPath = filePath;

                } else {
                    isGif = false;
                    // Decodes at most the one-page pixel size, cast down to int.
                    bitmap = ImageUtil.decodeBitmap(filePath, (int) unitWidth, (int) unitHeight);
                }
                // Message 3 is sent whenever a path was resolved, whether or not the file exists.
                // showImage then draws whatever bitmap or GIF path is set.
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Called from onShowEmbed with the parsed media id, which is passed to queryMediaFileName as
     * the position argument.
     */
    private void loadVideoInBackground(int position) {
        VVPApplication.instance.executor.execute(() -> {
            DbConnection2 connection = ContentDbPool.getInstance().openDatabase();
            try {
                // The inner finally builds the URL and posts message 4 when a file name is known,
                // also when the lookup throws. In that case embedFileName keeps whatever value it
                // already had.
                try {
                    embedFileName = BookDbWriter.getInstance().queryMediaFileName(connection, bookData.bookId, position);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (embedFileName != null) {
                        videoUrl = VVPApplication.instance.urlConfig.mediaBaseUrl + "/" + embedFileName;
                        handler.sendMessage(handler.obtainMessage(4));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                // Returns the pooled connection on every path, including when the lookup or URL
                // building throws.
                ContentDbPool.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The overlay and tap views are added first, so children added later for the type are drawn
     * above them. Type 6 adds nothing else.
     */
    private void setupByType() {
        addAlphaView();
        addTapView();
        // link types: 3 embedded video, 4 image, 5 text, 7 question blank; 1 and 2 only show the overlay
        if (item.linkType == 1 || item.linkType == 2) {
            updateOverlayState();
        } else if (item.linkType == 3) {
            addEmbedVideo();
        } else if (item.linkType == 4) {
            updateOverlayState();
            showEmbedImage();
        } else if (item.linkType == 5) {
            addTextLink();
        } else if (item.linkType == 6) {

        } else if (item.linkType == 7) {
            addQuestionBlank();
        }
    }

    /**
     * Retries only when the last attempt found no file and the link shows its embedded image
     * (iconType 0).
     */
    private void loadImageIfNeeded() {
        if (!fileExists && item.iconType == 0) {
            getEmbedImageAndShow();
        }
    }

    /**
     * iconType 0 loads the embedded image file in the background; any other value shows a built-in
     * icon at once.
     */
    private void showEmbedImage() {
        if (item.iconType == 0) {
            getEmbedImageAndShow();
        } else {
            showImage(false);
        }
    }

    /**
     * Each image view is created once and reused on later calls. For a GIF, ImageLoader loads
     * gifPath regardless of bSetBitmap. Otherwise true applies the decoded bitmap and false shows
     * the built-in icon.
     */
    private void showImage(boolean bSetBitmap) {
        if (isGif) {
            if (gifImageView == null) {
                gifImageView = new ImageView(activity);
                this.addView(gifImageView);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                gifImageView.setLayoutParams(layoutParams);
            }

            if (gifPath != null) {
                ImageLoader.with(this).load(gifPath).into(gifImageView);

            }
        } else {
            if (linkImageView == null) {
                linkImageView = new ImageView(activity);
                this.addView(linkImageView);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                linkImageView.setLayoutParams(layoutParams);
                linkImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if (bSetBitmap) {
                if (bitmap != null) {
                    linkImageView.setImageBitmap(bitmap);
                }
            } else {
                showIcon();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void addTextLink() {
        // Inflated without attaching, then added below, so the layout's own params are kept.
        View parentView = LayoutInflater.from(activity).inflate(R.layout.viewer_layout_link_text_view, this, false);
        embedTextView = parentView.findViewById(R.id.tv_embed_view);
        embedTextView.setTextColor(Color.parseColor("#000000"));
        embedTextView.setTextSize(12.f);
        addView(parentView);

        // Reads the text off the main thread and sets it on the main thread.
        Completable.create(this::loadDescription)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEmbedText,
                        ErrorLogger::log);
    }

    private void loadDescription(CompletableEmitter emitter) {
        text = readFileText(item.embedPath);

        emitter.onComplete();
    }

    /**
     * Returns the file's lines, each ending in a line break: a file with lines "a" and "b" gives
     * "a\nb\n", and an empty file gives "". If the path is null or reading throws, the s0028
     * string is returned instead, and the same happens when paused is set during the read.
     */
    private String readFileText(String bookPath) {

        String errorMessage = VVPApplication.instance.getString(R.string.s0028);
        BufferedReader reader = null;

        try {
            String fileKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
            String filePath = ImageUtil.getFilePath(bookData.bookId, bookPath, fileKey);

            if (filePath != null) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))));
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String tempString = reader.readLine();
                    if (tempString == null) {
                        errorMessage = stringBuilder.toString();
                        break;
                    }
                    stringBuilder.append(tempString).append("\n");

                    // Checked after each line, so hiding the page stops a long read early.
                    if (paused) {
                        reader.close();
                        return errorMessage;
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return errorMessage;
    }

    /**
     * Gives the activity a new FsvvVideoView, then starts PDFVideoActivity with the link's media
     * details in the intent extras, and records the play in the reading statistics.
     */
    private void startVideoActivity() {
        FsvvVideoView videoView = new FsvvVideoView(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        activity.setFullscreenVideoView(videoView);

        Intent intent = new Intent(activity, PDFVideoActivity.class);
        boolean hasSubtitle = !TextUtils.isEmpty(item.subtitleUrl);
        int mediaId = 0;
        try {
            // An empty or non-numeric media id falls back to 0.
            mediaId = TextUtils.isEmpty(item.mediaId) ? 0 : Integer.parseInt(item.mediaId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The poster name is the media file name with its last extension replaced, for example
        // "clip.mp4" becomes "clip.jpg".
        String imageUrl = embedFileName.substring(0, embedFileName.lastIndexOf(".")) + ".jpg";

        String imageLocalPath = "";
        String imageNetPath = VVPApplication.instance.urlConfig.mediaBaseUrl + "/" + imageUrl;
        try {
            // Path where the same poster would sit among the book's files. It stays empty if the
            // lookup throws.
            File imageFile = BookFileUtil.getBookFile(bookData.bookId, imageUrl);
            imageLocalPath = imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("KEY_HAS_SUBTITLE", hasSubtitle ? 1 : 0);
        intent.putExtra("KEY_SUBTITLE_URL", item.subtitleUrl);
        intent.putExtra("KEY_FILE_STATUS", item.fileStatus);
        intent.putExtra("KEY_BOOK_ID", bookData.bookId);
        intent.putExtra("KEY_PLAY_STATE", 1);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        intent.putExtra("KEY_OFFLINE_READ", bookData.offlineRead);
        intent.putExtra("KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_LINK_ID", item.linkId);
        intent.putExtra("KEY_IMAGE_URL", imageNetPath);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageLocalPath);

        intent.putExtra("KEY_PDF_VIDEO_ZOOM", false);

        intent.putExtra("KEY_VIDEO_LOCAL_PATH", item.localPath);
        intent.putExtra("KEY_VIDEO_NTE_PATH", videoUrl);
        intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", false);
        activity.startActivity(intent);

        ReadStatistic.recordMediaPlay(bookData.bookId, bookData.book.companyId, item.pageIndex, bookData.seriesId, mediaId,
                1);
    }

    /**
     * Full-size view that shows the link's fill and border. It stays invisible until
     * updateOverlayState selects display type 1; blinking then changes only its alpha.
     */
    private void addAlphaView() {
        alphaView = new View(getContext());
        alphaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alphaView.setVisibility(INVISIBLE);
        addView(alphaView);
    }

    private void addTapView() {
        tapView = new View(getContext());
        tapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tapView.setVisibility(INVISIBLE);
        addView(tapView);
    }

    private void hideAlpha() {
        alphaView.setAlpha(0.f);
    }

    private void showAlpha() {
        alphaView.setAlpha(1.f);
    }

    /**
     * Maps iconType 1 to 12 onto twelve drawables. Any other value leaves the image view
     * unchanged.
     */
    private void showIcon() {
        if (1 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_a1);
        } else if (2 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_a2);
        } else if (3 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_a3);
        } else if (4 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_a4);
        } else if (5 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_b1);
        } else if (6 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_b2);
        } else if (7 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_b3);
        } else if (8 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_b4);
        } else if (9 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_c1);
        } else if (10 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_c2);
        } else if (11 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_c3);
        } else if (12 == item.iconType) {
            linkImageView.setImageResource(R.mipmap.viewer_link_ic_c4);
        }
    }

    /**
     * Display type 1 makes the overlay visible, opaque and styled. Any other type only sets alpha
     * to 0, and nothing happens while no state is available.
     */
    private void updateOverlayState() {
        if (linkInfo == null) {
            linkInfo = item.state;
        }

        if (linkInfo != null) {
            if (linkInfo.getDisplayType() == 1) {
                alphaView.setVisibility(VISIBLE);
                showAlpha();
                styleView(linkInfo, alphaView);
            } else {
                hideAlpha();
            }
        }
    }

    /**
     * Colors arrive as hex without the leading '#', and the alphas as percentages scaled to 0–255.
     * For example, fill "FF0000" at 50 becomes alpha (int)(0.5 × 255) = 127. The result is a fill
     * plus a 1 px stroke.
     */
    private void styleView(MediaControlState linkInfo, View alphaView) {
        if (linkInfo == null || alphaView == null)
            return;
        if (linkInfo.getDisplayType() == 1) {
            alphaView.setVisibility(VISIBLE);

            int color1 = Color.parseColor("#" + linkInfo.getBorderColor());
            int r1 = Color.red(color1);
            int g1 = Color.green(color1);
            int b1 = Color.blue(color1);
            int alpha1 = (int) ((linkInfo.getBorderAlpha() / 100.f) * 255);
            int colorWithAlpha1 = Color.argb(alpha1, r1, g1, b1);

            int color2 = Color.parseColor("#" + linkInfo.getFillColor());
            int r2 = Color.red(color2);
            int g2 = Color.green(color2);
            int b2 = Color.blue(color2);
            int alpha2 = (int) ((linkInfo.getFillAlpha() / 100.f) * 255);
            int colorWithAlpha2 = Color.argb(alpha2, r2, g2, b2);

            // If this view already has a GradientDrawable background, that same object is
            // recoloured and set on alphaView; otherwise a new one is made.
            Drawable drawable = getBackground();
            GradientDrawable drawableCopy = (GradientDrawable) drawable;
            if (drawableCopy == null) drawableCopy = new GradientDrawable();
            drawableCopy.setColor(colorWithAlpha2);
            drawableCopy.setStroke(1, colorWithAlpha1);
            alphaView.setBackground(drawableCopy);
        }
    }

    private void addEmbedVideo() {
        embedVideoLayout = new PdfVideoOverlay(activity);
        this.addView(embedVideoLayout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        embedVideoLayout.setLayoutParams(layoutParams);

        // Orientation and page mode are read once here, at creation.
        embedVideoLayout.setup(activity, bookData, item,
                activity.isLandscape, activity.isSinglePageMode);
    }

    /**
     * The view gets a generated id and stops clipping its children, so the blank can draw beyond
     * its bounds. init uses the unzoomed bounds from updateLayout, so that must run first, which
     * bindDataAndShow ensures.
     */
    private void addQuestionBlank() {
        setId(View.generateViewId());
        setClipChildren(false);

        questionBlank = (QuestionBlank) LayoutInflater.from(getContext()).inflate(R.layout.view_question_blank, this, false);
        ViewGroup.LayoutParams layoutParams = questionBlank.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        questionBlank.init(bookData.blankSettings, (int) width, (int) height, top, left, item.blankId);
        // The answer is looked up by page index and may be null when none is recorded.
        Boolean answer = bookData.blankStatusMap.get(item.pageIndex);
        questionBlank.updateAnswerStatus(answer, item.blankId);
        addView(questionBlank);
    }

    /**
     * Lifts the handler gate. For types 1, 2 and 4 it also restores the overlay and starts a blink
     * run when display type 1 applies.
     */
    @Override
    public void onPageShown() {
        paused = false;
        if (item.linkType == 4
                || item.linkType == 1 || item.linkType == 2) {
            updateOverlayState();

            if (linkInfo != null && linkInfo.getDisplayType() == 1) {
                startLinkTimer();
            }
        }
    }

    /**
     * Example: pageWidth 1000, offsetX 20, landscape two-page mode and a paired page give
     * unitWidth 500 and offsetX 520. With item.x 0.1, left = 570. At zoom 2 the margin becomes 2 ×
     * 570 − 20 × 1 = 1120, so the zoom is anchored at the book's offset.
     */
    @Override
    public void updateLayout() {
        float zoom = bookData.zoomScale;
        // Zoom is ignored entirely in landscape when the book asks for it. isTouchInside takes the
        // size made here.
        if (activity.isLandscape && bookData.ignoreZoom) {
            zoom = 1.f;
        }

        offsetY = bookData.offsetY;
        unitHeight = bookData.pageHeight;

        if (activity.isLandscape && !activity.isSinglePageMode) {
            unitWidth = bookData.pageWidth / 2.f;
            if (isPairedPage) {
                offsetX = bookData.offsetX + unitWidth;
            } else {
                offsetX = bookData.offsetX;
            }
        } else {
            offsetX = bookData.offsetX;
            unitWidth = bookData.pageWidth;
        }

        left = offsetX + (unitWidth * item.x);
        top = offsetY + (unitHeight * item.y);
        width = unitWidth * item.width;
        height = unitHeight * item.height;

        // These shadow the fields on purpose: the zoom pivot is the book's own offset, not the
        // paired-page offset.
        float offsetX = bookData.offsetX;
        float offsetY = bookData.offsetY;

        int left = (int) (zoom * this.left - offsetX * (zoom - 1));
        int top = (int) (zoom * this.top - offsetY * (zoom - 1));
        int width = (int) (zoom * this.width);
        int height = (int) (zoom * this.height);

        // Requires the view to already have MarginLayoutParams; the cast fails otherwise.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, 0, 0);

        setVisibility(VISIBLE);
    }

    /**
     * Only takes effect for question-blank links (type 7).
     */
    public void setQuestionBlankSize(float x, float y, float symbolLength, int preWidth, int width) {
        if (questionBlank != null) {
            questionBlank.updateBlankSize(x, y, symbolLength, preWidth, width);
        }
    }

    /**
     * Clears every pending message, including blinks, a queued image apply and a queued video
     * launch, so none of them run after the page is hidden.
     */
    @Override
    public void onPageHidden() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An inline overlay is paused directly. Without one, an embed type 4 link tells the fullscreen
     * player through a local broadcast carrying its link id.
     */
    @Override
    public void onPauseVideo() {
        if (embedVideoLayout != null) {
            embedVideoLayout.pausePlayback();
        } else if (item != null && item.embedType == 4) {
            Intent intent = new Intent("pdf_fullscreen_video_pause");
            intent.putExtra("KEY_LINK_ID", item.linkId);
            BroadcastHelper.sendLocalBroadcast(intent);
        }
    }

    @Override
    public void onStopVideo() {
        if (embedVideoLayout != null) {
            embedVideoLayout.suspendPlayback();
        }
    }

    public PdfVideoOverlay getEmbedVideoLayout() {
        return embedVideoLayout;
    }

    @Override
    public void onDestroyVideo() {
        if (embedVideoLayout != null) {
            embedVideoLayout.release();
        }
    }

    /**
     * Stops blinking and hides the overlay but does not set paused, so other queued messages still
     * run.
     */
    @Override
    public void onPauseMedia() {
        handler.removeMessages(0);
        hideAlpha();
    }

    @Override
    public void onResumeMedia() {
        paused = false;

        if (embedVideoLayout != null) {
            embedVideoLayout.resumePlayback();
        }
    }

    /**
     * Mirrors onPauseVideo, sending a stop broadcast for embed type 4 when there is no inline
     * overlay.
     */
    @Override
    public void onStopMedia() {
        if (embedVideoLayout != null) {
            embedVideoLayout.resetIfPlayedElsewhere();
        } else {
            if (item != null && item.embedType == 4) {
                Intent intent = new Intent("pdf_fullscreen_video_stop");
                intent.putExtra("KEY_LINK_ID", item.linkId);
                BroadcastHelper.sendLocalBroadcast(intent);
            }
        }
    }

    @Override
    public void onEmbedEvent(int linkLocation, int pageIndex) {
        // linkLocation is compared as a string, so 3 matches "3" but not "03".
        if (item.pageIndex == pageIndex && item.linkLocation.equals(String.valueOf(linkLocation))) {
            if (item.linkType == 3) {
                if (embedVideoLayout != null) {
                    embedVideoLayout.retryLoadFirstImage();
                }
            } else if (item.linkType == 4) {
                loadImageIfNeeded();
            }
        }
    }

    @Override
    public void onEmbedScroll(int screenLeft, int screenTop, boolean vertical) {
        if (embedVideoLayout != null) {
            embedVideoLayout.showVideo(screenLeft, screenTop, vertical);
        }
    }

    @Override
    public void refreshBlank() {
        if (questionBlank != null) {
            Boolean answer = bookData.blankStatusMap.get(item.pageIndex);
            questionBlank.updateAnswerStatus(answer, item.blankId);
        }
    }

    /**
     * Each blink needs two toggles, and the run ends with a hide. Example: blink count 3 gives 5
     * toggles (hide, show, hide, show, hide), and the final hideAlpha keeps the overlay hidden. A
     * count below 1 schedules nothing.
     */
    public void startLinkTimer() {
        handler.removeMessages(0);
        if (linkInfo != null && linkInfo.getBlinkCount() >= 1) {
            remainingBlinks = linkInfo.getBlinkCount() * 2 - 1;
            handler.sendEmptyMessageDelayed(0, ViewerConfig.BLINK_INTERVAL);
        }
    }

    /**
     * Embed types: 4 looks up the media file and then launches the video activity, 5 shows a
     * fullscreen image, and 6 shows the text in the alt fragment. For 5 and 6 a missing local file
     * is reported through onLinkFullscreen(true).
     */
    @SuppressLint("CheckResult")
    public void onShowEmbed() {
        // embed types: 4 video, 5 full screen image, 6 text
        if (item.embedType == 4) {
            int mediaId = 0;
            try {
                mediaId = TextUtils.isEmpty(item.mediaId) ? 0 : Integer.parseInt(item.mediaId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            loadVideoInBackground(mediaId);
        } else if (item.embedType == 5) {
            if (new File(item.localPath).exists()) {
                fragment = FullscreenImageFragment.newInstance(item.localPath, unitWidth, unitHeight);
                showFragment("FRAG_EPUBX_ALT");
            } else {
                if (listener != null) listener.onLinkFullscreen(true);
            }
        } else if (item.embedType == 6) {
            if (new File(item.localPath).exists()) {
                Completable.create(this::loadTextThen)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showAltFragment,
                                ErrorLogger::log);
            } else {
                if (listener != null) listener.onLinkFullscreen(true);
            }
        }
    }

    @Override
    public void bindData(MediaControlItem item, BookActivity activity, PdfBookInfo bookData,
                         boolean isPairedPage) {
        // The activity doubles as the listener; nothing is laid out until updateLayout runs.
        this.activity = activity;
        this.bookData = bookData;
        this.item = item;
        this.isPairedPage = isPairedPage;
        this.listener = activity;
    }

    //获取Size，刷新展示布局 setdata

    public void bindDataAndShow(MediaControlItem item, BookActivity activity,
                                PdfBookInfo bookData, boolean isPairedPage, ViewGroup layout) {
        // setupByType runs after updateLayout because image decoding and blank setup read the
        // sizes it computes.
        bindData(item, activity, bookData, isPairedPage);
        updateLayout();
        setupByType();
    }

    /**
     * A question blank announces its selection on the event bus and marks itself selected. Other
     * links notify the listener, hidden first and then bound.
     */
    public void onLinkClick(View v) {
        if (item.linkType == 7) {
            EventBus.getDefault().post(
                    new BlankSelectEvent(item.blankId, this));
            setSelected(true);
        } else {
            if (listener != null) {
                listener.onLinkHidden(item);
                listener.onLinkBound(this, item);
            }
        }
    }

    @Override
    public void setSelectedStatus(boolean selected) {
        if (questionBlank != null) questionBlank.setSelectStatus(selected);
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        float lX = location[0];
        float lY = location[1];
        // Bounds are the on-screen origin plus the size as shown: updateLayout's size, which holds
        // the book's zoom, times the view's own scale. A point exactly on an edge counts as outside.
        float rX = (lX + this.getWidth() * getScaleX());
        float bY = (lY + this.getHeight() * getScaleY());

        return x > lX && x < rX && y > lY && y < bY;
    }

    /**
     * When link clicks are disabled for the book, taps are ignored entirely.
     */
    @Override
    public void onClick(View view) {
        if (!bookData.linkClickDisabled) {
            onLinkClick(view);
        }
    }

    @Override
    public void setDraggingStatus(boolean dragging) {
        if (embedVideoLayout != null) {
            embedVideoLayout.setDraggingStatus(dragging);
        }
    }

}
