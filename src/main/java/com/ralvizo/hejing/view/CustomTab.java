/*
 * Builds a tab bar of four tabs in the constructor, taking each tab's title and icon from the same
 * index of three parallel public arrays. Tab 0 starts with its selected icon and the others with
 * their normal icons. The arrays are public static, so code outside can read them by tab index.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.ralvizo.hejing.R;

public class CustomTab extends TabLayout {

    /**
     * initTabs indexes all three arrays up to this count, so it must not exceed any array's
     * length.
     */
    private static final int TAB_COUNT = 4;
    public static final int[] normalIcons = new int[]{
            R.mipmap.bottom_ico_measure,
            R.mipmap.bottom_ico_map,
            R.mipmap.bottom_ico_history,
            R.mipmap.bottom_btn_me
    };

    public static final int[] selectedIcons = new int[]{
            R.mipmap.bottom_ico_measure_pre,
            R.mipmap.bottom_ico_map_pre,
            R.mipmap.bottom_ico_history_pre,
            R.mipmap.bottom_ico_me_pre,
    };

    public static final String[] tabTitles = new String[]{
            "测量",
            "地图",
            "历史",
            "个人",
    };

    public CustomTab(Context context) {
        super(context);
        initTabs();
    }

    public CustomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public CustomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }

    /**
     * Only forwards to TabLayout's own method.
     */
    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        super.addOnTabSelectedListener(listener);
    }

    private void initTabs() {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i == 0)
                addTab(newTab().setText(tabTitles[i]).setIcon(selectedIcons[i]));
            else
                addTab(newTab().setText(tabTitles[i]).setIcon(normalIcons[i]));
        }
    }
}
