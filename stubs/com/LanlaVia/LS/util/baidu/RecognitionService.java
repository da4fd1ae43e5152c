// Stand-in for the camera and image-recognition service behind ImageRecognitionManager: there is no
// camera or recognition service here. "Opening the camera" succeeds when the results file exists, and
// each "shot + recognition" returns that file's text, in the service's answer form
// {"data":[{"name":"...","score":0.93}, ...]}. The file is the system property stub.recognition,
// by default stubs/recognition.json (relative to the working directory).
package com.LanlaVia.LS.util.baidu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RecognitionService {

    private static File resultsFile() {
        return new File(System.getProperty("stub.recognition", "stubs/recognition.json"));
    }

    /**
     * 打开摄像头和识别服务，成功返回 true
     */
    public static boolean open() {
        return resultsFile().isFile();
    }

    /**
     * 拍一张并识别，返回识别结果 json
     */
    public static String recognize() throws IOException {
        return new String(Files.readAllBytes(resultsFile().toPath()), StandardCharsets.UTF_8);
    }
}
