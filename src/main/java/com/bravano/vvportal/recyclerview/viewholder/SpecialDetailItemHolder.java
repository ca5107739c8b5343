package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * A lesson of a special: its name, its length, and how much of it was watched or listened to
 * (MediaPlaybackHelper keeps the item's state and progress and refreshes the row).
 */
public class SpecialDetailItemHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final TextView tvDuration;
    private final TextView tvProgress;

    public SpecialDetailItemHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_special_item_name);
        tvDuration = itemView.findViewById(R.id.tv_special_item_duration);
        tvProgress = itemView.findViewById(R.id.tv_special_item_progress);
    }

    public void bind(BookInfo book, MediaItem item) {
        tvName.setText(item.name);
        MediaPlaybackHelper.setDurationText(tvDuration, item.playTime);
        if (item.progress > 0) {
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(itemView.getResources().getString(R.string.special_item_progress, item.progress));
        } else {
            tvProgress.setVisibility(View.GONE);
        }
    }
}
