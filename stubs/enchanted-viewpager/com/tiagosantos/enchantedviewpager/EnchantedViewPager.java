// Stand-in for EnchantedViewPager (com.tiagosantos.enchantedviewpager): a ViewPager whose page transformer
// fades the off-centre pages (until removeAlpha) and, after useScale, shrinks them.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    private boolean scale = false;
    private boolean alpha = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                float s = scale ? 1f - (1f - MIN_SCALE) * offset : 1f;
                page.setScaleX(s);
                page.setScaleY(s);
                page.setAlpha(alpha ? 1f - (1f - MIN_ALPHA) * offset : 1f);
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void removeAlpha() {
        alpha = false;
    }
}
