/*
 * Drives the search screen from the home tab and checks that a keyword search and a camera barcode
 * scan both open the price-drop list with only the matching goods. search() reaches the screen the
 * way a user does. priceDrops() builds the list that the resulting intent opens and reads each
 * row's name. The scan test feeds the capture activity one synthetic camera frame and waits for it
 * to finish with a result.
 */
package com.elravo.fingertip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SearchActivityTest extends ServerTestBase {

    /** From the start: the home tab's price-drop tile, then the search button beside its search box. */
    private SearchActivity search() throws InterruptedException {
        MainActivity main = startApp();
        // shown(main) returns the page that the current tab's group shows, so this click lands on
        // the home page's tile.
        shown(main).findViewById(R.id.indexLowerImg).performClick();
        LowerPriceListActivity drops = (LowerPriceListActivity) shown(main);
        ((ViewGroup) drops.findViewById(R.id.searchView).getParent()).getChildAt(1).performClick();
        // The search button is the second child of the search box's parent, so child index 1 is
        // clicked rather than a view found by id.
        return opened(SearchActivity.class);
    }

    /** The names of the price drops that the list opened by the intent shows. */
    private List<String> priceDrops(Intent intent) throws InterruptedException {
        assertEquals(LowerPriceListActivity.class.getName(), intent.getComponent().getClassName());
        LowerPriceListActivity list = Robolectric.buildActivity(LowerPriceListActivity.class, intent).setup().get();
        // The list view becomes visible only after the load completes, so the adapter holds no
        // rows until then.
        idleUntil(() -> list.mListView.getVisibility() == View.VISIBLE, 5000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.lisetAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter inflate a fresh row for each position,
            // as the list view does on first layout.
            View row = list.lisetAdapter.getView(i, null, list.mListView);
            names.add(((TextView) row.findViewById(R.id.commodityNameTxt)).getText().toString());
        }
        return names;
    }

    @Test
    public void aKeywordSearchShowsThePriceDropsOfMatchingGoods() throws Exception {
        SearchActivity search = search();
        ((TextView) search.findViewById(R.id.key)).setText("旺旺");
        // The keyword search starts the price-drop list, and priceDrops() checks that intent's
        // target before it builds the list.
        search.findViewById(R.id.keyBtn).performClick();
        assertEquals(Arrays.asList("旺旺雪饼"), priceDrops(shadowOf(search).getNextStartedActivity()));
    }

    @Test
    public void aScannedBarcodeShowsThePriceDropsOfItsGoods() throws Exception {
        SearchActivity search = search();
        search.findViewById(R.id.cameraImage).performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // The shadow SurfaceView never creates a real surface, so its callbacks get surfaceCreated
        // by hand; the capture activity opens the camera and starts its preview at that point.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }

        // the camera's next preview frame (NV21, 640x480) shows the EAN-13 of 旺旺雪饼
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame is sized from the camera's own preview size. NV21 uses width*height luma bytes
        // and then half as many chroma bytes, e.g. 640x480 gives 307200 + 153600 = 460800.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 128 leaves the chroma plane neutral; the loop below then
        // overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        // EAN13Writer widens the matrix to the requested 400 x 120 pixels, which is larger than
        // the code's own module count.
        BitMatrix code = new EAN13Writer().encode("6920000000012", BarcodeFormat.EAN_13, 400, 120);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is centred in the frame: with 640x480 and 400x120 the offsets are
                // (640-400)/2 = 120 and (480-120)/2 = 180, so bars fall in x 120..519 and y
                // 180..299.
                int cx = x - (size.width - code.getWidth()) / 2, cy = y - (size.height - code.getHeight()) / 2;
                boolean bar = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Bars become dark luma (20) and everything else light (235), which gives the
                // decoder a high-contrast code.
                frame[y * size.width + x] = (byte) (bar ? 20 : 235);
            }
        }
        // The shadow camera hands the frame to the preview callback that the capture activity
        // registered, as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding runs off the main looper, so the test idles until the capture activity finishes
        // after a successful scan.
        idleUntil(() -> capture.isFinishing(), 5000);

        Intent opened = shadowOf(capture).getNextStartedActivity();
        // A scan opens the list with type "0", unlike the keyword path, which does not check this
        // extra.
        assertEquals("0", opened.getStringExtra("type"));
        assertEquals(Arrays.asList("旺旺雪饼"), priceDrops(opened));
    }
}
