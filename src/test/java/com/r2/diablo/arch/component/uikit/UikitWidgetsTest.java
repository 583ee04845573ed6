/*
 * Drives the toolkit's widgets inside a Robolectric activity and checks what each one measures,
 * draws or fires. Drawing tests pass a RecordingCanvas, which turns each overridden draw call into
 * a string so the expected list can be compared exactly. Sizing tests go through layout, which
 * gives a view exact measure specs and places it at the origin. Timed behaviour such as auto
 * paging, long press and deferred saving is driven by idling the paused main looper for a set span
 * rather than by sleeping.
 */
package com.r2.diablo.arch.component.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.r2.diablo.arch.component.uikit.container.ForceLongClickFrameLayout;
import com.r2.diablo.arch.component.uikit.container.HollowMaskFrameLayout;
import com.r2.diablo.arch.component.uikit.container.SizeLimitFrameLayout;
import com.r2.diablo.arch.component.uikit.container.SquareFrameLayout;
import com.r2.diablo.arch.component.uikit.container.TextAutoFitLinearLayout;
import com.r2.diablo.arch.component.uikit.container.WidthHeightRadioFrameLayout;
import com.r2.diablo.arch.component.uikit.emotion.CenteredImageSpan;
import com.r2.diablo.arch.component.uikit.emotion.Emotion;
import com.r2.diablo.arch.component.uikit.emotion.EmotionEditText;
import com.r2.diablo.arch.component.uikit.emotion.EmotionManager;
import com.r2.diablo.arch.component.uikit.emotion.EmotionTextView;
import com.r2.diablo.arch.component.uikit.emotion.EmotionUsage;
import com.r2.diablo.arch.component.uikit.image.MaskImageView;
import com.r2.diablo.arch.component.uikit.loopviewpager.IViewHolder;
import com.r2.diablo.arch.component.uikit.loopviewpager.NGLoopPagerAdapter;
import com.r2.diablo.arch.component.uikit.loopviewpager.NGLoopViewPager;
import com.r2.diablo.arch.component.uikit.loopviewpager.NGLoopViewPagerViewHolder;
import com.r2.diablo.arch.component.uikit.tab.SlidingTabStrip;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UikitWidgetsTest {

    /** Records the shapes drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each entry is a short string whose form differs per call, so expectations must use the
         * same form: a round rect keeps only its left, right and colour, and the RectF overload of
         * drawRect logs the rect's own text.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            calls.add("roundRect " + rect.left + "," + rect.right + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            calls.add("rect " + left + "," + top + "," + right + "," + bottom + " " + Integer.toHexString(paint.getColor()));
        }

        /**
         * Logged under its own word because the hollow mask's cut-out comes through this overload,
         * while the image mask's fill comes through the float drawRect above.
         */
        @Override
        public void drawRect(RectF rect, Paint paint) {
            calls.add("hole " + rect);
        }

        @Override
        public void drawColor(int color) {
            calls.add("color " + Integer.toHexString(color));
        }
    }

    /**
     * Minimal holder for the loop pager: one TextView per page, with the tag kept in a plain
     * field.
     */
    static class Page implements IViewHolder {
        final TextView view;
        Object tag;

        Page(Context context) {
            view = new TextView(context);
        }

        public Object getTag() { return tag; }

        public View getView() { return view; }

        public void setTag(Object tag) { this.tag = tag; }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Does a parent's measure and layout pass by hand, so widgets that are never attached still
     * get a size.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void loopPagerWrapsAroundAndSwitchesByItself() {
        NGLoopViewPager pager = new NGLoopViewPager(activity);
        activity.setContentView(pager, new FrameLayout.LayoutParams(300, 200));
        List<String> selected = new ArrayList<>();
        // The listener gets the inner pager position and the real data index. In this test the
        // inner position runs one above the real one, so real 0 after the wrap arrives as 1>0.
        pager.setOnLoopPageChangeListener((inner, real) -> selected.add(inner + ">" + real));
        pager.setAdapter(new NGLoopPagerAdapter<Page, String>(() -> new NGLoopViewPagerViewHolder<Page, String>() {
            public Page createViewHolder(Context context, ViewGroup parent) { return new Page(context); }

            public void onDestroyView() { }

            public void updateUI(Context context, Page page, String data) { page.view.setText(data); }
        }, new ArrayList<>(Arrays.asList("a", "b", "c"))));
        layout(pager, 300, 200);
        // getCount gives the three data items.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        pager.setAutoSwitchPeriod(1000);
        pager.setAutoSwitch(true);
        List<Integer> items = new ArrayList<>();
        // Each 1000 ms idle lets one switch period pass: 0 goes to 1, then 2, then wraps to 0
        // rather than stopping at the end, and on to 1.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            items.add(pager.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 0, 1), items);
        // Only membership is checked, so extra or repeated callbacks do not fail the test.
        assertTrue(selected.toString(), selected.containsAll(Arrays.asList("2>1", "3>2", "1>0")));

        // Three more periods pass with switching off, and the page stays at 1.
        pager.setAutoSwitch(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tabStripDrawsTheIndicatorUnderTheSelectedTab() {
        SlidingTabStrip strip = new SlidingTabStrip(activity);
        for (int i = 0; i < 3; i++) {
            strip.addView(new View(activity), new ViewGroup.LayoutParams(100, 40));
        }
        // Three 100 px tabs across 300 px, so tab 1 spans 100 to 200.
        layout(strip, 300, 40);
        strip.setSelectedIndicatorColors(0xffff0000);
        // Offset 0 puts the indicator exactly under tab 1, with left 100 and right 200, in the set
        // colour.
        strip.onViewPagerPageChanged(1, 0f);
        RecordingCanvas canvas = new RecordingCanvas();
        strip.onDraw(canvas);
        assertEquals("roundRect 100.0,200.0 ffff0000", canvas.calls.get(0));

        // Offset 0.5 moves the indicator halfway toward tab 2, shifting both edges by 50 to 150
        // and 250.
        strip.onViewPagerPageChanged(1, 0.5f);
        canvas = new RecordingCanvas();
        strip.onDraw(canvas);
        assertEquals("roundRect 150.0,250.0 ffff0000", canvas.calls.get(0));
    }

    @Test
    public void sizeSquareAndRatioLayoutsMeasureAsNamed() {
        SizeLimitFrameLayout limited = new SizeLimitFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxWidth, "120px").addAttribute(R.attr.maxHeight, "80px").build());
        // Exact 300 by 50 is offered against maxima of 120 and 80: the width is clamped to 120,
        // and the height of 50 is under its limit and kept.
        layout(limited, 300, 50);
        assertEquals(120, limited.getMeasuredWidth());
        assertEquals(50, limited.getMeasuredHeight());

        SquareFrameLayout square = new SquareFrameLayout(activity);
        // The square takes its height from its width, so 90 wins over the 300 offered.
        layout(square, 90, 300);
        assertEquals(90, square.getMeasuredHeight());

        WidthHeightRadioFrameLayout ratio = new WidthHeightRadioFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.heightRatio, "0.5").build());
        // A heightRatio of 0.5 on a width of 200 gives a height of 100, and the 999 offered height
        // is ignored.
        layout(ratio, 200, 999);
        assertEquals(100, ratio.getMeasuredHeight());
        // Once a width ratio is set, the width follows the height: 60 times 2 is 120, and the 999
        // offered width is ignored.
        ratio.setWidthRatio(2f);
        layout(ratio, 999, 60);
        assertEquals(120, ratio.getMeasuredWidth());
    }

    @Test
    public void textAutoFitLayoutGivesTheTextWhatItsOtherViewsLeave() {
        TextAutoFitLinearLayout row = new TextAutoFitLinearLayout(activity);
        row.setPadding(16, 0, 16, 0);
        TextView text = new TextView(activity);
        text.setSingleLine();
        // 2000 W characters make the text want far more width than the row has, so its measured
        // width shows the cap.
        text.setText(new String(new char[2000]).replace('\0', 'W'));
        row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40));
        row.addView(new View(activity), new LinearLayout.LayoutParams(100, 40));
        row.addView(new View(activity), new LinearLayout.LayoutParams(50, 40));
        // Called by hand because the row is built in code, and only inflation would otherwise call
        // it; it runs before the first layout.
        row.onFinishInflate();
        layout(row, 360, 40);
        // 360 less 32 of padding less 150 of siblings leaves 178 for the text.
        assertEquals(360 - 32 - 150, text.getMeasuredWidth());

        // Dropping the 50 px view gives its width back to the text: 360 - 32 - 100 = 228.
        row.removeViewAt(2);
        layout(row, 360, 40);
        assertEquals(360 - 32 - 100, text.getMeasuredWidth());
    }

    @Test
    public void emotionTextShowsTheTableImagesAndUsageKeepsTheRecentOnes() {
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), new DiablobaseOptions.Builder()
                .setAppKey("APP_KEY_PLACEHOLDER").setApplicationPackageName("com.example.game").build());
        LinkedHashMap<String, Emotion> table = new LinkedHashMap<>();
        table.put("[smile]", new Emotion("smile", android.R.drawable.star_on));
        table.put("[cry]", new Emotion("cry", android.R.drawable.star_off));
        // The manager is a process-wide object; the table maps bracketed codes to drawables, and
        // the views below take their images from it.
        EmotionManager.INSTANCE.init(table);

        EmotionTextView text = new EmotionTextView(activity);
        // Spans start at 3 for [smile], at 15 for [cry] and at 20 for the second [smile], which
        // follows [cry] with no gap. [none] is not in the table and stays plain text.
        text.setText("hi [smile] and [cry][smile] [none]");
        Spanned shown = (Spanned) text.getText();
        CenteredImageSpan[] spans = shown.getSpans(0, shown.length(), CenteredImageSpan.class);
        List<Integer> starts = new ArrayList<>();
        for (CenteredImageSpan span : spans) {
            starts.add(shown.getSpanStart(span));
        }
        // getSpans gives no set order, so the starts are sorted before comparing.
        starts.sort(null);
        assertEquals(Arrays.asList(3, 15, 20), starts);
        // a replacement, as an input method's commit, gets its images too
        EmotionEditText edit = new EmotionEditText(activity);
        edit.setText("ab12cd");
        // Replacing "12" (chars 2 to 4) with a code leaves ab[smile]cd with one image span.
        edit.getText().replace(2, 4, "[smile]");
        assertEquals(1, edit.getText().getSpans(0, edit.length(), CenteredImageSpan.class).length);

        // Adding 1 to 7 keeps the last six, 2 to 7. Using 3 again moves it to the end instead of
        // adding a duplicate, giving 2,4,5,6,7,3.
        for (String used : Arrays.asList("1", "2", "3", "4", "5", "6", "7", "3")) {
            EmotionUsage.addUseEmotion(used);
        }
        assertEquals(Arrays.asList("2", "4", "5", "6", "7", "3"), EmotionUsage.getRecentEmotion());
        shadowOf(Looper.getMainLooper()).idle();
        // The saved value, the recent list joined by #, is polled for up to five seconds of
        // uptime, so a write that lands after the looper idles is still seen.
        long end = SystemClock.uptimeMillis() + 5000;
        String saved = null;
        while (!"2#4#5#6#7#3".equals(saved) && SystemClock.uptimeMillis() < end) {
            saved = EnvironmentSettings.getInstance().getKeyValueStorage().get("sp_emotion_usage", "");
        }
        assertEquals("2#4#5#6#7#3", saved);
    }

    @Test
    public void masksAreDrawn() {
        HollowMaskFrameLayout hollow = new HollowMaskFrameLayout(activity);
        layout(hollow, 100, 100);
        hollow.setRect(new RectF(10, 20, 30, 40));
        RecordingCanvas canvas = new RecordingCanvas();
        // dispatchDraw fills the whole canvas with the mask colour first and then draws the hole
        // rectangle; the expectation fixes that order.
        hollow.dispatchDraw(canvas);
        assertEquals(Arrays.asList("color b3000000", "hole RectF(10.0, 20.0, 30.0, 40.0)"), canvas.calls);

        MaskImageView image = new MaskImageView(activity);
        layout(image, 50, 60);
        image.setMaskColor(0x80000000);
        image.setMaskVisibility(true);
        canvas = new RecordingCanvas();
        // With the mask shown, onDraw records one rect covering the full 50 by 60 view in the mask
        // colour.
        image.onDraw(canvas);
        assertEquals(Arrays.asList("rect 0.0,0.0,50.0,60.0 80000000"), canvas.calls);
    }

    @Test
    public void aLongPressFiresTheLongClick() {
        ForceLongClickFrameLayout layout = new ForceLongClickFrameLayout(activity);
        activity.setContentView(layout, new FrameLayout.LayoutParams(100, 100));
        int[] longClicks = {0};
        // The listener counts each call and returns true, marking the long click as handled.
        layout.setOnLongClickListener(v -> ++longClicks[0] > 0);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling just past the platform long-press timeout lets the pending check fire while the
        // pointer is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        assertEquals(1, longClicks[0]);
        // The later UP, 700 ms after the DOWN, is still reported as handled by the layout.
        assertTrue(layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 10, 10, 0)));
    }
}
