// Stand-in for MPAndroidChart 2.1's Highlight (a renderer, not served by any registry): the app only passes null, clearing highlights.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
