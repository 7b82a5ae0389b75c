package com.elravo.androidfmk.ui.control;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterFilterViewTest {

    @Test
    public void aTouchNamesTheLetterUnderTheFingerAndTheLiftEndsOnIt() {
        final List<String> events = new ArrayList<String>();
        LetterFilterView bar = new LetterFilterView(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 20, 300);
        bar.reloadView(new String[]{"N", "Z", "A"});
        bar.setOnTouchingLetterChangedListener(new LetterFilterView.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) { events.add("changed " + s); }
            public void onTouchingLetterEnded(String s) { events.add("ended " + s); }
        });

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 150, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 160, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 299, 0));

        assertEquals("[changed N, changed Z, ended A]", events.toString());
    }
}
