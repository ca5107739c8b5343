package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;

/**
 * A book's detail: its name, author, the labels of the server's detail (subtitle, pages or words,
 * file size, code, member price, the bought period's end), tags and intro. A tapped tag goes to
 * the ValueCallback with the book's id.
 */
public class BookDetailFragment extends BaseDetailFragment {

    /**
     * channelID is the book, columnID its company; columnCode and categoryCode are the book's and
     * its company's identifiers, which the detail request sends.
     */
    public static BookDetailFragment newInstance(int channelID, int columnID, String columnCode, String categoryCode, long now) {
        BookDetailFragment f = new BookDetailFragment();
        f.setArguments(detailArgs(channelID, columnID, columnCode, categoryCode, now));
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_detail, container, false);
    }

    @Override
    protected void showBook(BookInfo book, BookDetail detail) {
        View view = requireView();
        setTitle(book.name);
        ((TextView) view.findViewById(R.id.tv_detail_name)).setText(book.name);
        ((TextView) view.findViewById(R.id.tv_detail_author)).setText(book.author);
        ((TextView) view.findViewById(R.id.tv_detail_intro)).setText(book.intro);
        if (detail != null) {
            BookLayoutUtil.updateAllLabels(view.findViewById(R.id.tv_detail_promo), view.findViewById(R.id.tv_detail_subtitle),
                    view.findViewById(R.id.tv_detail_size), view.findViewById(R.id.tv_detail_code),
                    view.findViewById(R.id.tv_detail_vip_price), view.findViewById(R.id.tv_detail_expiry), detail, getResources());
            BookDetailLoader.bindBookMarks(detail, requireContext(), view.findViewById(R.id.group_detail_marks),
                    view.findViewById(R.id.v_detail_mark_decoration), view.findViewById(R.id.v_detail_mark_divider),
                    this::onMarkClick);
        }
    }

    private void onMarkClick(View mark) {
        if (valueCallback != null) {
            valueCallback.onValueChanged(((TextView) mark).getText().toString(), itemId);
        }
    }
}
