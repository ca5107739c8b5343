/*
 * Displays one page of a PDF book, or a two-page spread in double-page layout without single-page
 * mode, from prebuilt page images, and renders sharper regions on demand. loadCurrentPage decodes
 * the images on the application executor through PageLoadTask, putting a cached default image in
 * place of any page file that cannot be decoded. startRender runs PageRenderTask, which maps a
 * requested region onto one or both pages, renders it using the page file and two pooled database
 * connections, and hands the bitmap to the registered PageImageListener. Pausing cancels both
 * tasks and clears the image views.
 */
package com.bravano.vvportal.viewer.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Tourism.aP5bva3.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.BitmapRecycler;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.viewer.pdf.PdfPageRenderer;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import java.io.File;

public class PageImageFragment extends BasePageFragment {
    protected ImageView pageView;
    protected ImageView nextPageView;
    protected RelativeLayout pageLayout;

    protected PdfBookInfo bookInfo;

    /**
     * -1 means no page yet; pages are numbered from 1, so a load for index 0 or below produces no
     * image.
     */
    protected int pageIndex = -1;

    protected PageRenderTask renderTask;
    protected PageLoadTask loadTask;

    /**
     * Set by PageLoadTask when any page of the last load fell back to the default image.
     */
    protected boolean showingDefault;

    private PageImageListener listener;

    public PageImageFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadCurrentPage() {
        // Only one load is kept; a newer request cancels the older one before starting.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new PageLoadTask();
        loadTask.executeOnExecutor(VVPApplication.instance.executor, pageIndex);
    }

    public void releaseImages() {
        // A finished task needs no cancel; a running one is cancelled so its result is not shown
        // after the views are cleared.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        cancelRender();

        // Both views are cleared so their bitmaps can be released while paused; nextPageView is
        // null-checked because it can be absent.
        BitmapRecycler.clearImage(pageView);

        if (nextPageView != null) {
            BitmapRecycler.clearImage(nextPageView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * bounds holds eight ints: width and height of the page or spread, target x and y, source x
     * and y, clip width and height; once pageIndex is prepended they make the nine values
     * renderRegion requires, so any other length renders nothing.
     */
    public void startRender(PageImageListener pageImageListener, int[] bounds) {
        cancelRender();
        if (bounds == null || bounds.length == 0) return;

        // The page index goes first, followed by the requested region.
        int[] newBounds = new int[bounds.length + 1];
        newBounds[0] = pageIndex;
        for (int i = 0; i < bounds.length; i++) {
            newBounds[i + 1] = bounds[i];
        }

        // The listener is replaced on every call and stays set after the task ends.
        listener = pageImageListener;
        renderTask = new PageRenderTask();
        renderTask.executeOnExecutor(VVPApplication.instance.executor, newBounds);
    }

    public void cancelRender() {
        if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED) {
            renderTask.cancel(true);
            renderTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Images are released on every pause, so loadCurrentPage must run again before they show.
        releaseImages();
        super.onPause();
    }

    /**
     * Decodes page images in the background and shows them on the UI thread; currentMissing and
     * nextMissing record which page fell back to the default so showBitmap can center it instead
     * of stretching it.
     */
    class PageLoadTask extends AsyncTask<Integer, Void, Bitmap[]> {
        private int currentPage = -1;
        private int nextPage = -1;

        private boolean currentMissing = false;
        private boolean nextMissing = false;

        private Bitmap loadPage(int pageNo, int pageW, int pageH) {
            if (isCancelled()) return null;

            // The file path comes from filling the page number into the book's page image path
            // format.
            Bitmap bmp = ImageUtil.decodePageImage(String.format(bookInfo.pageImagePathFormat, pageNo), DemoTool.socialEIrelia(new int[]{0, 0, 0, 0}), pageW, pageH);
            if (bmp == null) {
                // The missing flag is picked by page number, so loadPages must set currentPage and
                // nextPage before calling this.
                if (pageNo == currentPage) {
                    currentMissing = true;
                } else if (pageNo == nextPage) {
                    nextMissing = true;
                }
                // The default page image is created once and then shared through the application
                // bitmap cache under a fixed key.
                bmp = VVPApplication.instance.bitmapCache.getBitmap("default_page_image_key");
                if (bmp == null) {
                    bmp = ImageUtil.createDefaultPageImage();
                    if (bmp != null) {
                        VVPApplication.instance.bitmapCache.putBitmap("default_page_image_key", bmp);
                    }
                }
            }
            return bmp;
        }

        private void showBitmap(ImageView iv, Bitmap bitmap, boolean autoMissing) {
            if (iv != null) {
                if (bitmap != null) {
                    ImageView.ScaleType st;
                    // Default images keep their size, centered on white; real page images are
                    // stretched to fill the view.
                    if (autoMissing) {
                        iv.setBackgroundColor(getResources().getColor(R.color.white));
                        st = ImageView.ScaleType.CENTER;
                    } else {
                        st = ImageView.ScaleType.FIT_XY;
                    }

                    iv.setScaleType(st);
                    iv.setImageBitmap(bitmap);
                } else {
                    // A null bitmap, from a page outside 1..pageCount, leaves the view blank in
                    // the blank-page color.
                    BitmapRecycler.clearImage(iv);
                    iv.setBackgroundColor(getResources().getColor(R.color.viewer_blank_page_color));
                }
            }
        }

        private Bitmap[] loadPages(int pageNo) {
            Bitmap[] bitmap = new Bitmap[2];
            // A spread loads pageNo and pageNo+1 at half the view width each; viewWidth 2000 gives
            // two 1000-pixel-wide images.
            if (DeviceUtil.isDoublePageLayout() && !bookInfo.singlePageMode) {
                currentPage = pageNo;
                nextPage = currentPage + 1;

                currentMissing = false;
                nextMissing = false;

                Bitmap bitmapCur = null;
                Bitmap bitmapNext = null;
                int bitmapW = (int) bookInfo.viewWidth / 2;
                // Pages outside 1..pageCount stay null, so the left slot at page 0 or the right
                // slot past the last page stays blank.
                if (currentPage > 0 && currentPage < bookInfo.pageCount + 1) {
                    bitmapCur = loadPage(currentPage, bitmapW, (int) bookInfo.viewHeight);
                }
                if (nextPage > 0 && nextPage < bookInfo.pageCount + 1) {
                    bitmapNext = loadPage(nextPage, bitmapW, (int) bookInfo.viewHeight);
                }

                bitmap[0] = bitmapCur;
                bitmap[1] = bitmapNext;

                if (currentMissing || nextMissing) {
                    showingDefault = true;
                } else {
                    showingDefault = false;
                }
            } else {
                currentPage = pageNo;

                currentMissing = false;

                Bitmap bitmapCur = null;
                if (currentPage > 0 && currentPage < bookInfo.pageCount + 1) {
                    bitmapCur = loadPage(currentPage, (int) bookInfo.viewWidth, (int) bookInfo.viewHeight);
                }

                bitmap[0] = bitmapCur;

                if (currentMissing) {
                    showingDefault = true;
                } else {
                    showingDefault = false;
                }
            }
            return bitmap;
        }

        @Override
        protected Bitmap[] doInBackground(Integer... params) {
            int pageIndex = params[0];
            if (isCancelled()) return null;

            return loadPages(pageIndex);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap[] result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            loadTask = null;

            if (isCancelled()) return;

            if (result != null) {
                if (DeviceUtil.isDoublePageLayout() && !bookInfo.singlePageMode) {
                    // A spread needs both slots; anything other than two results is not shown.
                    if (result.length != 2) return;

                    showBitmap(pageView, result[0], currentMissing);
                    showBitmap(nextPageView, result[1], nextMissing);
                } else {
                    showBitmap(pageView, result[0], currentMissing);
                }
            }
        }
    }

    /**
     * Renders a clipped region of one page, or of a spread split across two pages, off the UI
     * thread; the parsed bounds are kept in fields so onPostExecute can pass x, y, width and
     * height to the listener.
     */
    class PageRenderTask extends AsyncTask<int[], Void, Bitmap> {
        private Bitmap renderPage(int bookId, String pdfDbPswd, String pdfName, int pageNo, int pageWidth, int pageHeight, int offsetX, int offsetY, int pixelShownWidth, int pixelShownHeight) {
            if (isCancelled()) {
                return null;
            }
            // Each render opens a connection from both pools and the finally block closes both,
            // even when rendering throws; any exception gives null.
            DbConnection connection = DbConnectionManager.getInstance().openDatabase();
            DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

            try {
                String path = BookFileUtil.getPageFile(bookId, pageNo, pdfName).getAbsolutePath();
                String bookDBName = ImageUtil.getBookDbName(BookFileUtil.getBookDbPath(bookId, pdfDbPswd));
                return new PdfPageRenderer().render(connection, connection2, bookId, pageNo, path, bookDBName, pageWidth, pageHeight, offsetX, offsetY, pixelShownWidth, pixelShownHeight, pdfDbPswd);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                ContentDbPool.getInstance().closeDatabase();
            }
        }

        private int pageNo;
        private int width;
        private int height;
        private int x;
        private int y;
        private int sourceX;
        private int sourceY;
        private int clipWidth;
        private int clipHeight;

        /**
         * The nine values come in the order pageIndex, width, height, x, y, sourceX, sourceY,
         * clipWidth, clipHeight; in spread mode width is the whole spread, so each page is half of
         * it.
         */
        private Bitmap renderRegion(int[] bounds) {
            if (bounds == null || bounds.length != 9) {
                return null;
            }
            pageNo = bounds[0];
            width = bounds[1];
            height = bounds[2];
            x = bounds[3];
            y = bounds[4];
            sourceX = bounds[5];
            sourceY = bounds[6];
            clipWidth = bounds[7];
            clipHeight = bounds[8];

            if (DeviceUtil.isDoublePageLayout() && !bookInfo.singlePageMode) {
                // Two-page spread: the region may lie on the left page, the right page or both.
                int currentPage = pageNo;
                int nextPage = currentPage + 1;
                int spreadWidth = width;
                int fullPageWidth = spreadWidth / 2;

                boolean leftMissing = isMissingPage(currentPage);
                boolean rightMissing = isMissingPage(nextPage);

                // Region entirely on the left page; with a 2000 spread (half 1000), sourceX 200
                // and clip 700 end at 900.
                if (sourceX + clipWidth <= fullPageWidth) {
                    if (leftMissing) {
                        return null;
                    }
                    return renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, pageNo, fullPageWidth, height, sourceX, sourceY, clipWidth, clipHeight);
                }

                // Region across the middle; sourceX 800 with clip 400 takes 200 pixels from the
                // left page and 200 from the right.
                if (sourceX < fullPageWidth && sourceX + clipWidth > fullPageWidth) {
                    if (leftMissing && !rightMissing) {
                        // Only the part on the right page is drawn, shifted to where that page starts.
                        clipWidth = clipWidth - (fullPageWidth - sourceX);
                        // With sourceX 800 and half 1000, x moves right by 200 and the clip
                        // shrinks from 400 to 200.
                        x = x + (fullPageWidth - sourceX);
                        sourceX = 0;

                        return renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, nextPage, fullPageWidth, height, sourceX, sourceY, clipWidth, clipHeight);
                    }

                    if (!leftMissing && rightMissing) {
                        // Right page missing: only the left part up to the middle is kept, and x
                        // stays where it was.
                        clipWidth = fullPageWidth - sourceX;
                        return renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, pageNo, fullPageWidth, height, sourceX, sourceY, clipWidth, clipHeight);
                    }

                    if (!leftMissing && !rightMissing) {
                        Bitmap firstBitmap = renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, pageNo, fullPageWidth, height, sourceX, sourceY, fullPageWidth - sourceX, clipHeight);
                        Bitmap secondBitmap = renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, nextPage, fullPageWidth, height, 0, sourceY, clipWidth - (fullPageWidth - sourceX), clipHeight);
                        if (firstBitmap == null || secondBitmap == null) {
                            return null;
                        }

                        // The two pieces are joined side by side into one clipWidth by clipHeight
                        // bitmap; the right piece starts at fullPageWidth - sourceX, which is 200
                        // for sourceX 800.
                        Bitmap resultBitmap = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_4444);
                        Canvas canvasDrawFirst = new Canvas(resultBitmap);

                        Rect firstSrc = new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());
                        Rect firstDst = new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());

                        canvasDrawFirst.drawBitmap(firstBitmap, firstSrc, firstDst, null);
                        // Each piece is recycled right after drawing because only the combined
                        // bitmap is returned.
                        BitmapRecycler.recycle(firstBitmap);

                        Rect secondSrc = new Rect(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());
                        Rect secondDst = new Rect(fullPageWidth - sourceX, 0, fullPageWidth - sourceX + secondBitmap.getWidth(), secondBitmap.getHeight());

                        canvasDrawFirst.drawBitmap(secondBitmap, secondSrc, secondDst, null);
                        BitmapRecycler.recycle(secondBitmap);

                        return resultBitmap;
                    }

                    return null;
                }

                // Region only on the right page: sourceX is moved into that page's coordinates, so
                // 1300 becomes 300.
                if (sourceX >= fullPageWidth && !rightMissing) {
                    sourceX = sourceX - fullPageWidth;
                    return renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, nextPage, fullPageWidth, height, sourceX, sourceY, clipWidth, clipHeight);
                }

                // A right-page region whose page is missing renders nothing.
                return null;
            } else {
                if (isMissingPage(pageNo)) {
                    return null;
                }
                return renderPage(bookInfo.bookId, bookInfo.dbPassword, bookInfo.pdfName, pageNo, width, height, sourceX, sourceY, clipWidth, clipHeight);
            }
        }

        /**
         * A page counts as missing when it lies outside 1..pageCount, is the hidden last page, or
         * has no file on disk; a failed file lookup also counts as missing.
         */
        private boolean isMissingPage(int pageNo) {

            boolean allMiss = pageNo < 1 || pageNo > bookInfo.pageCount;

            if (bookInfo.lastPageHidden && pageNo == bookInfo.pageCount) {
                allMiss = true;
            }

            File file = null;

            try {
                file = BookFileUtil.getPageFile(bookInfo.bookId, pageNo, bookInfo.pdfName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file == null || !file.exists() || allMiss;
        }

        @Override
        protected Bitmap doInBackground(int[]... bounds) {
            int[] b = bounds[0];
            if (isCancelled()) return null;

            return renderRegion(b);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            renderTask = null;

            if (isCancelled()) return;

            // Only non-null results reach the listener, so a missing page or a failed render
            // leaves the view as it was.
            if (result != null) {
                if (listener != null) {
                    listener.onPageRendered(x, y, width, height, result);
                }
            }
        }
    }

    /**
     * Receives a rendered region together with its target offset and the size of the page or
     * spread it was computed for.
     */
    public interface PageImageListener {
        void onPageRendered(int offsetX, int offsetY, int pageWidth, int pageHeight, Bitmap result);
    }
}
