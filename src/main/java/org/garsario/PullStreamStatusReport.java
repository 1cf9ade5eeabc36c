/*
 * Gathers WebRTC connection details for a pulled stream and posts them as one JSON status report
 * over HTTP. setClientInfo stores the client identity and sends a report with status 1. setSdp
 * pulls the first ICE candidate out of the local and remote descriptions into address fields.
 * setReportInfo turns a stats JSON into a packet loss rate and round-trip time, then sends a
 * report with status 0. Each report runs on its own new thread, which reads the instance fields
 * through the static getters when it sends, so it carries whatever the setters last stored. No
 * report goes out until setClientInfo has supplied a non-null userIdentity.
 */
package org.garsario;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.garsario.Abbreviation.ErrorLogger;
import org.garsario.config.ParametersConfigManage;
import org.garsario.exec_cmd.ShellUtil;
import org.garsario.exec_cmd.SysProp;
import org.garsario.util.AsyncHttpURLConnection;
import org.webrtc.Logging;

public class PullStreamStatusReport {
    private static final String TAG = "PullStreamStatusReport";
    /**
     * SDK version supplied by setClientInfo and sent as user_info.sdk_version.
     */
    private String clentSdkVersion;
    /**
     * Gate for every report: startPullStreamStatusReport returns early while this is null.
     */
    private String userIdentity;
    /**
     * Client IP given to setClientInfo; when null, the report's user_ip falls back to remoteIp
     * parsed by setSdp.
     */
    private String userIp; // client-ip IP
    /**
     * The fields from here through remoteNetworkId are filled by setSdp from regex groups.
     * Optional groups that did not match stay null, and the report then omits the matching JSON
     * keys.
     */
    private String localIp;
    private String localPort;
    private String localType;
    private String localRelatedAddress;
    private String localRelatedPort;
    private String localNetworkId;
    private String remoteIp;
    private String remotePort;
    private String remoteType;
    private String remoteRelatedAddress;
    private String remoteRelatedPort;
    private String remoteNetworkId;

    /**
     * System property key read for the report URL; a non-empty media report API in
     * ParametersConfigManage takes precedence over it.
     */
    private String propertyClientInfo = "persist.sys.MediaReport";
    /**
     * System property key read for the instance serial number; a non-empty SN in
     * ParametersConfigManage takes precedence over it.
     */
    private String propertySnKey = "persist.sys.SN";

    /**
     * Round-trip time in whole milliseconds. It keeps its last value when a stats update lacks a
     * matching selected pair, and a value of 0 is left out of the report.
     */
    private long currentRoundTripTime = 0;
    /**
     * Loss as a percentage (2.0 means 2%). It is only recomputed when packetsSent is positive, and
     * 0 is left out of the report.
     */
    private double lostRate = 0;

    /**
     * Set to true only by setClientInfo and never cleared in this class, so it tells whether an
     * initial report was requested.
     */
    private boolean isReport = false;
    public boolean isReport(){
        return isReport;
    }

    public PullStreamStatusReport() {
    }

    // 第一次上报上线状态
    public void setClientInfo(String clentSdkVersion, String userIdentity, String userIp) {
        ErrorLogger.log("setClientInfo  1ss1", clentSdkVersion, TAG);
        this.clentSdkVersion = clentSdkVersion;
        this.userIdentity = userIdentity;
        this.userIp = userIp;
        isReport = true;
        startPullStreamStatusReport(false);
    }

    /**
     * Expects a JSON object whose "stats" array holds entries with "type" and "id". Any JSON
     * error, such as a malformed string or a missing key like "kind" or "packetsLost", is caught
     * silently. Whatever was parsed before the error stays in the fields, and a status-0 report is
     * still sent.
     */
    public void setReportInfo(String statsReport) {
        try {
            JSONArray jsonArray = null;
            JSONObject stats = null;
            JSONObject inboundRTPAudio = null;
            JSONObject inboundRTPVideo = null;
            // Candidate pairs keyed by their id; a repeated id keeps the later entry.
            Map<String, JSONObject> candidatePairElements = new HashMap<String, JSONObject>();

            JSONObject report = new JSONObject(statsReport);
            jsonArray = report.getJSONArray("stats");

            if (jsonArray == null) {
                Logging.d(TAG, "startPullStreamStatusReport 00");
                startPullStreamStatusReport(true);
                return;
            }
            int length = jsonArray.length();
            // One pass classifies the entries. For transport and each inbound-rtp kind, the last
            // matching entry wins if the array holds several.
            for (int i = 0; i < length; i++) {
                JSONObject reportObj = jsonArray.getJSONObject(i);
                String type = reportObj.getString("type");
                String id = reportObj.getString("id");
                if (type.equals("transport")) {
                    stats = reportObj;
                }
                if (type.equals("candidate-pair")) {
                    candidatePairElements.put(id, reportObj);
                }
                if (type.equals("inbound-rtp")) {
                    String kind = reportObj.getString("kind");
                    if (kind != null) {
                        if (kind.equals("video")) {
                            inboundRTPVideo = reportObj;
                        }
                        if (kind.equals("audio")) {
                            inboundRTPAudio = reportObj;
                        }
                    }
                }
            }

            String selectedCandidatePairId = null;
            long packetsSent = 0;
            long packetsLost = 0;

            // transport
            if (stats != null) {
                // The selected pair id links the transport entry to one candidate-pair entry in
                // the loop below.
                selectedCandidatePairId = stats.getString("selectedCandidatePairId");
                stats.getLong("bytesSent");
                packetsSent = stats.getLong("packetsSent");
            }

            // inbound-rtp:video audio
            long packetsLostVideo = 0;
            long packetsLostAudio = 0;
            if (inboundRTPAudio != null) {
                packetsLostAudio = inboundRTPAudio.getLong("packetsLost");
            }
            if (inboundRTPVideo != null) {
                packetsLostVideo = inboundRTPVideo.getLong("packetsLost");
            }
            // Video and audio losses are summed, and a missing kind counts as 0.
            packetsLost = packetsLostVideo + packetsLostAudio;
            if (packetsSent > 0) {
                // Loss percentage is lost over the transport's packetsSent. For example, 30 video
                // plus 10 audio lost against 2000 sent gives 100 * 40 / 2000 = 2.0. Without the
                // packetsSent check, a zero count would produce Infinity or NaN.
                lostRate = 100.0 * ((double) packetsLost / (double) packetsSent);
            }

            // candidate-pair
            Collection<JSONObject> arr = candidatePairElements.values();
            for (JSONObject object : arr) {
                if (object != null) {
                    String transportId = object.getString("id");
                    if (transportId != null) {
                        // Only the pair whose id equals the transport's selectedCandidatePairId
                        // updates RTT. If no transport was found the id is null, equals never
                        // matches, and RTT is unchanged.
                        if (transportId.equals(selectedCandidatePairId)) {
                            // The stats value is in seconds; multiplying by 1000 and taking
                            // longValue truncates to milliseconds, e.g. 0.0456 s gives 45.6 and
                            // then 45.
                            Double rtt = (object.getDouble("currentRoundTripTime")) * 1000;
                            currentRoundTripTime = rtt.longValue();
                        }
                    }
                }
            }

        } catch (Exception e) {

        }

        // Runs after both success and a swallowed exception, so every stats update produces a
        // status-0 report.
        startPullStreamStatusReport(true);
    }


    // localDescription  remoteDescription
    public void setSdp(String localDescription, String remoteDescription) {
        try {
            // Groups 1 to 6 are foundation, component, protocol, priority, address and port, and
            // group 7 is the type after "typ". The optional tails capture raddr (8), rport (9),
            // generation (10), ufrag (11), network-id (12) and network-cos (13). The tails must
            // appear in that order, separated by single spaces, for later groups to be captured.
            String pattern = "candidate:(\\S+) (\\d+) (\\S+) (\\d+) (\\S+) (\\d+) typ (\\S+)(?: raddr (\\S+) rport (\\d+))?(?: generation (\\d+))?(?: ufrag (\\S+))?(?: network-id (\\d+))?(?: network-cos (\\d+))?";

            // 解析本地信息
            Pattern localPattern = Pattern.compile(pattern);
            Matcher localMatcher = localPattern.matcher(localDescription);
            // find() stops at the first candidate line in the description, so only one candidate
            // per side is recorded.
            if (localMatcher.find()) {

                localIp = localMatcher.group(5);
                localPort = localMatcher.group(6);
                localType = localMatcher.group(7);
                // Groups 8, 9 and 12 return null when their optional part is absent, for example
                // on a host candidate with no raddr.
                localRelatedAddress = localMatcher.group(8);
                localRelatedPort = localMatcher.group(9);
                localNetworkId = localMatcher.group(12);

                Logging.d(TAG, "localIp: " + localIp);
                Logging.d(TAG, "localPort: " + localPort);
                Logging.d(TAG, "localType: " + localType);
                Logging.d(TAG, "localRelatedAddress: " + localRelatedAddress);
                Logging.d(TAG, "localRelatedPort: " + localRelatedPort);
                Logging.d(TAG, "localNetworkId: " + localNetworkId);
            } else {
                Logging.d(TAG, "Invalid local candidate string");
            }

            // 解析远端信息
            Pattern remotePattern = Pattern.compile(pattern);
            Matcher remoteMatcher = remotePattern.matcher(remoteDescription);
            if (remoteMatcher.find()) {

                remoteIp = remoteMatcher.group(5);
                remotePort = remoteMatcher.group(6);
                remoteType = remoteMatcher.group(7);
                remoteRelatedAddress = remoteMatcher.group(8);
                remoteRelatedPort = remoteMatcher.group(9);
                remoteNetworkId = remoteMatcher.group(12);

                Logging.d(TAG, "remoteIp: " + remoteIp);
                Logging.d(TAG, "remotePort: " + remotePort);
                Logging.d(TAG, "remoteType: " + remoteType);
                Logging.d(TAG, "remoteRelatedAddress: " + remoteRelatedAddress);
                Logging.d(TAG, "remoteRelatedPort: " + remoteRelatedPort);
                Logging.d(TAG, "remoteNetworkId: " + remoteNetworkId);
            } else {
                Logging.d(TAG, "Invalid remote candidate string");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag chooses the JSON status: false sends 1 (from setClientInfo) and true sends 0 (from
     * setReportInfo). All work, including the shell command and the HTTP request, happens on a new
     * thread started per call.
     */
    public void startPullStreamStatusReport(boolean isDisconnect) {
        if (userIdentity == null) {
            Logging.e(TAG, "userIdentity is null");
            return;
        }
        // An anonymous Runnable cannot call the private fields directly without this instance, so
        // it goes through the static getters with PullStreamStatusReport.this.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The configured report API, if set, overrides the system property
                String reportAddr = SysProp.get(getPropertyClientInfo(PullStreamStatusReport.this),
                        "http://127.0.0.1:9888/api/blade-pass/media/report");

                String gifAddr = ParametersConfigManage.getInstance().getMediaReportApi();
                // An empty config value means unset, so the system property result or its default
                // is kept.
                if (!gifAddr.isEmpty()) {
                    Logging.d(TAG, "reportAddr = " + gifAddr);
                    reportAddr = gifAddr;
                }

                // The configured SN, if set, overrides the system property
                String sn = SysProp.get(getPropertySnKey(PullStreamStatusReport.this), "123456");
                String configFileSubName = ParametersConfigManage.getInstance().getSn();
                // Same precedence as the address: a non-empty configured SN replaces the system
                // property value.
                if (!configFileSubName.isEmpty()) {
                    Logging.d(TAG, "configFileSubName = " + configFileSubName);
                    sn = configFileSubName;
                }

                String sendMessage = null;
                Logging.d(TAG, reportAddr + "   sn: " + sn);
                try {
                    JSONObject reportJson = new JSONObject();
                    reportJson.put("status", isDisconnect ? 0 : 1);
                    // forwarding_server is sent only when both the local address and port are
                    // known, joined as "address:port".
                    if (getLocalIp(PullStreamStatusReport.this) != null
                            && getLocalPort(PullStreamStatusReport.this) != null) {
                        reportJson.put("forwarding_server", getLocalIp(PullStreamStatusReport.this) + ":"
                                + getLocalPort(PullStreamStatusReport.this));
                    }
                    reportJson.put("instance_id", sn);
                    // 获取前台应用
                    Logging.d(TAG, "gif front_app get begin");
                    // The output of this shell command becomes package_name, and the key is left
                    // out when the command returns null.
                    String frontAppName = ShellUtil.execCommand("gif front_app get", false, true);
                    Logging.d(TAG, "gif front_app get end");
                    if (frontAppName != null) {
                        reportJson.put("package_name", frontAppName);
                    }

                    JSONObject userInfo = new JSONObject();
                    userInfo.put("sdk_version", getClentSdkVersion(PullStreamStatusReport.this));
                    userInfo.put("user_identity", getUserIdentity(PullStreamStatusReport.this));
                    // user_ip prefers the IP from setClientInfo and otherwise falls back to the
                    // remote candidate address, which may also be null.
                    if (getUserIp(PullStreamStatusReport.this) != null) {
                        userInfo.put("user_ip", getUserIp(PullStreamStatusReport.this));
                    } else {
                        userInfo.put("user_ip", getRemoteIp(PullStreamStatusReport.this));
                    }
                    reportJson.put("user_info", userInfo);

                    // 本地网址信息
                    JSONObject localSdpJson = new JSONObject();
                    if (getLocalIp(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localIp", getLocalIp(PullStreamStatusReport.this));
                    }
                    if (getLocalPort(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localPort", getLocalPort(PullStreamStatusReport.this));
                    }
                    if (getLocalType(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localType", getLocalType(PullStreamStatusReport.this));
                    }
                    if (getLocalRelatedAddress(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localRelatedAddress", getLocalRelatedAddress(PullStreamStatusReport.this));
                    }
                    if (getLocalRelatedPort(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localRelatedPort", getLocalRelatedPort(PullStreamStatusReport.this));
                    }
                    if (getLocalNetworkId(PullStreamStatusReport.this) != null) {
                        localSdpJson.put("localNetworkId", getLocalNetworkId(PullStreamStatusReport.this));
                    }
                    reportJson.put("localSdp", localSdpJson);

                    // 远端网址信息
                    JSONObject remoteSdpJson = new JSONObject();
                    if (getRemoteIp(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remoteIp", getRemoteIp(PullStreamStatusReport.this));
                    }
                    if (getRemotePort(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remotePort", getRemotePort(PullStreamStatusReport.this));
                    }
                    if (getRemoteType(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remoteType", getRemoteType(PullStreamStatusReport.this));
                    }
                    if (getRemoteRelatedAddress(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remoteRelatedAddress", getRemoteRelatedAddress(PullStreamStatusReport.this));
                    }
                    if (getRemoteRelatedPort(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remoteRelatedPort", getRemoteRelatedPort(PullStreamStatusReport.this));
                    }
                    if (getRemoteNetworkId(PullStreamStatusReport.this) != null) {
                        remoteSdpJson.put("remoteNetworkId", getRemoteNetworkId(PullStreamStatusReport.this));
                    }
                    reportJson.put("remoteSdp", remoteSdpJson);

                    // 状态信息
                    JSONObject streamStatusJson = new JSONObject();
                    // transportType is "relay" if either side's candidate type is relay and "p2p"
                    // for any other pair of types. The key is left out until setSdp has set both
                    // types.
                    if (getRemoteType(PullStreamStatusReport.this) != null
                            && getLocalType(PullStreamStatusReport.this) != null) {
                        if (getRemoteType(PullStreamStatusReport.this).equals("relay")
                                || getLocalType(PullStreamStatusReport.this).equals("relay")) {
                            streamStatusJson.put("transportType", "relay");
                        } else {
                            streamStatusJson.put("transportType", "p2p");
                        }
                    }

                    if (getCurrentRoundTripTime(PullStreamStatusReport.this) != 0) {
                        streamStatusJson.put("rtt", getCurrentRoundTripTime(PullStreamStatusReport.this));
                    }
                    if (getLostRate(PullStreamStatusReport.this) != 0) {
                        streamStatusJson.put("lostRate", getLostRate(PullStreamStatusReport.this));
                    }
                    // Stamped with the time this report is built, in epoch milliseconds, not the
                    // time the stats were taken.
                    streamStatusJson.put("pullStreamTime", System.currentTimeMillis());
                    reportJson.put("streamStatus", streamStatusJson);

                    sendMessage = reportJson.toString();
                    Logging.w(TAG, sendMessage);
                    AsyncHttpURLConnection httpConnection = new AsyncHttpURLConnection(
                            "POST", reportAddr, sendMessage, new AsyncHttpURLConnection.AsyncHttpEvents() {
                        @Override
                        public void onHttpError(String errorMessage) {
                            Logging.d(TAG, errorMessage);
                        }

                        @Override
                        public void onHttpComplete(String response) {
                            try {
                                Logging.d(TAG, "onHttpComplete: " + response);
                                JSONObject roomJson = new JSONObject(response);
                                // The response must be JSON with an int "status" and a string
                                // "msg". A missing key or non-JSON body raises JSONException,
                                // which is logged here, and status 0 counts as success.
                                int returnCode = roomJson.getInt("status");
                                roomJson.getString("msg");
                                if (returnCode == 0) {
                                    Logging.d(TAG, "report succeed");
                                } else {
                                    Logging.d(TAG, "report fail");
                                }
                            } catch (JSONException e) {
                                LogUtil.log("GAE POST JSON error: ", e.toString(), TAG);
                            }
                        }
                    });
                    // The body is the JSON text built above, so the content type declares JSON in
                    // UTF-8.
                    httpConnection.setContentType("application/json;charset=UTF-8");
                    httpConnection.send();
                } catch (JSONException e) {
                }
            }
        }).start();

    }

    /**
     * Static accessors from here to the end take the instance as a parameter; they exist so the
     * report thread can read each field of the enclosing object.
     */
    public static String getPropertyClientInfo(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.propertyClientInfo;
    }

    public static String getPropertySnKey(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.propertySnKey;
    }

    public static String getClentSdkVersion(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.clentSdkVersion;
    }

    public static String getUserIdentity(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.userIdentity;
    }

    public static String getUserIp(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.userIp;
    }

    public static String getLocalIp(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localIp;
    }

    public static String getLocalPort(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localPort;
    }

    public static String getLocalType(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localType;
    }

    public static String getLocalRelatedAddress(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localRelatedAddress;
    }

    public static String getLocalRelatedPort(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localRelatedPort;
    }

    public static String getLocalNetworkId(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.localNetworkId;
    }

    public static String getRemoteIp(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remoteIp;
    }

    public static String getRemotePort(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remotePort;
    }

    public static String getRemoteType(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remoteType;
    }

    public static String getRemoteRelatedAddress(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remoteRelatedAddress;
    }

    public static String getRemoteRelatedPort(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remoteRelatedPort;
    }

    public static String getRemoteNetworkId(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.remoteNetworkId;
    }

    /**
     * Milliseconds, truncated as computed in setReportInfo; 0 means no RTT has been recorded yet.
     */
    public static long getCurrentRoundTripTime(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.currentRoundTripTime;
    }

    /**
     * Percentage computed from the summed inbound losses over transport packetsSent.
     */
    public static double getLostRate(PullStreamStatusReport pullStreamStatusReport) {
        return pullStreamStatusReport.lostRate;
    }
}
