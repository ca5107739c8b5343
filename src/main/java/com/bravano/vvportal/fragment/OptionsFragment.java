package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.util.FragmentNavigator;

/**
 * The personal centre, which FragmentNavigator opens under a caller's tag: its options open the
 * member's messages (MessageFragment), purchases (SimpleFragment), services (PlainFragment), info
 * (SlideFragment) and baby (BabyInfoChangeFragment) over it, in its container. It closes with back,
 * and closing it (popped, not recreated) calls the RefreshCallback.
 */
public class OptionsFragment extends BaseFragment2 {

    /** What the page tells its host: nothing so far, since the page opens its options itself. */
    public interface OptionsListener {
    }

    private OptionsListener optionsListener;

    private RefreshCallback refreshCallback;

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_list, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_personal);
        LinearLayout list = view.findViewById(R.id.ll_page_items);
        addOption(inflater, list, R.string.page_messages,
                () -> FragmentNavigator.addIndependentMessageFragment(getParentFragmentManager(), getId(), null));
        addOption(inflater, list, R.string.page_purchases,
                () -> FragmentNavigator.addSimpleFragment(getParentFragmentManager(), "FRAG_PURCHASES", null, getId()));
        addOption(inflater, list, R.string.page_services,
                () -> FragmentNavigator.addPlainFragment(getParentFragmentManager(), "FRAG_SERVICES", null, getId()));
        addOption(inflater, list, R.string.page_user_info,
                () -> FragmentNavigator.addSlideFragment(getParentFragmentManager(), "FRAG_USER_INFO", null, getId()));
        addOption(inflater, list, R.string.page_baby_info,
                () -> FragmentNavigator.addBabyInfoChangeFragment(getParentFragmentManager(), "FRAG_BABY_INFO", getId()));
        return view;
    }

    private static void addOption(LayoutInflater inflater, LinearLayout list, int textId, Runnable open) {
        TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, list, false);
        tv.setText(textId);
        tv.setOnClickListener(v -> open.run());
        list.addView(tv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }
}
