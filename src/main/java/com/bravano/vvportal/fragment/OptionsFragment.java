package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.util.FragmentNavigator;

/**
 * The personal centre, which FragmentNavigator opens under a caller's tag: its options open the
 * member's messages (MessageFragment), purchases (SimpleFragment), services (PlainFragment), info
 * (SlideFragment) and baby (BabyInfoChangeFragment) over it, in its container. It closes with back,
 * and closing it (popped, not recreated) calls the RefreshCallback.
 */
public class OptionsFragment extends PageFragment {

    /** What the page tells its host: nothing so far, since the page opens its options itself. */
    public interface OptionsListener {
    }

    private OptionsListener optionsListener;

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_text_list, R.string.page_personal);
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
}
