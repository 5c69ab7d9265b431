// Stand-in for DachshundTabLayout (not served by any registry): only the members this app calls.
package com.kekstudio.dachshundtablayout.indicators;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;

/**
 * Draws nothing, unlike DachshundTabLayout's indicator, which paints the animated tab underline.
 */
public class DachshundIndicator implements AnimatedIndicatorInterface {
    private final DachshundTabLayout tabLayout;

    public DachshundIndicator(DachshundTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }
}
