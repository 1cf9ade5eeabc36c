/*
 * Holds the device's push-stream settings, parsed from a JSON file in a watched folder, as a
 * single shared instance. initObsConfigFile starts a folder observer and parses the file once if
 * it exists. After that, each MODIFY event from SingleFileObserver reaches onNotify, which queues
 * a reparse on one background thread so reparses never overlap one another. The getters return
 * whatever the latest parse left in the fields; these fields have no locking, so a reader on
 * another thread may see a parse half done.
 */
package org.garsario.config;

import android.os.FileObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.garsario.Abbreviation.ErrorLogger;
import org.webrtc.Logging;

import androidx.annotation.NonNull;

public class ParametersConfigManage {
    private final static String TAG = "ParametersConfigManage";
    private final static ParametersConfigManage INSTANCE = new ParametersConfigManage();
    /**
     * One worker thread runs the reparses triggered by file events, in the order they arrive.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String signalAddress = "";
    private String sn = "";
    private String mediaReportApi = "";
    private String mediaAuthApi = "";
    /**
     * Maps each external TURN IP to its internal IP, filled from the turnIps array.
     */
    private Map<String, String> turnIps = new HashMap<>();
    private boolean obsFileExists;

    // The folder is the system property ysj.device.config.dir when set, else /vendor/mp/.
    private String obsFolder = System.getProperty("ysj.device.config.dir", "/vendor/mp/");
    /**
     * parseProtocol accepts only this exact path string.
     */
    private String obsFile = new File(obsFolder, "push_stream_config").getPath();
    private SingleFileObserver mSingleFileObserver;

    private ParametersConfigManage() {
    }

    /**
     * Returns true only for an existing, non-empty file; a missing file gives false even when
     * isCreate makes an empty one, and a creation failure is only printed.
     */
    private boolean checkFile(String filePath, boolean isCreate) {
        File checkFile = new File(filePath);

        if (!checkFile.exists()) {
            if (isCreate) {
                try {
                    checkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            return checkFile.length() != 0;
        }
    }

    private boolean checkObsFileExists(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    public static ParametersConfigManage getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("all")
    private String readFileAsString(String filePath) {
        File file = new File(filePath);

        // Waits for a writer to finish: the file is checked up to six times (maxRetries 5, 4, 3,
        // 2, 1, 0), with a 100 ms sleep after each empty check, about 600 ms in all. A file still
        // empty then yields "", while a missing file yields null at any attempt.
        int maxRetries = 5;
        do {
            if (!file.exists()) {
                Logging.e(TAG, "file is not exist");
                return null;
            }
            if (file.length() == 0) {
                Logging.e(TAG, "file is empty");
            } else {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (--maxRetries >= 0);
        if (maxRetries < 0) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        try {
            // readLine drops line terminators, so lines are joined with nothing between them; JSON
            // still parses because line breaks between tokens are only whitespace.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }

    /**
     * Gives null both when the map is empty and when the external IP key is absent.
     */
    public String getInternalIp(String key) {
        if (turnIps.size() > 0) {
            return turnIps.get(key);
        }

        return null;
    }

    public String getMediaAuthApi() {
        return this.mediaAuthApi;
    }


    public String getMediaReportApi() {
        return this.mediaReportApi;
    }

    public boolean getObsFileExists() {
        return obsFileExists;
    }

    public String getSignalAddress() {
        return signalAddress;
    }

    public String getSn() {
        return sn;
    }

    public void initObsConfigFile() {
        // Watching the folder with MODIFY starts before the existence check, so writes to a file
        // that appears later still trigger a parse.
        mSingleFileObserver = new SingleFileObserver(obsFolder, FileObserver.MODIFY);
        mSingleFileObserver.startWatching();

        obsFileExists = checkObsFileExists(obsFile);
        if (obsFileExists) {
            ErrorLogger.logInfo("initObsConfigFile: ",  obsFile, TAG);
            // isCheck false skips checkFile; readFileAsString does its own empty-file retries.
            parseProtocol(false, obsFile);
        }
    }

    /**
     * The path argument is not used: a change to any file in the folder reparses obsFile.
     */
    public void onNotify(@NonNull String Path) {
        executor.execute(() -> {
            ErrorLogger.logInfo("Path: ",  obsFile, TAG);
            parseProtocol(false, obsFile);
                });
    }

    public void onStopObsConfigFile() {
        if (mSingleFileObserver != null) {
            mSingleFileObserver.stopWatching();
        }
    }

    public void parseProtocol(boolean isCheck, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            Logging.e(TAG, "error, input path is null");
            return;
        }
        if ((isCheck) && !checkFile(filePath, false)) {
            Logging.w(TAG, filePath + " is not exist and create it, or file content is empty");
            return;
        }

        if (!filePath.equals(obsFile)) {
            Logging.e(TAG, "error, [" + obsFile + "] + mismatch [" + filePath+"]");
            return;
        }

        // The flag is set before reading, so it stays true even if the read or parse below fails.
        obsFileExists = true;
        String content = readFileAsString(filePath);
        if ((content == null) || (content.isEmpty())) {
            Logging.e(TAG, "readFileAsString failed: content is null");
            return;
        }
        // The map is cleared only once content is read; if the JSON then fails to parse, the map
        // stays empty while the string fields keep their old values.
        turnIps.clear();

        JSONObject json;
        try {
            json = new JSONObject(content);
            Logging.d(TAG, "json: " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Each key is optional and a missing one keeps its previous value; a getString failure
        // returns at once, leaving every later field unchanged.
        if (json.has("signalAddress")) {
            try {
                signalAddress = json.getString("signalAddress");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (json.has("sn")) {
            try {
                sn = json.getString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (json.has("mediaReportApi")) {
            try {
                mediaReportApi = json.getString("mediaReportApi");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (json.has("mediaAuthApi")) {
            try {
                mediaAuthApi = json.getString("mediaAuthApi");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // Each entry needs both externalIp and internalIp; a repeated externalIp is overwritten by
        // the later entry, and a bad entry ends the loop, keeping the entries added before it.
        if (json.has("turnIps")) {
            JSONArray turnIpsArray;
            try {
                turnIpsArray = json.getJSONArray("turnIps");
                for (int i = 0; i < turnIpsArray.length(); i++) {
                    JSONObject turnIpObject = turnIpsArray.getJSONObject(i);
                    String externalIp = turnIpObject.getString("externalIp");
                    String internalIp = turnIpObject.getString("internalIp");
                    turnIps.put(externalIp, internalIp);
                }
                Logging.d(TAG, "turnIps: " + turnIps.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
