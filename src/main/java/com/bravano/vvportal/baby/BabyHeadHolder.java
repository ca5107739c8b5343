package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.image.ImageLoader2;

/**
 * The baby header of a baby-mode channel page (its first row while the member's baby is known):
 * the member's head picture, with the baby's picture by sex and stage when there is none, and
 * the baby's nickname.
 */
public class BabyHeadHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView ivHead;
    private final TextView tvName;

    public BabyHeadHolder(View itemView) {
        super(itemView);
        ivHead = itemView.findViewById(R.id.iv_baby_head);
        tvName = itemView.findViewById(R.id.tv_baby_name);
    }

    public void bind() {
        Baby baby = VVPApplication.instance.babyInfo;
        BookLayoutUtil.setDefaultAvatar(ivHead);
        ImageLoader2.loadImage(ivHead, VVPApplication.instance.user.logoUrl);
        tvName.setText(baby.nickname);
    }
}
