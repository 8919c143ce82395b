// Stand-in for MPAndroidChart 2.1's ViewPortHandler (a renderer, not served by any registry): only passed to formatters here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
