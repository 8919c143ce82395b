/*
 * Opens the launcher GuideActivity once the servers are up, lays its window out at a fixed
 * 480x800, draws it to a PNG and checks its guide pager and visible texts.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.ui.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start: the launcher screen, drawn to target/screen.png, its texts printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsGuidePagesAndButtons() throws Exception {
        Env.servers();
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact measure specs make the drawing fill the 480x800 bitmap whatever the emulated
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if target is missing.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.guide_activity_viewpager);
        // Three guide pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Only visible texts were collected: the one-tap help, log in and register buttons.
        assertTrue(texts.contains("一键求助"));
        assertTrue(texts.contains("登录"));
        assertTrue(texts.contains("注册"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // Any non-VISIBLE view ends the walk there, so INVISIBLE and GONE subtrees add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
