/*
 * Drives the three JS plugins (file, faceTakeScan, imagePicker) through the bridge object that
 * WebViewActivity's WebView registers, then checks the notify script each plugin evaluates back
 * into the page. setUp grants camera and storage permissions, builds the activity, finds its
 * WebView and bridge, and starts a local HttpServer on a free port. serve adds one handler per
 * path and records what the client sent in seen. Replies come asynchronously, so awaitNotify polls
 * the last evaluated script while idling the main looper, and payload pulls the JSON out of it.
 * Activities the plugins start are caught through ShadowActivity, and their results are fed back
 * with receiveResult.
 */
package com.landatix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.landatix.DHBridgeWebView;
import com.landatix.launch.WebViewActivity;
import com.landatix.personalcamera.CameraActivity;
import com.sun.net.httpserver.HttpServer;
import com.talberel.mediachoose.ui.matisse.MediaPickerActivity;
import com.talberel.pluginContainer.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The three JS plugins driven the way the page drives them: window.dhbNative.callPlugin(...) in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class DHBPluginsTest {

    private WebViewActivity activity;
    private ShadowActivity shadowActivity;
    private WebView webView;
    /**
     * The object registered under JS_INTERFACE_NAME; calling callPlugin on it takes the same path
     * a page call through the bridge would.
     */
    private DHBridgeWebView.JsInterface page;
    private HttpServer server;
    /**
     * Shared by every handler in a test and never cleared, so a later request appends after an
     * earlier one; tests read it only with startsWith and indexOf.
     */
    private final StringBuilder seen = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        // Granted on the application's shadow before the activity is built, so the permissions
        // already hold whenever any plugin checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        ViewGroup root = activity.findViewById(R.id.layout_web_rootview);
        // Walks the root's children in order and stops at the first WebView; any other child
        // leaves webView null and the loop moves to the next index.
        for (int i = 0; webView == null; i++) {
            webView = root.getChildAt(i) instanceof WebView ? (WebView) root.getChildAt(i) : null;
        }
        page = (DHBridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(DHBridgeWebView.JS_INTERFACE_NAME);
        // Port 0 lets the system pick a free port, and backlog 0 means the default; serve reads
        // the real port back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Serves one reply; what the client sent (headers asked for, then the body) is kept in {@link #seen}. */
    private String serve(String path, int status, String reply, String disposition) {
        server.createContext(path, exchange -> {
            // Missing headers append as "null", so a request without X-Token starts with "null|".
            seen.append(exchange.getRequestHeaders().getFirst("X-Token")).append('|')
                    .append(exchange.getRequestHeaders().getFirst("Content-Type")).append('|');
            // ISO_8859_1 maps each byte to exactly one char, so binary parts of a multipart body
            // keep their positions and the ASCII markers the upload test searches for match byte
            // for byte.
            seen.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            if (disposition != null) {
                exchange.getResponseHeaders().add("Content-Disposition", disposition);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the char count, so replies with non-ASCII
            // text are framed right; for example, "café" is 4 chars but 5 bytes.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits for the notify script of a plugin module, running the main looper meanwhile. */
    private String awaitNotify(String module) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give roughly ten seconds, plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Runs whatever is queued on the main looper, so a script posted there from another
            // thread gets evaluated before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Matching on the require of the module skips unrelated scripts, such as the "reset"
            // string the download test evaluates.
            if (script != null && script.contains("dhb.require('dhb/plugin/" + module + "')")) {
                return script;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notify from " + module);
    }

    /** The JSON the script hands to notify (its last quoted argument, URL-decoded when encoded). */
    private static Map<?, ?> payload(String script) throws Exception {
        // Takes the text between the last ",'" and the last "')"; for a script ending in
        // ,'{"data":"x"}') the slice is {"data":"x"}.
        String arg = script.substring(script.lastIndexOf(",'") + 2, script.lastIndexOf("')"));
        // Raw JSON starts with a brace, and anything else is URL-decoded first; Gson then yields a
        // Map whose numbers come back as Double.
        return new Gson().fromJson(arg.startsWith("{") ? arg : URLDecoder.decode(arg, "UTF-8"), Map.class);
    }

    /**
     * Each pixel is rgb + x*y, so the colours vary across the image; for example, the pixel at
     * (3,4) is rgb+12. The same file is returned, so calls can be chained.
     */
    private static File writePng(File file, int w, int h, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb + x * y);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void download_savesUnderContentDispositionName_andKeepsAFileAlreadyThere() throws Exception {
        // The quoted filename in Content-Disposition, not the URL path, decides the saved name.
        String url = serve("/dl/raw", 200, "hello download", "attachment; filename=\"report.txt\"");
        // Entries of head are sent as request headers; the check on seen below proves X-Token
        // arrived as "t1".
        page.callPlugin("file", "download", "{\"path\":\"" + url + "\",\"head\":{\"X-Token\":\"t1\"}}");

        String script = awaitNotify("file");
        assertTrue(script.contains("handle.statu.completion"));
        // The expected file lives in the app's external Downloads folder under the name from the
        // header.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt");
        assertEquals(saved.getPath(), payload(script).get("response"));
        assertEquals("hello download", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(seen.toString().startsWith("t1|"));

        // Second round: kept.txt already holds "old", and head.fileName names it as the target.
        File kept = new File(saved.getParentFile(), "kept.txt");
        Files.write(kept.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // Overwrites the last evaluated script, so the next awaitNotify cannot return the first
        // download's notify again.
        webView.evaluateJavascript("reset", null);
        page.callPlugin("file", "download", "{\"path\":\"" + url + "\",\"head\":{\"fileName\":\"kept.txt\"}}");
        assertEquals(kept.getPath(), payload(awaitNotify("file")).get("response"));
        // The response points at kept.txt, yet its content is still "old", so an existing file is
        // left as it was.
        assertEquals("old", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // an unquoted name, given with a folder: saved under its bare name in the download folder
        String plain = serve("/dl/plain", 200, "notes", "attachment; filename=docs/notes.txt");
        // Again clears the last script so the third download's notify is the one read.
        webView.evaluateJavascript("reset", null);
        page.callPlugin("file", "download", "{\"path\":\"" + plain + "\"}");
        assertEquals(new File(saved.getParentFile(), "notes.txt").getPath(), payload(awaitNotify("file")).get("response"));
    }

    @Test
    public void download_non200_notifiesError() throws Exception {
        String url = serve("/missing.bin", 404, "gone", null);
        // A 404 reply from the server must end in an error notify.
        page.callPlugin("file", "download", "{\"path\":\"" + url + "\"}");

        String script = awaitNotify("file");
        assertTrue(script.contains("handle.statu.error"));
        assertTrue(((String) payload(script).get("response")).contains("HTTP code: 404"));
        // No file named after the URL's last segment may be left in Downloads after a failed
        // download.
        assertTrue(!new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "missing.bin").exists());
    }

    private File writeWav() throws Exception {
        File wav = new File(activity.getCacheDir(), "voice.wav");
        // The body is written as ISO_8859_1 bytes, so it matches the way serve turns the received
        // bytes back into text.
        Files.write(wav.toPath(), "RIFF-data".getBytes(StandardCharsets.ISO_8859_1));
        // what the device's media retriever reports for a wav file
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/x-wav");
        return wav;
    }

    @Test
    public void upload_postsBodyThenFileUnderFieldName_wavAsAudioWave() throws Exception {
        // The reply holds non-ASCII characters, so the assert on response checks that it passes
        // unchanged through the UTF-8 reply and the notify payload.
        String reply = "{\"id\":9,\"name\":\"caf\u00e9 \u62a5\u544a\"}";
        String url = serve("/up", 200, reply, null);
        File wav = writeWav();
        // body entries become form fields, head entries become headers, and custom.fieldName names
        // the file part.
        page.callPlugin("file", "upload", "{\"path\":\"" + url + "\",\"filePath\":\"" + wav.getPath()
                + "\",\"head\":{\"X-Token\":\"t2\"},\"body\":{\"userId\":\"7\"},\"custom\":{\"fieldName\":\"voice\"}}");

        String script = awaitNotify("file");
        assertTrue(script.contains("handle.statu.completion"));
        assertEquals(reply, payload(script).get("response"));
        String sent = seen.toString();
        // The header has no space after the semicolon, and a boundary must follow.
        assertTrue(sent, sent.startsWith("t2|multipart/form-data;boundary="));
        // field > 0 skips the header record at the start of seen; file > field requires the form
        // fields to be written before the file part.
        int field = sent.indexOf("name=\"userId\";\r\n\r\n7\r\n");
        // The filename comes from filePath. The audio/x-wav that the retriever reports must go out
        // as audio/wave.
        int file = sent.indexOf("name=\"voice\"; filename=\"voice.wav\"\r\nContent-Type:audio/wave\r\n\r\nRIFF-data\r\n");
        assertTrue(sent, field > 0 && file > field);
    }

    @Test
    public void upload_non200_notifiesError() throws Exception {
        String url = serve("/up", 500, "boom", null);
        // The body value holds escaped quotes (say "hi" in JSON), which the notify script must not
        // carry as backslashes.
        page.callPlugin("file", "upload", "{\"path\":\"" + url + "\",\"filePath\":\"" + writeWav().getPath()
                + "\",\"body\":{\"note\":\"say \\\"hi\\\"\"}}");

        String script = awaitNotify("file");
        assertTrue(script.contains("handle.statu.error"));
        // the page reads the quoted literal as written only when it holds no escapes
        assertTrue(script, !script.contains("\\"));
        // The notify carries a fixed "upload error" text, not the server's "boom".
        assertEquals("upload error", payload(script).get("response"));
    }

    @Test
    public void takeFacePhoto_opensCameraWithDefaults_andNotifies200WithTheBase64() throws Exception {
        // A maxLength of 0 and a delayTime of -1 are out of range, so the asserts below expect the
        // defaults: 51200 bytes (50 × 1024) and 3.
        String request = "{\"method\":\"takeFacePhoto\",\"params\":{\"maxLength\":0,\"delayTime\":-1}}";
        page.callPlugin("faceTakeScan", "takeFace", request);
        ShadowActivity.IntentForResult camera = shadowActivity.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(51200L, camera.intent.getLongExtra("bitmap_max_byte", 0));
        assertEquals(3, camera.intent.getIntExtra("take_pic_delay_time", 0));
        // The camera result is still pending, so this second call must start no activity.
        page.callPlugin("faceTakeScan", "takeFace", request);
        assertNull("a second request while the camera is open is dropped", shadowActivity.getNextStartedActivityForResult());

        // Feeds back result code 111 with a pic_base64 extra; the notify carries that string
        // unchanged as data.
        shadowActivity.receiveResult(camera.intent, 111, new Intent().putExtra("pic_base64", "QUJD"));
        String script = awaitNotify("faceTakeScan");
        assertTrue(script.contains("handle.notify('200',"));
        assertEquals("QUJD", payload(script).get("data"));
    }

    /**
     * Requests selectImage with the given params, asserts that an ACTION_PICK was started, and
     * returns it so the test can feed its result.
     */
    private ShadowActivity.IntentForResult selectImage(String params) {
        page.callPlugin("faceTakeScan", "takeFace", "{\"method\":\"selectImage\",\"params\":" + params + "}");
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return pick;
    }

    @Test
    public void selectImage_cropsThePick_andNotifiesItWithinMaxLength() throws Exception {
        // An 800×600 PNG, which must be cropped and shrunk to fit the 20000-byte limit.
        File png = writePng(new File(activity.getCacheDir(), "album.png"), 800, 600, 0x336699);
        // the public Downloads folder the device has
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        ShadowActivity.IntentForResult pick = selectImage("{\"maxLength\":20000}");
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // After the pick, the plugin starts UCrop with REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop screen is only created; its result code and intent, as they stand after create,
        // are handed back to the plugin.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowActivity.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        String script = awaitNotify("faceTakeScan");
        assertTrue(script.contains("handle.notify('200',"));
        // The data must decode to a JPEG, which starts with the 0xFF 0xD8 marker, of at most
        // maxLength bytes.
        byte[] jpeg = Base64.decode((String) payload(script).get("data"), Base64.DEFAULT);
        assertTrue(jpeg.length > 0 && jpeg.length <= 20000);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void selectImage_cancelledPick_notifies400() throws Exception {
        ShadowActivity.IntentForResult pick = selectImage("{\"maxLength\":20000}");
        // A cancelled pick with no data intent must notify 400 with empty data.
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        String script = awaitNotify("faceTakeScan");
        assertTrue(script.contains("handle.notify('400',"));
        assertEquals("", payload(script).get("data"));
    }

    /** The device's media store lists the images a test puts in {@link #FILES}, ids 1..n. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test see the same
         * list; each test that uses it clears it first.
         */
        static final List<byte[]> FILES = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort, and returns one _id column holding 1..n,
         * matching the URIs the test registers streams for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (int i = 1; i <= FILES.size(); i++) {
                cursor.addRow(new Object[]{i});
            }
            return cursor;
        }
        /**
         * Every URI reports image/png, since the store holds only PNG bytes.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void chooseImage_picksAtMostMaxCount_andNotifiesTheirBase64List() throws Exception {
        // Cleared because the static list outlives earlier tests.
        FakeMediaStore.FILES.clear();
        // Registered under the "media" authority, so queries on MediaStore URIs reach
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        for (int i = 0; i < 3; i++) {
            byte[] png = Files.readAllBytes(writePng(new File(activity.getCacheDir(), "m" + i + ".png"), 40, 30, 0x102030 * (i + 1)).toPath());
            FakeMediaStore.FILES.add(png);
            // Content for EXTERNAL_CONTENT_URI with id i+1 is served from the same bytes kept in
            // FILES, so the expected Base64 can be built from them.
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> new ByteArrayInputStream(png));
        }
        // Quality is passed as a string, and maxCount 2 caps the selection.
        page.callPlugin("imagePicker", "chooseImage", "{\"method\":\"getPicture\",\"params\":{\"Quality\":\"0.8\",\"maxCount\":2}}");
        ShadowActivity.IntentForResult open = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), open.intent.getComponent().getClassName());

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open.intent).setup().get();
        GridView grid = picker.findViewById(R.id.media_grid);
        assertEquals("capture cell + 3 images", 4, grid.getAdapter().getCount());
        // Clicks all three image cells (cell 0 is the capture cell), one more than maxCount.
        for (int position = 1; position <= 3; position++) {
            grid.performItemClick(null, position, position);
        }
        picker.findViewById(R.id.media_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowActivity.receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        String script = awaitNotify("imagePicker");
        assertTrue(script.contains("handle.notify('200',"));
        List<?> list = new Gson().fromJson((String) payload(script).get("data"), List.class);
        HashSet<String> expected = new HashSet<>();
        // Only the first two count, because the third click exceeds maxCount. The strings use
        // Base64.DEFAULT, line breaks included, and a set ignores order.
        for (byte[] png : FakeMediaStore.FILES.subList(0, 2)) {
            expected.add(Base64.encodeToString(png, Base64.DEFAULT));
        }
        assertEquals(expected, new HashSet<>(list));
    }

    @Test
    public void chooseImage_withoutParams_opensThePicker_andAPickThatCannotBeReadNotifies400() throws Exception {
        // Empty params still open the picker with its defaults.
        page.callPlugin("imagePicker", "chooseImage", "{\"method\":\"getPicture\",\"params\":{}}");
        ShadowActivity.IntentForResult open = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), open.intent.getComponent().getClassName());

        File good = writePng(new File(activity.getCacheDir(), "good.png"), 40, 30, 0x102030);
        // The second URI names a file that was never written, so reading it fails.
        ArrayList<Uri> picked = new ArrayList<>(List.of(Uri.fromFile(good), Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        // The picker is skipped and its result is built directly under the
        // "extra_result_selection" key. One unreadable pick turns the whole notify into 400.
        shadowActivity.receiveResult(open.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
        assertTrue(awaitNotify("imagePicker").contains("handle.notify('400',"));
    }
}
