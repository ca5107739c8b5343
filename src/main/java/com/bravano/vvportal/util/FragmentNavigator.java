/*
 * Static helpers that create a fragment, attach its callbacks and add it to a container view
 * through a FragmentTransaction with custom animations, pushing each add onto the back stack so a
 * back press removes it. Two tag schemes are used. Most detail and list pages get a tag made of a
 * fixed prefix plus the current time in milliseconds, so every call adds a new instance and
 * returns the tag for the caller to keep. Single-instance pages use a fixed or caller-given tag
 * and add nothing when findFragmentByTag already finds one. updateExistingFragments takes kept
 * tags and sets fresh callbacks on the fragments still found under them.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.course.CourseContentFragment;
import com.bravano.vvportal.course.CourseDetailFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CategoryDetailFragment;
import com.bravano.vvportal.fragment.FlagFragment;
import com.bravano.vvportal.fragment.ListenerFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.MoreBookFragment;
import com.bravano.vvportal.fragment.OptionsFragment;
import com.bravano.vvportal.fragment.PlainFragment;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.fragment.SecondaryChannelFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.SeriesMoreBtnFragment;
import com.bravano.vvportal.fragment.SimpleFragment;
import com.bravano.vvportal.fragment.SlideFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.WebUrlDetailFragment;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.statistic.ReadStatistic;

import java.util.ArrayList;

/**
 * Fragment Navigation工具
 * Add/Pop Fragment的统一入口
 **/
public class FragmentNavigator {
    /**
     * @return SecondaryChannelFragment tag
     */

    public static String addSecondaryChannelFragment(FragmentManager fragmentManager, int channelID, int columnID, int categoryID, int layout, RefreshCallback refreshCallback, ReaderCallback readerCallback, PlayerCallback playerCallback, ContentItemCallback contentItemCallback, BookInfoCallback bookInfoCallback, SecondaryChannelFragment.Listener channelListener, BookPairCallback bookPairCallback, boolean needSlideTransaction, int baseChannelLayout) {
        // The same timestamp becomes the tag suffix and is also passed to newInstance, so the
        // fragment and its tag carry one value. For example, now = 12345 gives
        // "FRAG_SECONDARY_CHANNEL12345". Two calls in the same millisecond would produce equal
        // tags.
        long now = System.currentTimeMillis();
        String tag = "FRAG_SECONDARY_CHANNEL" + now;

        // needSlideTransaction picks the right-slide animations; otherwise the fade animations are
        // used. Both set the same pair for the forward and the back direction.
        FragmentTransaction t = needSlideTransaction ? beginSlideRightTransaction(fragmentManager) : beginFadeTransaction(fragmentManager);
        SecondaryChannelFragment f = SecondaryChannelFragment.newInstance(now, channelID, columnID, categoryID, baseChannelLayout);

        f.setCallbacks(refreshCallback, readerCallback, playerCallback, contentItemCallback, channelListener, bookInfoCallback, bookPairCallback);

        // A null back stack name means this entry can only be popped from the top or by a
        // whole-stack pop, not by name. Without this call, a back press would not remove the
        // fragment.
        t.addToBackStack((String) null);
        // The parameter named layout is the container view ID here; baseChannelLayout is the value
        // passed on to the fragment.
        t.add(layout, f, tag);
        // commit() only schedules the transaction, so the fragment is not attached when this
        // method returns. As with any commit(), calling this after the host's state is saved
        // throws IllegalStateException.
        t.commit();
        // The caller keeps this tag to look the fragment up later, for example in
        // updateExistingFragments.
        return tag;
    }

    /**
     * * add BookDetailFragment
     *
     * @return BookDetailFragment tag
     */
    public static String addBookDetailFragment(FragmentManager fragmentManager, int channelID, int columnID, String columnCode, String categoryCode, int resId, ValueCallback valueCallback, ErrorCallback errorCallback, PlayerCallback playerCallback, RefreshCallback refreshCallback) {
        long now = System.currentTimeMillis();
        String tag;
        tag = "FRAG_BOOK_DETAIL" + now;
        FragmentTransaction fragmentTransaction = beginFadeTransaction(fragmentManager);
        BookDetailFragment f = BookDetailFragment.newInstance(channelID, columnID, columnCode, categoryCode, now);
        f.setCallbacks(valueCallback, errorCallback, playerCallback, refreshCallback);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.add(resId, f, tag);
        fragmentTransaction.commit();
        // Records a visit after the commit using the current user's id, so
        // VVPApplication.instance.user must be non-null. This page passes 1 as the last argument,
        // as special and course detail do, while series detail passes 2.
        ReadStatistic.recordVisit(channelID, VVPApplication.instance.user.id, 1);
        return tag;
    }

    public static String addSpecialDetailFragment(FragmentManager fragmentManager, int channelID, int columnID, String columnCode,
                                                 String categoryCode, int resId, boolean hasSel, boolean isLinkedToBlock) {
        long now = System.currentTimeMillis();
        String tag = "FRAG_SPECIAL_DETAIL" + now;
        FragmentTransaction t = beginFadeTransaction(fragmentManager);

        // No callbacks are set on this fragment, and updateExistingFragments has no branch for its
        // type.
        SpecialDetailFragment f = SpecialDetailFragment.newInstance(channelID, columnID, columnCode, categoryCode, now, hasSel, isLinkedToBlock);

        t.addToBackStack((String) null);
        t.add(resId, f, tag);
        t.commit();
        ReadStatistic.recordVisit(channelID, VVPApplication.instance.user.id, 1);
        return tag;
    }

    /**
     * 显示添加某个分类书籍列表
     */
    public static String addCategoryDetailFragment(FragmentManager manager, int container, Category category, RefreshCallback refreshCallback, ReaderCallback readerCallback, ValueCallback valueCallback, Book book) {
        long now = System.currentTimeMillis();
        String tag = "FRAG_CATEGORY_DETAIL" + now;

        // Building the fragment before beginning the transaction makes no difference, because
        // nothing runs until commit().
        CategoryDetailFragment f = CategoryDetailFragment.newInstance(category, now, book);
        FragmentTransaction t = beginFadeTransaction(manager);

        f.setCallbacks(readerCallback, refreshCallback, valueCallback);
        t.addToBackStack((String) null);
        t.add(container, f, tag);
        t.commit();

        return tag;
    }

    public static String addMoreColumnFragment(FragmentManager manager, int container, Book book, boolean isStudyPart) {
        long now = System.currentTimeMillis();
        String tag = "FRAG_MORE_COLUMN" + now;

        FragmentTransaction t = beginFadeTransaction(manager);
        // No callbacks are set here either, and updateExistingFragments skips this type.
        SeriesMoreBtnFragment f = SeriesMoreBtnFragment.newInstance(now, book, isStudyPart);

        t.addToBackStack((String) null);
        t.add(container, f, tag);
        t.commit();

        return tag;
    }

    public static String addIndependentMessageFragment(FragmentManager manager, int container, RefreshCallback refreshCallback) {
        // The tag is fixed, so repeat calls while the fragment exists add nothing and return the
        // same tag. The refreshCallback passed on such a call is not applied;
        // updateExistingFragments has a MessageFragment branch for that.
        String mcTag = "FRAG_INDEPENDENT_MESSAGE";
        MessageFragment f = (MessageFragment) manager.findFragmentByTag(mcTag);

        if (f == null) {
            // The independent message page is created with (true, false); addMessageFragment below
            // creates it with (false, isMutual) under the caller's tag.
            f = MessageFragment.newInstance(true, false);
            f.setRefreshCallback(refreshCallback);

            FragmentTransaction t = beginFadeTransaction(manager);

            t.addToBackStack((String) null);
            t.add(container, f, mcTag);
            t.commit();
        }

        return mcTag;
    }

    public static String addWebUrlDetailFragment(FragmentManager manager, int container, RefreshCallback refreshCallback,
                                                 BookInfoCallback bookInfoCallback, Book book, SeriesInfo seriesInfo, boolean isNavInfo) {
        // With a fixed tag, an existing instance keeps the book and seriesInfo it was created
        // with. The new arguments are ignored until it is removed.
        String mcTag = "FRAG_WEB_URL_DETAIL";
        WebUrlDetailFragment f = (WebUrlDetailFragment) manager.findFragmentByTag(mcTag);

        if (f == null) {
            f = WebUrlDetailFragment.newInstance(book, seriesInfo, isNavInfo);
            f.setCallbacks(refreshCallback, bookInfoCallback);

            FragmentTransaction t = beginFadeTransaction(manager);

            t.addToBackStack((String) null);
            t.add(container, f, mcTag);
            t.commit();
        }

        return mcTag;
    }

    public static String addMoreBookFragment(FragmentManager fragmentManager, int channelId, String labelId, int channelType, String name, int layout, String columnCode, int scrollRecordPosition, ErrorCallback errorCallback, ValueCallback valueCallback, RefreshCallback refreshCallback, Book book) {
        // The timestamp is passed to the fragment and used in the tag, as in the other
        // timestamp-tagged adders.
        long now = System.currentTimeMillis();
        String tag = "FRAG_MORE_BOOK" + now;
        FragmentTransaction fragmentTransaction = beginFadeTransaction(fragmentManager);
        MoreBookFragment f = MoreBookFragment.newInstance(channelId, labelId, channelType, name, layout, columnCode, now, book);
        f.setCallbacks(valueCallback, errorCallback, refreshCallback);
        fragmentTransaction.addToBackStack((String) null);
        // The argument named scrollRecordPosition is what serves as the container view ID. The
        // argument named layout is only passed to newInstance.
        fragmentTransaction.add(scrollRecordPosition, f, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Unlike the book and course detail adders, the fragment gets no timestamp of its own beyond
     * the one in its tag. Its setCallbacks takes the error callback first.
     */
    public static String addSeriesDetailFragment(FragmentManager fragmentManager, int channelId, String columnCode, int layout, String categoryCode, String moreBtnName, int scrollRecordPosition, ErrorCallback errorCallback, ValueCallback valueCallback, RefreshCallback refreshCallback) {
        long now = System.currentTimeMillis();
        String tag = "FRAG_SERIES_DETAIL" + now;
        FragmentTransaction fragmentTransaction = beginFadeTransaction(fragmentManager);
        SeriesDetailFragment f = SeriesDetailFragment.newInstance(channelId, columnCode, layout, categoryCode, moreBtnName, now);
        f.setCallbacks(errorCallback, valueCallback, refreshCallback);
        fragmentTransaction.addToBackStack((String) null);
        // As in addMoreBookFragment, scrollRecordPosition is the container ID and layout goes to
        // the fragment.
        fragmentTransaction.add(scrollRecordPosition, f, tag);
        fragmentTransaction.commit();
        // Passes 2 as the last argument of the visit record, where the other detail adders pass 1.
        // The user must be non-null.
        ReadStatistic.recordVisit(channelId, VVPApplication.instance.user.id, 2);
        return tag;
    }

    public static String addCourseContentFragment(FragmentManager manager, BookInfo bookInfo, int container) {
        // The timestamp is used only in the tag and is not given to the fragment. No callbacks are
        // set, so this page is not covered by updateExistingFragments.
        String tag = "FRAG_COURSE_CONTENT" + System.currentTimeMillis();
        FragmentTransaction t = FragmentNavigator.beginFadeTransaction(manager);
        CourseContentFragment f = CourseContentFragment.newInstance(bookInfo);
        t.addToBackStack((String) null);
        t.add(container, f, tag);
        t.commit();
        return tag;
    }

    public static String addSearchFragment(FragmentManager fragmentManager, String searchWord,
                                           int layout, ErrorCallback errorCallback,
                                           int groupId) {
        long now = System.currentTimeMillis();
        String tag = "FRAG_SEARCH" + now;

        // The fragment receives its own tag along with the timestamp used to build it.
        SearchFragment f = SearchFragment.newInstance(searchWord, now, tag, groupId);
        FragmentTransaction t = beginFadeTransaction(fragmentManager);
        f.setErrorCallback(errorCallback);
        t.addToBackStack((String) null);
        t.add(layout, f, tag);
        t.commit();

        return tag;
    }

    /**
     * Pops only when a fragment tagged "FRAG_RECHARGE" is found. popBackStack() removes whatever
     * entry is on top, so this closes the recharge page only when it was the last one added. The
     * pop is asynchronous.
     */
    public static void popRechargeFragment(FragmentManager manager) {
        RechargeFragment rf = (RechargeFragment) manager.findFragmentByTag("FRAG_RECHARGE");
        if (rf != null) {
            manager.popBackStack();
        }
    }

    /**
     * 添加RechargeFragment, 带淡入退出动画
     *
     * @param manager   FragmentManager
     * @param container 容器ID
     */
    public static void addRechargeFragment(FragmentManager manager, int container) {
        // The transaction is begun before the lookup. When the fragment already exists, the
        // transaction is never committed and has no effect.
        FragmentTransaction t = beginFadeTransaction(manager);
        RechargeFragment rf = (RechargeFragment) manager.findFragmentByTag("FRAG_RECHARGE");
        if (rf == null) {
            rf = RechargeFragment.newInstance();
            t.addToBackStack((String) null);
            t.add(container, rf, "FRAG_RECHARGE");
            t.commit();
        }
    }

    /**
     * Shared body of the tag-guarded adders below: a fade transaction, a nameless back stack
     * entry, then add and commit. Callers check the tag first, so this never adds a second
     * fragment under a tag it already holds.
     */
    private static void addFragment(FragmentManager manager, Fragment f, String tag, int container) {
        FragmentTransaction t = beginFadeTransaction(manager);
        t.addToBackStack((String) null);
        t.add(container, f, tag);
        t.commit();
    }

    public static void addBabyInfoChangeFragment(FragmentManager manager, String tag, int container) {
        // The cast assumes that any fragment under this caller-chosen tag is of this type. A
        // fragment of another type under the same tag would make the cast throw
        // ClassCastException. The same holds for every tag-guarded adder.
        BabyInfoChangeFragment f = (BabyInfoChangeFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = BabyInfoChangeFragment.newInstance();
            addFragment(manager, f, tag, container);
        }
    }

    public static void addListenerFragment(FragmentManager manager, String tag, ListenerFragment.Listener listener, RefreshCallback refreshCallback, int container) {
        ListenerFragment f = (ListenerFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = ListenerFragment.newInstance();
            // The listeners are set before the add is committed, so they are in place before the
            // fragment is attached.
            f.setListener(listener);
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void addOptionsFragment(FragmentManager manager, String tag, OptionsFragment.OptionsListener optionsListener, RefreshCallback refreshCallback, int container) {
        OptionsFragment f = (OptionsFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = OptionsFragment.newInstance();
            f.setOptionsListener(optionsListener);
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void addSimpleFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        SimpleFragment f = (SimpleFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = SimpleFragment.newInstance();
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void addFlagFragment(FragmentManager manager, String tag, boolean hasFlag, RefreshCallback refreshCallback, int container) {
        // hasFlag only affects a newly created fragment; an existing one is left as it is.
        FlagFragment f = (FlagFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = FlagFragment.newInstance(hasFlag);
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    /**
     * 一次性更新多个已经存在的Frag的回调
     */
    public static void updateExistingFragments(FragmentManager manager, ArrayList<String> existTags, ValueCallback valueCallback, PlayerCallback playerCallback, ErrorCallback errorCallback, RefreshCallback refreshCallback, ReaderCallback readerCallback, ContentItemCallback contentItemCallback, BookInfoCallback bookInfoCallback, SecondaryChannelFragment.Listener channelListener, BookPairCallback bookPairCallback) {
        // existTags must be non-null. Null or empty entries are skipped, and so are tags whose
        // fragment is no longer in this manager, for example after it was popped.
        int count = existTags.size();
        for (int i = 0; i < count; i++) {
            String tag = existTags.get(i);
            if (!TextUtils.isEmpty(tag)) {
                Fragment f = manager.findFragmentByTag(tag);
                if (f != null) {
                    // The first matching instanceof branch wins, and a fragment whose type is not
                    // listed keeps its old callbacks. A new fragment type with callbacks needs its
                    // own branch, placed before any listed supertype. The detail pages (book and
                    // course) get their callbacks through the BaseDetailFragment setter.
                    if (f instanceof MoreBookFragment) {
                        ((MoreBookFragment) f).setCallbacks(valueCallback, errorCallback, refreshCallback);
                    } else if (f instanceof SeriesDetailFragment) {
                        ((SeriesDetailFragment) f).setCallbacks(errorCallback, valueCallback, refreshCallback);
                    } else if (f instanceof BookDetailFragment || f instanceof CourseDetailFragment) {
                        ((BaseDetailFragment) f).setCallbacks(valueCallback, errorCallback, playerCallback, refreshCallback);
                    } else if (f instanceof SearchFragment) {
                        ((SearchFragment) f).setErrorCallback(errorCallback);
                    } else if (f instanceof MessageFragment) {
                        ((MessageFragment) f).setRefreshCallback(refreshCallback);
                    } else if (f instanceof CategoryDetailFragment) {
                        ((CategoryDetailFragment) f).setCallbacks(readerCallback, refreshCallback, valueCallback);
                    } else if (f instanceof SecondaryChannelFragment) {
                        ((SecondaryChannelFragment) f).setCallbacks(refreshCallback, readerCallback, playerCallback, contentItemCallback, channelListener, bookInfoCallback, bookPairCallback);
                    } else if (f instanceof ActivateFragment) {
                        ((ActivateFragment) f).setRefreshCallback(refreshCallback);
                    } else if (f instanceof WebUrlDetailFragment) {
                        ((WebUrlDetailFragment) f).setCallbacks(refreshCallback, bookInfoCallback);
                    }
                }
            }
        }
    }

    /**
     * Looks at f's child fragment manager, not at any manager passed to the adders. It returns
     * true when nothing is on that child back stack.
     */
    public static boolean isBackStackEmpty(Fragment f) {
        return f.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * 淡出的动画
     */
    public static FragmentTransaction beginFadeTransaction(FragmentManager fm) {
        FragmentTransaction t = fm.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit. Using the fade pair twice
        // makes adding and popping look the same.
        t.setCustomAnimations(R.animator.alpha_in, R.animator.alpha_out, R.animator.alpha_in, R.animator.alpha_out);
        return t;
    }

    public static String addCourseDetailFragment(FragmentManager fragmentManager, int channelID, int columnID, String columnCode, String categoryCode, int resId, ValueCallback valueCallback, ErrorCallback errorCallback, PlayerCallback playerCallback, RefreshCallback refreshCallback) {
        long now = System.currentTimeMillis();
        String tag;
        tag = "FRAG_COURSE_DETAIL" + now;
        FragmentTransaction fragmentTransaction = beginFadeTransaction(fragmentManager);
        // Built and wired the same way as addBookDetailFragment, including the visit record with
        // 1. The updater sets both types through the BaseDetailFragment setter.
        CourseDetailFragment f = CourseDetailFragment.newInstance(channelID, columnID, columnCode, categoryCode, now);
        f.setCallbacks(valueCallback, errorCallback, playerCallback, refreshCallback);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.add(resId, f, tag);
        fragmentTransaction.commit();
        ReadStatistic.recordVisit(channelID, VVPApplication.instance.user.id, 1);
        return tag;
    }

    /**
     * 添加独立的激活fragment
     */
    public static String addIndependentActivateFragment(FragmentManager manager, int container, RefreshCallback refreshCallback) {
        String mcTag = "FRAG_INDEPENDENT_ACTIVATE";
        ActivateFragment f = (ActivateFragment) manager.findFragmentByTag(mcTag);

        if (f == null) {
            // true marks the independent variant under the fixed tag; addActivateFragment creates
            // it with false under a caller tag.
            f = ActivateFragment.newInstance(true);
            f.setRefreshCallback(refreshCallback);

            FragmentTransaction t = beginFadeTransaction(manager);

            // Like the other fixed-tag adders, a second call while the fragment exists neither
            // re-adds it nor replaces its callback.
            t.addToBackStack((String) null);
            t.add(container, f, mcTag);
            t.commit();
        }

        return mcTag;
    }

    public static void addPlainFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        PlainFragment f = (PlainFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = PlainFragment.newInstance();
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void addMessageFragment(FragmentManager manager, String tag, boolean isMutual, RefreshCallback refreshCallback, int container) {
        MessageFragment f = (MessageFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            // false is passed where addIndependentMessageFragment passes true, and isMutual is
            // passed through.
            f = MessageFragment.newInstance(false, isMutual);
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    /**
     * 添加二级页过渡用左右滑动动画
     */
    public static FragmentTransaction beginSlideRightTransaction(FragmentManager fm) {
        FragmentTransaction t = fm.beginTransaction();
        // The right-slide pair is used for both directions; only addSecondaryChannelFragment uses
        // it in this file.
        t.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_right_out);
        return t;
    }

    public static void addSlideFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        SlideFragment f = (SlideFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = SlideFragment.newInstance();
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    /**
     * 添加滑出动画
     */
    public static FragmentTransaction beginSlideBottomTransaction(FragmentManager fm) {
        // Bottom-slide animations for the same four slots. Nothing in this file calls this method.
        FragmentTransaction t = fm.beginTransaction();
        t.setCustomAnimations(R.animator.slide_bot_in, R.animator.slide_bot_out, R.animator.slide_bot_in, R.animator.slide_bot_out);
        return t;
    }

    public static void addActivateFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        ActivateFragment f = (ActivateFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = ActivateFragment.newInstance(false);
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void clearBackStack(FragmentManager mFragmentManager) {
        // The count is read once because each popBackStack() only enqueues a pop. For example, 3
        // entries queue three top pops, which together empty the stack once they run.
        int entryCount = mFragmentManager.getBackStackEntryCount();
        if (entryCount != 0) {
            for (int i = 0; i < entryCount; i++) {
                mFragmentManager.popBackStack();
            }
        }
    }

    public static void addFavoriteFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        // Same guard-then-add flow as the other caller-tagged adders.
        FavoriteFragment f = (FavoriteFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = FavoriteFragment.newInstance();
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }

    public static void addPromoFragment(FragmentManager manager, String tag, RefreshCallback refreshCallback, int container) {
        // The refresh callback is set only on a newly created PromoFragment. An existing one keeps
        // its callback, and updateExistingFragments has no branch for this type.
        PromoFragment f = (PromoFragment) manager.findFragmentByTag(tag);
        if (f == null) {
            f = PromoFragment.newInstance();
            f.setRefreshCallback(refreshCallback);
            addFragment(manager, f, tag, container);
        }
    }
}
