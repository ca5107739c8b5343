/*
 * Static helpers that keep a book's media items and their on-screen rows in step during playback.
 * Each progress or state update finds the MediaItem by id and changes it in place. It then
 * searches the list shown by a MediaListController or SpecialDetailAdapter for the same id and
 * refreshes only that row. isUnlocked guards the controller path. updateProgressIfVisible applies
 * its own narrower access check. The video toolbar fragment is added and later found under one
 * shared tag.
 */
package com.bravano.vvportal.bookdetail;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.MediaListHelper;
import com.bravano.vvportal.multimedia.controller.MediaListController;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.recyclerview.adapter.SpecialDetailAdapter;

import java.util.List;

/**
 * 媒体播放公共控制逻辑类
 * 封装 MediaItem 状态更新、进度更新、时间格式化等公共方法
 */
public class MediaPlaybackHelper {

    // 缩放进度: 将 current/total 映射到 0-max
    public static int scaleProgress(int current, int total, int max) {
        // Float division keeps the fraction: current 30, total 120, max 100 gives 0.25 × 100 = 25.
        // A total of 0 yields Infinity or NaN, which Math.round turns into Integer.MAX_VALUE or 0.
        return Math.round(current * 1f / total * max);
    }

    // 从 FragmentManager 中查找视频工具栏 Fragment
    public static VideoToolbarFragment findVideoToolbar(FragmentManager fm) {
        return (VideoToolbarFragment) fm.findFragmentByTag("FRAG_VIDEO_TOOLBAR");
    }

    /**
     * Whether the item may play: the book may be read whole, the item is one of the trial items
     * (by its place), or it was bought on its own.
     */
    public static boolean isUnlocked(BookInfo bookInfo, BookMultimedia bm, MediaItem item) {
        boolean unlock = false;

        if (BookshelfTasks.isBookInfoAvailable(bookInfo)) {
            unlock = true;
        } else {
            // Trial access compares the item's position (index), as getMediaActionType does,
            // against trialCount.
            if (item.index <= bm.trialCount) {
                // 可试读项
                unlock = true;
            } else {
                // 被锁定不更新
                String myItem = String.valueOf(item.id);
                // purchasedPeriods holds strings, hence the String.valueOf above.
                if (bookInfo.purchasedPeriods.contains(myItem)) {
                    unlock = true;
                }
            }
        }
        return unlock;
    }

    // 更新播放进度 (带权限检查和锁定检查)
    public static void updatePlayProgress(int itemId, int progress, BookInfo bookInfo, BookMultimedia bm, MediaListController mlc) {
        MediaItem item = bm.itemMap.get(itemId);
        if (item != null) {
            boolean unlock = isUnlocked(bookInfo, bm, item);

            // Items in state 2 or 5 keep their progress and state; only unlocked items in other
            // states change.
            if (unlock && item.state != 2 && item.state != 5) {
                item.progress = progress;
                // Progress below 100 forces state 1; at 100 or more the progress is stored but the
                // state stays as it was.
                if (progress < 100) {
                    if (item.state != 1) {
                        item.state = 1;
                    }
                }
                if (mlc != null) {
                    // The row position comes from searching the controller's own list by id; when
                    // the id is not there, nothing is refreshed.
                    int index = MediaListHelper.indexOf(mlc.getItems(), itemId);
                    if (index >= 0) {
                        mlc.refreshItem(index);
                    }
                }
            }
        }
    }

    // 更新项目状态并刷新适配器
    public static void updateItemState(int itemId, int state, BookInfo bookInfo, SpecialDetailAdapter adapter) {
        MediaItem item = MediaListHelper.findItem(bookInfo.mediaItems, itemId);
        if (item != null) {
            // The state is set with no access or lock check, unlike the progress updates.
            item.state = state;
            if (adapter != null) {
                int holderIndex = MediaListHelper.indexOf(adapter.getItems(), itemId);
                if (holderIndex >= 0) {
                    adapter.notifyItemChanged(holderIndex);
                }
            }
        }
    }

    // 更新媒体状态 (简单版，无可见性检查)
    public static void updatePlaybackState(int itemId, int state, BookMultimedia bm, MediaListController mlc) {
        MediaItem item = MediaListHelper.findItemInBook(bm, itemId);
        if (item != null) {
            item.state = state;
        }
        // The controller row is refreshed even when the item was not found in the book.
        if (mlc != null) {
            int index = MediaListHelper.indexOf(mlc.getItems(), itemId);
            if (index >= 0) {
                mlc.refreshItem(index);
            }
        }
    }

    // 设置时长文本
    public static void setDurationText(TextView tv, int duration) {
        // Integer division drops the milliseconds, so 125900 ms shows as 02:05.
        formatTime(tv, duration / 1000);
    }

    // 显示视频工具栏 Fragment
    public static void showVideoToolbar(FragmentTransaction transaction, Fragment videoToolbarFragment) {
        // The tag must match the one findVideoToolbar looks up, and the fragment can be found
        // there only once this commit has run.
        transaction.add(R.id.frag_container_video_toolbar, videoToolbarFragment, "FRAG_VIDEO_TOOLBAR");
        transaction.commit();
    }

    // 保存观看记录
    public static void saveWatchRecord(BookMultimedia bm, int duration) {
        // VVPApplication.instance.user must be set; the book's sourceId fills two argument places
        // and the current time is in milliseconds.
        BookLauncher.getInstance().recordBookOpenAsync(bm.bookId, VVPApplication.instance.user.id, bm.sourceId, duration, System.currentTimeMillis(), bm.sourceId);
    }

    // 批量将项目状态置为 2, updateAll 为 false 时跳过状态为 0 和 3 的项目
    public static void updateAllItemStates(List<MediaItem> itemList, RecyclerView.Adapter adapter, boolean updateAll) {
        if (itemList != null) {
            for (MediaItem item : itemList) {
                // With updateAll false, items in state 0 or 3 are left alone; for example, states
                // [0, 1, 3] become [0, 2, 3].
                boolean t = updateAll || (item.state != 3 && item.state != 0);
                if (t) {
                    item.state = 2;
                }
            }
        }
        // The whole adapter is redrawn even when itemList is null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 仅更新可访问项目的进度
    public static void updateProgressIfVisible(int itemId, int progress, BookInfo bookInfo, SpecialDetailAdapter adapter) {
        MediaItem itemVideo = MediaListHelper.findItem(bookInfo.mediaItems, itemId);
        // Unlike isUnlocked, this ignores purchasedPeriods and compares against
        // bookInfo.trialCount rather than the multimedia's count.
        if (itemVideo != null && (BookshelfTasks.isBookInfoAvailable(bookInfo) || itemVideo.index <= bookInfo.trialCount)) {
            if (itemVideo.state == 2 || itemVideo.state == 5) {
                return;
            }
            itemVideo.progress = progress;
            if (progress < 100) {
                if (itemVideo.state != 1) {
                    itemVideo.state = 1;
                }
            }
            if (adapter != null) {
                int position = MediaListHelper.indexOf(adapter.getItems(), itemId);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    // 内部: 格式化时间显示: "MM:SS"
    private static void formatTime(TextView tv, int playTime) {
        // Minutes are not capped at 59 or at two digits: 3725 s gives 62:05 and 6000 s gives
        // 100:00.
        int minutes = playTime / 60;
        int seconds = playTime % 60;
        String time = "";
        if (minutes < 10) {
            time += "0";
        }
        time += minutes + ":";
        if (seconds < 10) {
            time += "0";
        }
        time += seconds;
        tv.setText(time);
    }
}
