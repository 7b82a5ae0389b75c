/*
 * Runs LoadImage and NewLoadImage against the ServerTestBase server, whose img/ path serves
 * pictures of known widths. Results are told apart by bitmap width or by the drawable resource
 * each ImageView ends up showing. LoadImage queues work with addTask and starts it with doTask,
 * and a view keeps loading_defi until its picture arrives. NewLoadImage instead reports each load
 * to a Handler. InfoConf.isOffImg is global: 1 lets pictures load and 0 gives no_pic_icon, so the
 * first test puts it back to 1 at its end.
 */
package com.elravo.fingertip.pic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoadImageTest extends ServerTestBase {

    private static String img(String name) {
        // Picture URLs share the web service's host: the service/shop part of wsdl is swapped for
        // img/<name>.
        return WebserviceUtil.wsdl.replace("service/shop", "img/" + name);
    }

    private static int shownResource(ImageView view) {
        // Robolectric records the resource id a drawable was made from, which lets the test tell
        // the placeholder resources apart from a downloaded bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void listRowsGetTheirDownloadedPictureOrAPlaceholder() throws Exception {
        InfoConf.isOffImg = 1L;
        final ImageView shop = new ImageView(context);
        final ImageView recycled = new ImageView(context);
        final ImageView missing = new ImageView(context);
        LoadImage.getInstance().addTask(img("activity.png"), shop, 0);
        LoadImage.getInstance().addTask(img("brand.png"), recycled, 0);
        // none.png is not on the server, so this row is expected to end on loading_fail.
        LoadImage.getInstance().addTask(img("none.png"), missing, 1);
        LoadImage.getInstance().doTask();
        // the row is reused for another picture before the first arrives
        LoadImage.getInstance().addTask(img("coupon.png"), recycled, 0);
        LoadImage.getInstance().doTask();
        idleUntil(() -> shownResource(shop) != R.drawable.loading_defi
                && shownResource(recycled) != R.drawable.loading_defi
                && shownResource(missing) != R.drawable.loading_defi, 5000);
        assertEquals(160, shownWidth(shop)); // activity.png is 160 px wide
        // The shop picture may arrive first, so a pause and a second idle let the reused row's
        // later load land. A width of 120 px then shows that coupon.png won the row, not brand.png
        // (80 px, per getBitmap below).
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, shownWidth(recycled)); // coupon.png
        assertEquals(R.drawable.loading_fail, shownResource(missing));

        // "no pictures" setting
        InfoConf.isOffImg = 0L;
        LoadImage.getInstance().addTask(img("shop.png"), shop, 0);
        LoadImage.getInstance().doTask();
        // Checked without any idling, so with isOffImg at 0 doTask sets no_pic_icon synchronously.
        assertEquals(R.drawable.no_pic_icon, shownResource(shop));
        InfoConf.isOffImg = 1L;
    }

    @Test
    public void handlerLoadsReplyWithTheKeyOfTheirView() throws Exception {
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        ImageView ad = new ImageView(context);
        NewLoadImage.getInstance().loadImage(img("ad.png"), 0, ad, handler);
        NewLoadImage.getInstance().loadImage(img("none.png"), 0, "{\"BRAND_ID\":3}", handler, new int[] { 11, 12 });
        idleUntil(() -> replies.size() == 2, 5000);
        // Replies can come in either order; the successful load replies with what 4, so the other
        // reply is the failure.
        Message ok = replies.get(0).what == 4 ? replies.get(0) : replies.get(1);
        Message failed = replies.get(0).what == 4 ? replies.get(1) : replies.get(0);
        // The failed load replies with the second value of the int pair passed in (12) and carries
        // the JSON string back under data.
        assertEquals(12, failed.what);
        assertEquals("{\"BRAND_ID\":3}", failed.getData().getString("data"));
        // Handing the success's key and bitmap to displayImage puts the 320 px ad.png on the view
        // that was registered for that key.
        NewLoadImage.getInstance().displayImage(ok.getData().getString("key"), (Bitmap) ok.obj);
        assertEquals(320, shownWidth(ad));
        // the splash's synchronous fetch
        assertEquals(80, NewLoadImage.getInstance().getBitmap(img("brand.png"), 0).getWidth());
    }
}
