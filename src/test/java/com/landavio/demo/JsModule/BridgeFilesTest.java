/*
 * Runs download and upload bridge calls against a local MockWebServer. It checks both the answers
 * and what reaches the disk or the server. Downloads are written into the app or public download
 * folder and report progress along the way. Bad file names, empty URLs and HTTP errors fail
 * without writing a file. Uploads send the file as base64 JSON or as multipart with the given
 * headers, and an unreachable server or an invalid upload token is answered with fail.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;

public class BridgeFilesTest extends AsyncBridgeTestBase {
    /**
     * One server per test instance, shut down after each test.
     */
    final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    String url(String path) {
        return server.url(path).toString();
    }

    /** download / downloadWithFileName：字节写进下载目录，途中 progress(0~1)，success 回路径 */
    @Test
    public void downloadsWriteTheBytesAndAnswerThePath() throws Exception {
        // 64 KiB of random bytes; seed 1 makes them the same on every run.
        byte[] bytes = new byte[64 * 1024];
        new Random(1).nextBytes(bytes);
        // The body is sent in 16 KiB steps 100 ms apart, so the download spans several reads and
        // reports progress values between 0 and 1.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
        // Responses are served in queue order, so this one answers the second download.
        server.enqueue(new MockResponse().setBody("second file"));

        // download with no fileName keeps the URL's last segment "app.bin" and writes into the
        // app's own download folder.
        File file = new File(PathUtils.getExternalAppDownloadPath(), "app.bin");
        // The progress callback has id 3; send keeps looping past __cb(3,...) until the success or
        // fail callback arrives.
        String answer = send("download", "\"url\":\"" + url("/pkg/app.bin") + "\",\"progress\":{\"__jbcb\":3}");
        assertEquals(success("{\"success\":\"下载成功\",\"path\":\"" + file.getAbsolutePath() + "\"}"), answer);
        assertArrayEquals(bytes, FileIOUtils.readFile2BytesByStream(file));
        boolean partway = false;
        for (String call : js) {
            // The number class includes E and - because a small fraction can print as, say,
            // 2.5E-4.
            Matcher m = Pattern.compile("__cb\\(3,.*\"percent\":([0-9.E-]+)").matcher(call);
            // Passes only if at least one progress value lies strictly between 0 and 1.
            partway |= m.find() && Double.parseDouble(m.group(1)) > 0 && Double.parseDouble(m.group(1)) < 1;
        }
        assertTrue(String.valueOf(js), partway);

        // fileName "report" gets the extension from the URL, which gives report.txt in the public
        // Downloads folder.
        file = new File(PathUtils.getExternalDownloadsPath(), "report.txt");
        answer = send("downloadWithFileName", "\"url\":\"" + url("/files/report.txt") + "\",\"fileName\":\"report\"");
        assertEquals(success("{\"success\":\"下载成功\",\"path\":\"" + file.getAbsolutePath() + "\"}"), answer);
        assertEquals("second file", FileIOUtils.readFile2String(file));
    }

    /** 跳出下载目录的文件名、空链接、服务器报错：都回 fail，不写文件 */
    @Test
    public void downloadFailuresAnswerFailAndWriteNothing() throws Exception {
        // The name "../x" would point outside the download folder, so the call fails.
        assertEquals(fail("{\"error\":\"下载失败\"}"),
                send("downloadWithFileName", "\"url\":\"" + url("/x.bin") + "\",\"fileName\":\"../x\""));
        assertFalse(new File(PathUtils.getExternalDownloadsPath(), "../x.bin").exists());
        assertEquals(fail("{\"error\":\"url 不能为空\"}"), send("download", "\"url\":\"\""));
        // Zero requests means the bad name and the empty URL were both rejected before any network
        // call.
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        assertEquals(fail("{\"error\":\"下载失败\"}"), send("download", "\"url\":\"" + url("/gone.bin") + "\""));
        // A failed download leaves no file behind.
        assertFalse(new File(PathUtils.getExternalAppDownloadPath(), "gone.bin").exists());
    }

    /** uploadFile(JSON 里的 base64)、uploadFileWithFormData(multipart)：文件字节和 header 到达服务器，回服务器的答复；连不上时回 fail */
    @Test
    public void uploadsSendTheFileAndAnswerTheServerReply() throws Exception {
        File file = new File(activity.getFilesDir(), "note.txt");
        FileIOUtils.writeFileFromString(file, "file bytes");
        // Two queued replies, one for each upload below, in that order.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // The same fields serve both uploads; path is the file's absolute path.
        String fields = "\"url\":\"" + url("/up") + "\",\"path\":\"" + file + "\",\"formData\":{\"k\":\"v\"},\"header\":{\"token\":\"t1\"}";

        assertEquals(success("{\"code\":0}"), send("uploadFile", fields));
        // takeRequest returns requests in the order they arrived.
        RecordedRequest request = server.takeRequest();
        assertEquals("t1", request.getHeader("token"));
        String json = request.getBody().readUtf8();
        // The JSON body's base64Data must equal the standard Base64 of the file bytes.
        assertEquals(Base64.getEncoder().encodeToString("file bytes".getBytes()),
                JsonParser.parseString(json).getAsJsonObject().get("base64Data").getAsString());

        assertEquals(success("{\"code\":1}"), send("uploadFileWithFormData", fields));
        request = server.takeRequest();
        assertEquals("t1", request.getHeader("token"));
        String multipart = request.getBody().readUtf8();
        // The multipart part must carry the file name and the raw bytes.
        assertTrue(multipart, multipart.contains("filename=\"note.txt\"") && multipart.contains("file bytes"));
        //没有扩展名的文件
        File bare = new File(activity.getFilesDir(), "README");
        FileIOUtils.writeFileFromString(bare, "no extension");
        server.enqueue(new MockResponse().setBody("{\"code\":2}"));
        // A file with no extension is still uploaded as multipart.
        assertEquals(success("{\"code\":2}"), send("uploadFileWithFormData", "\"url\":\"" + url("/up") + "\",\"path\":\"" + bare + "\""));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("no extension"));

        server.shutdown(); // 连不上服务器：回 fail，不崩
        String answer = send("uploadFile", fields);
        // With the server down, both uploads answer with the fail callback carrying an error
        // field.
        assertTrue(answer, answer.startsWith("javascript:window.JsBridge.__cb(2,[{\"error\":"));
        answer = send("uploadFileWithFormData", fields);
        assertTrue(answer, answer.startsWith("javascript:window.JsBridge.__cb(2,[{\"error\":"));
    }

    /** uploadMedia 到不了七牛：令牌无效时在上传调用里就回 fail */
    @Test
    public void uploadMediaAnswersTheUploadError() throws Exception {
        File file = new File(activity.getFilesDir(), "clip.mp4");
        FileIOUtils.writeFileFromString(file, "video");
        // A malformed token fails with 上传失败 without any local server being involved.
        assertEquals(fail("{\"error\":\"上传失败\"}"),
                send("uploadMedia", "\"token\":\"not-a-token\",\"path\":\"" + file + "\",\"key\":\"clip.mp4\""));
    }
}
