/*
 * Drives the feedback flow under Robolectric. A type row on AdviceActivity starts
 * AdviceSubmitActivity with a position extra; the test then enters content, adds pictures through
 * pick and clicks submit. pick answers the image picker's started intent with temporary files of
 * chosen byte sizes. submit waits for the success popup and returns the first entry of the
 * suggestions array in state(). Assertions then compare that entry's content, type and imgs with
 * the uploads array, whose url and size fields tie each upload back to a picked file.
 */
package com.valtalia.goldpig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.valtalia.goldpig.activity.AdviceActivity;
import com.valtalia.goldpig.activity.AdviceSubmitActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class FeedbackTest extends AppTestBase {
    /**
     * Row ids in position order: eachTypeOpensTheSubmitPageWithItsName expects the row at index i
     * to start the submit page with position i, so reordering this array breaks that test.
     */
    private static final int[] TYPES = {R.id.rl_advice_1, R.id.rl_advice_2, R.id.rl_advice_3, R.id.rl_advice_4, R.id.rl_advice_5};

    /** Taps the add-photo item and answers the picker with new picture files of these sizes. */
    private void pick(AdviceSubmitActivity page, int... sizes) throws Exception {
        RecyclerView photos = page.findViewById(R.id.rv_advice_submit);
        // getChildAt(0) is null until the list has laid out its add-photo item, so the click waits
        // for a first child.
        waitFor("the add-photo item", () -> photos.getChildCount() > 0);
        click(onMain(() -> photos.getChildAt(0).findViewById(R.id.iv_item_photo_list_image)));
        Intent picker = nextStarted();
        // The started intent must target the picker before the test answers it in the picker's
        // place.
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int size : sizes) {
            Path file = Files.createTempFile("photo", ".jpg");
            // Only the length matters: pick(page, 10, 20) writes files of 10 and 20 bytes, and the
            // upload sizes later show which file went where.
            Files.write(file, new byte[size]);
            paths.add(file.toString());
        }
        // An empty sizes array sends an empty path list, which
        // anEmptyPickerResultKeepsThePreviousPictures relies on.
        Intent result = new Intent().putStringArrayListExtra("selectItems", paths);
        // receiveResult hands the result to the page with the picker intent as its request, on the
        // main thread like the other UI calls.
        onMain(() -> shadowOf(page).receiveResult(picker, Activity.RESULT_OK, result));
    }

    private JsonObject submit(AdviceSubmitActivity page) {
        click(page, R.id.tv_advice_submit_submit);
        waitForPopup("提交成功");
        // get(0) is always the first suggestion kept, so a test that submits twice must read index
        // 1 itself.
        return state().getAsJsonArray("suggestions").get(0).getAsJsonObject();
    }

    @Test
    public void feedbackWithPicturesUploadsThemAndSubmitsTheirUrls() throws Exception {
        storeToken();
        AdviceActivity advice = launch(AdviceActivity.class);
        // rl_advice_2 is position 1, and the sent type asserted below is 2;
        // withoutPicturesNothingIsUploaded likewise pairs position 0 with type 1.
        click(advice, R.id.rl_advice_2);
        AdviceSubmitActivity page = launch(nextStarted());
        assertEquals("意见与建议", text(page, R.id.tv_advice_submit_title));
        onMain(() -> ((EditText) page.findViewById(R.id.edt_advice_submit_content)).setText("金猪太慢了"));
        pick(page, 10, 20);
        assertEquals("2", text(page, R.id.tv_advice_submit_photo_count));

        JsonObject sent = submit(page);
        assertEquals("金猪太慢了", sent.get("content").getAsString());
        assertEquals(2, sent.get("type").getAsInt());
        JsonArray uploads = state().getAsJsonArray("uploads");
        JsonArray urls = new JsonArray();
        // Collects every upload's url in upload order; imgs must equal this array, order included.
        for (int i = 0; i < uploads.size(); i++) {
            urls.add(uploads.get(i).getAsJsonObject().get("url"));
        }
        assertEquals(2, urls.size());
        // The second upload is the 20-byte file, so uploads follow the order of picking.
        assertEquals(20, uploads.get(1).getAsJsonObject().get("size").getAsInt());
        assertEquals(urls, sent.get("imgs"));
    }

    @Test
    public void aSecondSubmitUploadsTheNewlyPickedPictures() throws Exception {
        storeToken();
        AdviceSubmitActivity page = launch(new Intent(app, AdviceSubmitActivity.class).putExtra("position", 1));
        pick(page, 10);
        submit(page);
        pick(page, 20, 30);
        // The second submit skips submit(), whose get(0) would return the first suggestion, and
        // waits for a second entry instead.
        click(page, R.id.tv_advice_submit_submit);
        waitFor("the second suggestion", () -> state().getAsJsonArray("suggestions").size() == 2);
        JsonArray uploads = state().getAsJsonArray("uploads");
        // One upload from the first submit plus two new ones; a total of 3 shows the first picture
        // was not uploaded again.
        assertEquals(3, uploads.size());
        JsonArray urls = new JsonArray();
        urls.add(uploads.get(1).getAsJsonObject().get("url"));
        urls.add(uploads.get(2).getAsJsonObject().get("url"));
        assertEquals(urls, state().getAsJsonArray("suggestions").get(1).getAsJsonObject().get("imgs"));
    }

    @Test
    public void aRefusedOrFailedSubmitClosesTheSpinnerAndSaysWhy() throws Exception {
        // No storeToken here, so the first submit is refused before anything is sent.
        AdviceSubmitActivity page = launch(new Intent(app, AdviceSubmitActivity.class).putExtra("position", 0));
        click(page, R.id.tv_advice_submit_submit);
        waitForPopup("未登录");
        pick(page, 10);
        // With the token still missing and the network down, the second submit must end with the
        // network error popup.
        networkDown();
        click(page, R.id.tv_advice_submit_submit);
        waitForPopup("网络异常，请稍后重试");
        // Neither attempt may leave a suggestion behind.
        assertEquals(0, state().getAsJsonArray("suggestions").size());
    }

    @Test
    public void eachTypeOpensTheSubmitPageWithItsName() throws Exception {
        String[] names = {"投诉", "意见与建议", "卡顿", "界面错乱", "其他异常"};
        AdviceActivity advice = launch(AdviceActivity.class);
        for (int i = 0; i < TYPES.length; i++) {
            click(advice, TYPES[i]);
            Intent next = nextStarted();
            // The default of -1 makes a missing extra fail instead of passing for index 0.
            assertEquals(i, next.getIntExtra("position", -1));
            AdviceSubmitActivity page = launch(next);
            assertEquals(names[i], text(page, R.id.tv_advice_submit_title));
        }
    }

    @Test
    public void withoutPicturesNothingIsUploaded() throws Exception {
        storeToken();
        AdviceSubmitActivity page = launch(new Intent(app, AdviceSubmitActivity.class).putExtra("position", 0));
        JsonObject sent = submit(page);
        assertEquals(1, sent.get("type").getAsInt());
        // With no pictures, imgs is sent as an empty array rather than left out.
        assertEquals(new JsonArray(), sent.get("imgs"));
        assertEquals(0, state().getAsJsonArray("uploads").size());
    }

    @Test
    public void anEmptyPickerResultKeepsThePreviousPictures() throws Exception {
        storeToken();
        AdviceSubmitActivity page = launch(new Intent(app, AdviceSubmitActivity.class).putExtra("position", 4));
        pick(page, 30);
        // An empty picker result must not clear the list: the count stays 1 and the single upload
        // is still the 30-byte file.
        pick(page);
        assertEquals("1", text(page, R.id.tv_advice_submit_photo_count));
        assertEquals(1, submit(page).getAsJsonArray("imgs").size());
        assertEquals(30, state().getAsJsonArray("uploads").get(0).getAsJsonObject().get("size").getAsInt());
    }
}
