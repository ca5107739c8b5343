package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bean.CategoryItem;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.model.Book;

/**
 * A category shown as a list: its name, then one line per sub-category. A tap on either opens the
 * books of that category through the callback, whose arguments are those of
 * FragmentNavigator.addMoreBookFragment: channel id, category id (as the label), the row's
 * channel type, the name, the row's layout, the row's identifier (column code) and the row.
 */
public class CategoryListHolder extends RecyclerView.ViewHolder implements CategoryChildHolder.CategoryChildListener {

    private final TextView tvName;
    private final ViewGroup llChildren;
    private final LayoutInflater inflater;
    private final PlayerCallback callback;

    private Category category;
    private Book book;

    public CategoryListHolder(View itemView, LayoutInflater inflater, PlayerCallback callback) {
        super(itemView);
        this.inflater = inflater;
        this.callback = callback;
        tvName = itemView.findViewById(R.id.tv_category_list_name);
        llChildren = itemView.findViewById(R.id.ll_category_children);
        tvName.setOnClickListener(v -> {
            if (category != null) {
                openCategory(category.id, category.name);
            }
        });
    }

    public void bind(Category category, Book book) {
        this.category = category;
        this.book = book;
        tvName.setText(category.name);
        llChildren.removeAllViews();
        if (category.children == null) return;
        for (int i = 0; i < category.children.size(); i++) {
            View childView = inflater.inflate(R.layout.holder_category_child, llChildren, false);
            new CategoryChildHolder(childView, this).bindModel(i, category.children.get(i));
            llChildren.addView(childView);
        }
    }

    @Override
    public void onChildClick(int position, CategoryItem child) {
        openCategory(child.categoryId, child.name);
    }

    private void openCategory(int categoryId, String name) {
        if (callback == null || book == null) return;
        callback.onPlayerSetup(category.channelId, String.valueOf(categoryId), book.bookType, name,
                book.layoutType, book.identifier, book);
    }
}
