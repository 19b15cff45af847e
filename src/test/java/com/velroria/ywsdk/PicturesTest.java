/*
 * Robolectric tests of the page's chooseImage call, with native graphics so that JPEG encoding and
 * decoding really run. One test follows the PictureSelector route through the selector config the
 * page registered. There, the camera type compresses into the app's YWSMK/Pic folder, the gallery
 * type falls back to the original file when no compressed path exists, and each result is answered
 * as Base64. The other test follows the system picker and camera, whose permission grants start
 * the intents and whose results answer whichever call is waiting.
 */
package com.velroria.ywsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.luck.picture.lib.PictureOnlyCameraFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.velroria.ywsdk.utils.GlideEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    private File photo(Page page, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run, and noise keeps JPEG from shrinking the
        // image much.
        Random random = new Random(1);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                bitmap.setPixel(x, y, random.nextInt());
        File file = new File(page.activity.getCacheDir(), "photo" + size + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 100 the 1200-pixel image stays above 500 KB, which the first test asserts
            // before compressing it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static String base64(String path) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    /** Opens PictureSelector from the page and returns the selection it was given. */
    private SelectorConfig choose(Page page, String type) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.call("YWSMK.chooseImage", new JSONObject().put("type", type));
        // Runs the work the call posted to the main thread before reading the config it left in
        // SelectorProviders.
        shadowOf(Looper.getMainLooper()).idle();
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    @Test
    public void chooseImageByCameraOrGalleryAnswersTheCompressedOrRealPicture() throws Exception {
        Page page = new Page("https://city.example/id");
        Page.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        File photo = photo(page, 1200);
        assertTrue(photo.length() > 500 * 1024);

        SelectorConfig camera = choose(page, "1");
        assertTrue(camera.isOnlyCamera);
        assertTrue(page.activity.getSupportFragmentManager().getFragments().get(0) instanceof PictureOnlyCameraFragment);
        String[] compressed = {null};
        ArrayList<Uri> source = new ArrayList<>(List.of(Uri.fromFile(photo)));
        // Calls the page's compress engine directly on the photo; the listener receives the output
        // path.
        camera.compressFileEngine.onStartCompress(page.activity, source, (src, path) -> compressed[0] = path);
        // Compression finishes off the test thread, so the test waits up to about 5 s for the
        // path.
        for (int i = 0; i < 500 && compressed[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The output is expected under the app's files directory in YWSMK/Pic.
        assertEquals(new File(page.activity.getFilesDir(), "YWSMK/Pic").getPath(), new File(compressed[0]).getParent());
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        media.setCompressPath(compressed[0]);
        // Delivers a one-item selection to the page's listener, as the selector does after a
        // capture.
        camera.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        // With a compress path set, the page answers with the compressed file's Base64.
        assertEquals(base64(compressed[0]), new JSONObject(page.answer()).getJSONArray("data").getString(0));

        SelectorConfig gallery = choose(page, "2");
        Intent picker = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(gallery.isOnlyCamera);
        assertSame(GlideEngine.createGlideEngine(), gallery.imageEngine);
        // Without a compressed path, the answer must be the Base64 of the real path.
        media.setCompressPath(null);
        gallery.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        assertEquals(base64(photo.getPath()), new JSONObject(page.answer()).getJSONArray("data").getString(0));
    }

    @Test
    public void systemGalleryAndCameraResultsAnswerTheWaitingCall() throws Exception {
        Page page = new Page("https://city.example/id");
        ShadowActivity screen = shadowOf(page.activity);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Request code 100000 is storage: a denial only toasts, while a grant starts ACTION_PICK
        // for result code 100003.
        page.activity.onRequestPermissionsResult(100000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        assertEquals("存储权限申请失败", ShadowToast.getTextOfLatestToast());
        page.activity.onRequestPermissionsResult(100000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, granted);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100003, pick.requestCode);

        // The call registers the waiting callback, and the result for the pick started earlier
        // then answers it.
        page.call("YWSMK.chooseImage", new JSONObject().put("type", "2"));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(page, 100))));
        // Every Base64-encoded JPEG begins with /9j/, so this shows the answer is a JPEG.
        assertTrue(new JSONObject(page.answer()).getJSONArray("data").getString(0).startsWith("/9j/"));

        page.activity.onRequestPermissionsResult(100001, new String[]{Manifest.permission.CAMERA}, denied);
        assertEquals("相机权限申请失败", ShadowToast.getTextOfLatestToast());
        // Request code 100001 is the camera; a capture app is registered before the grant, and
        // ACTION_IMAGE_CAPTURE is then expected for result 100002.
        Page.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        page.activity.onRequestPermissionsResult(100001, new String[]{Manifest.permission.CAMERA}, granted);
        ShadowActivity.IntentForResult capture = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(100002, capture.requestCode);

        page.call("YWSMK.chooseImage", new JSONObject().put("type", "2"));
        // The camera result carries only a thumbnail bitmap in the data extra, which the page is
        // also expected to answer as a JPEG.
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        screen.receiveResult(capture.intent, Activity.RESULT_OK, thumbnail);
        assertTrue(new JSONObject(page.answer()).getJSONArray("data").getString(0).startsWith("/9j/"));
    }
}
