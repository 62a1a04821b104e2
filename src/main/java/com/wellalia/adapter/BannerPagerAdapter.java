/*
 * Supplies ViewPager pages built from a raw list of BannerItem entries. Each page shows the
 * banner's title and a Picasso-loaded image. A tap starts SongByCatActivity with type "slider"
 * plus the banner's id and title.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wellalia.item.BannerItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;

import java.util.ArrayList;

/**
 * Pages of the home slider: each BannerItem's image with its title; a tap opens the slider's songs.
 */
public class BannerPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList banners;

    public BannerPagerAdapter(Context context, ArrayList banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching. The explicit addView below is what puts it into
        // the pager.
        View page = LayoutInflater.from(context).inflate(R.layout.layout_banner_pager, container, false);
        // Every element must be a BannerItem, or this cast throws ClassCastException.
        BannerItem banner = (BannerItem) banners.get(position);
        ((TextView) page.findViewById(R.id.tv_banner_title)).setText(banner.getTitle());
        Picasso.get().load(banner.getImage()).placeholder(R.drawable.placeholder_song).into((RoundedImageView) page.findViewById(R.id.iv_banner));
        page.setOnClickListener(v -> {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", "slider");
            intent.putExtra("id", banner.getId());
            intent.putExtra("name", banner.getTitle());
            context.startActivity(intent);
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so removing it undoes that addView.
        container.removeView((View) object);
    }
}
