/*
 * Runs the ali method channel of a freshly started MainActivity against a local OSS server that
 * writes into a temporary folder. Before each test, setup points the oss.endpoint property at that
 * server, builds the activity, and writes a small file to upload. One test checks that an upload
 * stores the bytes. The other checks how a refused upload is reported.
 */
package com.torrirel.simpleplay;

import static com.torrirel.simpleplay.DartRunner.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oss.OssServer;

@RunWith(RobolectricTestRunner.class)
public class AliChannelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private File uploads;
    private Map<String, Object> upload;
    private final byte[] content = "frame".getBytes();

    @Before
    public void startAppAndOss() throws Exception {
        uploads = folder.newFolder();
        // The endpoint is set before MainActivity is built, and each test gets its own server and
        // upload folder.
        System.setProperty("oss.endpoint", new OssServer(uploads).endpoint());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), content);
        upload = Map.of("objectName", "dir/a.txt", "uploadFilePath", file.getPath());
    }

    @Test
    public void uploadRightAfterInitOssAnswersTheObjectNameAndStoresTheFile() throws Exception {
        // A wait of 0 makes DartRunner.call return without idling the looper, so the upload is
        // sent straight after initOss and its reply is not awaited.
        call(activity, "ali", "initOss", Map.of("accessKeyId", "key", "secretKeyId", "secret", "securityToken", "sts"), 0);
        assertEquals("dir/a.txt", call(activity, "ali", "uploadFile", upload, 10000));
        // The server stores the object under easy-game-play/ followed by the object name.
        assertArrayEquals(content, Files.readAllBytes(new File(uploads, "easy-game-play/dir/a.txt").toPath()));
    }

    @Test
    public void initOssAnswersAndARefusedUploadAnswersEmptyAndShowsTheServiceError() throws Exception {
        // An empty access key does not make initOss fail; the refusal only shows at upload time,
        // as an empty answer and a toast starting "AccessDenied---".
        assertNull(call(activity, "ali", "initOss", Map.of("accessKeyId", "", "secretKeyId", "secret", "securityToken", "sts"), 3000));
        assertEquals("", call(activity, "ali", "uploadFile", upload, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AccessDenied---"));
    }
}
