// Stand-in for DachshundTabLayout (not served by any registry): only the members this app calls.
package com.kekstudio.dachshundtablayout.indicators;

public interface AnimatedIndicatorInterface {
}
