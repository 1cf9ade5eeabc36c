/*
 * Runs one remote-streaming session over a WebSocket and carries its binary protocol both ways.
 * connect() stores the session parameters and opens a WSClient with this driver as listener.
 * onOpen() sends the auth request, and a 1001 reply with code 0 sets authorized, notifies the
 * callback and starts the delay-probe and reply-timeout threads. start2() spins until authorized
 * and then sends the play request built from values stored by configurePlay(). The write methods
 * encode through MessageBuilder, mostly with sessionId, and many send while holding the shared
 * lock. Incoming frames are split into type, length and value and dispatched by type to parsers
 * and the callback; stop2() releases the client and sets stopped, which ends both worker loops.
 */
package com.smart.socket.jlang.session;

import android.util.Log;

import com.smart.log.SmartLog;
import com.smart.socket.WSClient;
import com.smart.socket.jlang.BaseSocketDriver;
import com.smart.socket.jlang.MessageBuilder;
import com.smart.socket.error.EncodeException;
import com.smart.socket.error.ErrorCode;
import com.smart.socket.message.AnswerMessage;
import com.smart.socket.message.AuthResponse;
import com.smart.socket.message.CandidateMessage;
import com.smart.socket.message.ControlDelayMessage;
import com.smart.socket.message.ControlEventMessage;
import com.smart.socket.message.ControlMessage2003;
import com.smart.socket.message.ControlMessage2005;
import com.smart.socket.message.ControlMessage2007;
import com.smart.socket.message.ControlMessage2011;
import com.smart.socket.message.ControlMessage2013;
import com.smart.socket.message.DelayMessage;
import com.smart.socket.message.IceMessage;
import com.smart.socket.message.MessageResult1099;
import com.smart.socket.message.OutputScreenMessage;
import com.smart.socket.message.PlayResponse;
import com.smart.socket.message.StatusMessage;
import com.smart.socket.message.StreamAudioMessage;
import com.smart.socket.message.StreamMessage4001;
import com.smart.socket.message.StreamMessage4002;
import com.smart.socket.message.StreamMessage4003;
import com.smart.socket.message.StreamMessage4005;
import com.smart.socket.message.StreamMessage4006;
import com.smart.socket.message.StreamMessage4007;
import com.smart.socket.message.StreamMessage4008;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class JLangSocketDriver extends BaseSocketDriver implements WSClient.WebSocketListener {

    /**
     * Encodes every outgoing request; the driver only chooses which builder to call and sends the
     * resulting bytes.
     */
    private MessageBuilder messageBuilder;
    /**
     * Parsed once in connect() and reused by restart() to build a fresh WSClient for the same
     * server.
     */
    private URI uri;
    /**
     * Replaced by restart() when the old connection is down; every send goes through whichever
     * instance is current.
     */
    private WSClient client;
    /**
     * Started together on the first successful auth and reused across later auths while they are
     * still alive.
     */
    private Thread delaySenderThread, timeoutThread;
    private String token;
    private String userId;
    /**
     * Passed into most encoded requests; connect() and setSessionId() are the two places that
     * change it.
     */
    private String sessionId;
    private String url;
    private String appId;
    /**
     * Starts as empty, but configurePlay() can set it to null, so writePlayCommand() maps null
     * back to "" before encoding.
     */
    private String extraInfo = "";
    /**
     * Set only by connect(); the value 2 makes writePlayCommand() send the second play variant.
     */
    private int streamMode;
    private int protocolVersion;
    private int platform;
    /**
     * These five video values are stored by configurePlay() and read only when writePlayCommand()
     * builds the play request.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoQuality;
    private int bitrate;
    private int fps;

    private DriverCallback callback;

    /**
     * Reset to 0 by connect() and incremented on every onOpen(), so the first successful open
     * reports 1 to onConnected().
     */
    private int reconnectCount = 0;
    /**
     * True only between onOpen() and a close or stop2(); sendAuth() drops the auth request while
     * it is false.
     */
    private boolean socketOpen = false;
    /**
     * Starts true and is cleared by onClose(); while it is false the delay sender loops without
     * sending.
     */
    private boolean connected = true;
    /**
     * The only exit condition for both worker loops; restart() also does nothing while it is set.
     */
    private boolean stopped = false;

    /**
     * Zero-length array used purely as a monitor to serialise sends and the start, stop and
     * restart sequences.
     */
    private final byte[] lock = new byte[0];
    /**
     * Updated each time a 2009 delay reply arrives; TimeoutChecker measures the silence since this
     * moment.
     */
    private long lastDelayTime = System.currentTimeMillis();
    /**
     * Gates key and touch input only; every other write ignores it.
     */
    private boolean inputEnabled = true;
    /**
     * Volatile because the socket callback thread writes it while start2() reads it in a spin loop
     * on another thread.
     */
    private volatile boolean authorized = false;
    /**
     * Time of the last move event that was sent; only action 2 reads or updates it, so down and up
     * events never reset the throttle window.
     */
    long lastTouchTime = 0;

    public JLangSocketDriver(MessageBuilder messageBuilder) {
        this.messageBuilder = messageBuilder;
    }

    /**
     * Bit masks for writeAvPlay(): playType 1 selects video only, 2 audio only, 3 both, and 0
     * neither.
     */
    private int videoPlayBit = 1;
    private int audioPlayBit = 2;


    /**
     * Background probe: about once a second, while not stopped and connected, sends the current
     * local time, which the server echoes back as a 2009 message.
     */
    public class DelaySender implements Runnable {

        @Override
        public void run() {
            Log.d("JLangDriver", "Start sending delay commands");
            while (true) {
                if (stopped) {
                    break;
                }
                // When disconnected this continues straight back to the stop check without
                // sleeping, so it keeps looping until the link returns or stop2() runs.
                if (!connected) {
                    continue;
                }
                try {
                    // The sleep comes before the send, so the first probe leaves roughly one
                    // second after the thread starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop goes on; the loop ends only
                    // through the stopped flag.
                    e.printStackTrace();
                }
                long time = System.currentTimeMillis();

                writeDelay(time);
            }
            Log.d("JLangDriver", "Stop sending delay commands");
        }
    }

    /**
     * Watchdog that wakes once a second, whether connected or not, and reports an error when no
     * delay reply has arrived for more than five seconds.
     */
    public class TimeoutChecker implements Runnable {

        @Override
        public void run() {
            while (true) {
                if (stopped) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long time = System.currentTimeMillis();
                // no delay answer for more than 5 s
                if (time - lastDelayTime > 5000) {
                    callback.onError(60510007);
                    // Resetting the timestamp spaces repeated reports: with the last reply at t=0,
                    // the error fires near t=6 s, then near t=12 s while replies stay missing.
                    lastDelayTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public boolean isInputEnabled() {
        return inputEnabled;
    }

    @Override
    public int setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        return 0;
    }

    @Override
    public void setCallback(DriverCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 once the connection attempt starts, before the socket opens; auth follows later in
     * onOpen(). The callback must already be set, since the URL error path calls it without a null
     * check.
     */
    @Override
    public int connect(String serverUrl, String token, String sessionId, String appKey,
                       String userId, int protocolVersion, int platform, int streamMode) {

        this.url = serverUrl;
        this.token = token;
        this.sessionId = sessionId;
        this.appId = appKey;
        this.userId = userId;
        this.protocolVersion = protocolVersion;
        this.platform = platform;
        this.streamMode = streamMode;
        // Clearing stopped here lets the worker loops and restart() run again after an earlier
        // stop2().
        this.reconnectCount = 0;
        this.stopped = false;

        try {
            uri = new URI(this.url);
        } catch (URISyntaxException e) {
            // A malformed URL is reported through the callback and returns -1; no client is
            // created in that case.
            callback.onError(ErrorCode.WS_NETWORK_STATE_ERR.getCode());
            SmartLog.e("JLangDriver", "host format error!" + e);
            return -1;
        }
        SmartLog.e("JLangDriver", "websocket create connect!");
        client = new WSClient(uri, this);
        client.Connect();
        return 0;
    }

    /**
     * Called only from onOpen(); it builds the request first and then silently drops it if the
     * socket is no longer open.
     */
    private void sendAuth() {
        byte[] bytes = messageBuilder.buildAuth(sessionId, token, userId, protocolVersion, platform, appId, streamMode);
        if (!socketOpen) {
            return;
        }
        SmartLog.d("JLangDriver", "websocket request content- auth(), sessionId=" + sessionId);
        client.Send(bytes);
    }

    /**
     * Only stores the values and clears stopped; nothing is sent until start2() calls
     * writePlayCommand().
     */
    @Override
    public int configurePlay(int width, int height, int videoQuality, int bitrate, int fps, int streamMode, String info, String videoMimeType) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoQuality = videoQuality;
        this.bitrate = bitrate;
        this.fps = fps;
        this.extraInfo = info;
        this.stopped = false;

        return 0;
    }

    /**
     * Sent without taking the lock and without checking the input flag; it always returns 0.
     */
    @Override
    public int writeMicHead(int micStreamType, int micSampleRate, int micSampleBit) {
        Log.d("JLangDriver", "write mic head" + ",type=" + micStreamType + ",sampleRate=" + micSampleRate + ",channel=" + micSampleBit);
        byte[] bytes = messageBuilder.buildMicHead(micStreamType, micSampleRate, micSampleBit);
        client.Send(bytes);
        return 0;
    }

    /**
     * Builds the play request from the values stored by configurePlay(), with the stream mode
     * chosen at connect().
     */
    public void writePlayCommand() {
        Log.d("JLangDriver", "websocket request content- writePlay()");

        // The default request passes the fixed arguments 1, 0, 0, with an empty string where the
        // variant below differs.
        byte[] request = messageBuilder.buildPlay(videoWidth, fps, bitrate, videoHeight, videoQuality, 1, 0, 0,
                extraInfo == null ? "" : extraInfo, "", sessionId);

        // stream mode 2 uses the 48000 / 2 variant of the play request
        if (streamMode == 2) {
            request = messageBuilder.buildPlay(videoWidth, fps, bitrate, videoHeight, videoQuality,
                    1, 48000, 2,
                    extraInfo == null ? "" : extraInfo,
                    "", sessionId);
        }

        client.Send(request);
    }

    /**
     * Note the builder's argument order (framerate, bitrate, width, height); the quality value is
     * only logged and is not encoded.
     */
    @Override
    public int writeVideoConfig(int videoWidth, int videoHeight, int quality, int bitrate, int framerate) {
        byte[] request = messageBuilder.buildVideoConfig(framerate, bitrate, videoWidth, videoHeight, sessionId);
        Log.d("JLangDriver", String.format("websocket request content- width=%s,height=%s,videoQuality=%s,bitrate=%s,fps=%s",
                videoWidth, videoHeight, quality, bitrate, framerate));
        synchronized (lock) {
            client.Send(request);
        }
        return 0;
    }

    /**
     * A disabled input flag returns 0, so callers see success even though nothing was sent.
     */
    @Override
    public int writeKeyEvent(String status, boolean keyCode) {
        if (!this.inputEnabled) {
            Log.d("JLangDriver", "keyBoard command is disabled");
            return 0;
        }
        Log.d("JLangDriver", "write keyboard," + "action" + "=" + status + ",isDown=" + keyCode);
        synchronized (lock) {
            try {
                // Without a session id nothing is built and -1 is returned; the early return also
                // releases the lock.
                if (sessionId == null || sessionId.isEmpty()) {
                    return -1;
                }
                byte[] request = messageBuilder.buildKeyboard(status, keyCode, sessionId);
                client.Send(request);
            } catch (EncodeException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns 0 both when a touch is sent and when it is dropped by the disabled flag or the move
     * throttle; -1 only for a missing point on down or move.
     */
    @Override
    public int writeTouch(int action, int pointCount, int[] pointsX, int[] pointsY) {
        if (!this.inputEnabled) {
            Log.d("JLangDriver", "touch command is disabled");
            return 0;
        }

        // Caps the count at eight, so a call with 10 points encodes and logs only the first 8; the
        // arrays must still hold at least that many entries, or the logging loop fails.
        if (pointCount > 8) {
            pointCount = 8;
        }
        // A zero or negative count is rejected only for actions 0 and 2; any other action is sent
        // with that count unchanged.
        if (pointCount <= 0) {
            if (action == 0 || action == 2) {
                return -1;
            }
        }


        for (int i = 0; i < pointCount; i++) {
            Log.d("JLangDriver", "writeTouch, type:" + action + ", x-" + i + ":" + pointsX[i] + ", y-" + i + ":" + pointsY[i]);
        }


        // move events are throttled to one per 20 ms
        if (action == 2) {
            long touchTime = System.currentTimeMillis();
            // The gap must exceed 20 ms: moves at 0, 15 and 25 ms send the first, drop the second
            // (gap 15) and send the third (gap 25); a gap of exactly 20 is dropped.
            if (touchTime - lastTouchTime > 20) {
                lastTouchTime = touchTime;
            } else {
                return 0;
            }
        }

        byte[] request = messageBuilder.buildTouch(action, pointCount, pointsX, pointsY, sessionId);

        client.Send(request);
        return 0;
    }

    @Override
    public int writeCandidate(String candidate, String sdpMid, int sdpMLineIndex, int serverIndex) {
        Log.d("JLangDriver", "websocket request content- write candidate," + "candidate" + "=" + candidate + ",mid=" + sdpMid + ",mLineIndex=" + sdpMLineIndex + ",completed=" + serverIndex);
        synchronized (lock) {
            byte[] request = messageBuilder.buildCandidate(candidate, sdpMid, sdpMLineIndex, serverIndex, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeOffer(String iceServers) {
        Log.d("JLangDriver", "websocket request content- write offer,iceServer=" + iceServers);
        synchronized (lock) {
            byte[] request = messageBuilder.buildOffer("", sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeString(String str) {
        Log.d("JLangDriver", "write string,str=" + str);
        synchronized (lock) {
            byte[] request = messageBuilder.buildString(str, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeAnswer(String sessionDescription) {
        Log.d("JLangDriver", "websocket request content- write answer");
        synchronized (lock) {
            byte[] request = messageBuilder.buildAnswer(sessionDescription, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeClipboard(String clipboard) {
        Log.d("JLangDriver", "write clipboard," + "str" + "=" + clipboard);
        synchronized (lock) {
            byte[] request = messageBuilder.buildClipboard(clipboard, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeMessageTrans(String message, String service) {
        Log.d("JLangDriver", "write msg trans ,message=" + message + ",service=" + service);
        synchronized (lock) {
            byte[] request = messageBuilder.buildMessageTrans(message, service, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeAvPlay(int playType) {
        Log.d("JLangDriver", "websocket request content- write av play," + "playType" + "=" + playType);
        synchronized (lock) {
            boolean isAudio = (playType & audioPlayBit) != 0;
            boolean isVideo = (playType & videoPlayBit) != 0;
            byte[] request = messageBuilder.buildAvPlay(isAudio, isVideo, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeLocation(float locationX, float locationY, float locationZ, float locationW,
                             float locationD, float locationE, float serverIndex, float locationOld) {
        Log.d("JLangDriver", "write locations,longitude=" + locationX + ",latitude=" + locationY + ",altitude=" + locationZ +
                ",floor=" + locationW + ",horizontalAccuracy=" + locationD + "," + "verticalAccuracy" + "=" + locationE +
                ",speed=" + serverIndex + ",direction=" + locationOld);
        synchronized (lock) {
            byte[] request = messageBuilder.buildLocation(locationX, locationY, locationZ, locationW, locationD, locationE,
                    serverIndex, locationOld, sessionId);
            client.Send(request);
        }
        return 0;
    }

    @Override
    public int writeSensor(int gyroscope, float serverIndex, float locationZ, float locationW) {
        Log.d("JLangDriver", "write sensor,type=" + gyroscope + ",x=" + serverIndex + ",y=" + locationZ + ",z=" + locationW);
        synchronized (lock) {
            byte[] request = messageBuilder.buildSensor(gyroscope, serverIndex, locationZ, locationW, sessionId);
            client.Send(request);
        }
        return 0;
    }

    /**
     * Public and unguarded by the input flag; the time sent here comes back in the 2009 reply and
     * yields the measured delay.
     */
    public void writeDelay(long time) {
        synchronized (lock) {
            Log.d("JLangDriver", "write delay,time=" + time + ",sessionId=" + sessionId);
            byte[] request = messageBuilder.buildDelay(time, sessionId);
            client.Send(request);
        }
    }

    @Override
    public int writeMicData(byte[] array) {
        Log.d("JLangDriver", "write mic data");
        if (array == null || array.length == 0) {
            return -1;
        }
        Log.d("JLangDriver", "data length=" + array.length);
        // Uploads are tagged 3011 for microphone data and 3013 for camera data; empty or null
        // input returns -1 and sends nothing.
        byte[] request = messageBuilder.buildUpload(3011, array);
        client.Send(request);
        return 0;
    }

    @Override
    public int writeCameraHead(int type, int analyserType, int audioEnergy, byte[] spspps) {
        Log.d("JLangDriver", "write camera head");
        // A missing codec header returns -1 before anything is built or sent.
        if (spspps == null || spspps.length == 0) {
            return -1;
        }
        Log.d("JLangDriver", "type=" + type + ",width=" + analyserType + "," + "height=" + audioEnergy + ",spspps length=" + spspps.length);
        byte[] request = messageBuilder.buildCameraHead(type, analyserType, audioEnergy, spspps);
        client.Send(request);
        return 0;
    }

    @Override
    public int writeCameraData(byte[] cameraStreamType) {
        Log.d("JLangDriver", "write camera data");
        if (cameraStreamType == null || cameraStreamType.length == 0) {
            return -1;
        }
        Log.d("JLangDriver", "data length=" + cameraStreamType.length);
        byte[] request = messageBuilder.buildUpload(3013, cameraStreamType);
        client.Send(request);
        return 0;
    }

    /**
     * Busy-waits for at most 15 s until the auth reply sets authorized, then sends play. It
     * returns 0 even on timeout, and it holds the lock throughout, so other locked writes wait
     * until it finishes.
     */
    @Override
    public int start2() {
        boolean flag = true;
        SmartLog.e("JLangDriver", "start !");
        synchronized (lock) {
            long time = System.currentTimeMillis();
            while (true) {
                if (authorized) {
                    break;
                }
                //15S超时
                if (System.currentTimeMillis() - time > 15 * 1000) {
                    // On timeout the play request is skipped and no error is reported to the
                    // callback.
                    flag = false;
                    break;
                }
            }
            if (flag) {
                writePlayCommand();
            }
        }
        return 0;
    }

    /**
     * Clears the socket and auth flags, releases the client, then sets stopped so both worker
     * loops exit on their next check, within about a second.
     */
    @Override
    public void stop2() {
        Log.d("JLangDriver", "websocket request content- stop(), stop=" + stopped);
        synchronized (lock) {
            socketOpen = false;
            authorized = false;
            if (client != null) {
                client.Release();
            }
            stopped = true;
        }
    }

    @Override
    public int setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return 0;
    }

    /**
     * Reconnects only when not stopped, a client exists and it is no longer connected; a live
     * connection is left alone.
     */
    @Override
    public int restart() {
        Log.d("JLangDriver", "websocket request content- reStart() stop=" + stopped);
        synchronized (lock) {
            if (stopped) {
                return 0;
            }
            if (client != null && !client.isConnected()) {
                client = new WSClient(uri, this);
                client.Connect();
                // Clearing authorized makes the following start2() wait for the new connection's
                // auth reply before sending play; start2() can take the lock again because Java
                // monitors are reentrant.
                authorized = false;
                start2();
            }
            return 0;
        }
    }

    /**
     * Runs on the socket thread: it marks the link open, counts the open, sends auth and clears
     * stopped.
     */
    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        this.socketOpen = true;
        this.connected = true;
        this.reconnectCount++;

        SmartLog.d("JLangDriver", "websocket request content- open()");
        sendAuth();
        stopped = false;
    }

    @Override
    public void onMessage(String s) {
        // Text frames are only logged; the protocol is carried entirely in binary frames.
        SmartLog.d("JLangDriver", "service response message=" + s);
    }

    /**
     * Each frame holds one record: a 4-byte type, a 4-byte length, then that many value bytes. Any
     * bytes after the value are ignored, and a frame shorter than the stated length throws.
     */
    @Override
    public void onBinaryMessage(ByteBuffer data) {
        int type = data.getInt();  // 第一个 int 是消息类型
        int length = data.getInt();  // 第二个 int 是消息长度
        if (data.remaining() < length) {
            throw new IllegalArgumentException("TLV data is corrupted: not enough bytes for value.");
        }
        byte[] value = new byte[length];
        data.get(value);

        dispatchMessage(type, value);
    }

    /**
     * Clears the open and connected flags, which pauses the delay sender, but leaves authorized
     * unchanged.
     */
    @Override
    public void onClose(int i, String s, boolean b) {
        Log.e("JLangDriver", String.format("websocket on close,code=%d,reason=%s,remote=%b", i, s, b));
        socketOpen = false;
        connected = false;
        // close code 60501000 is not reported to the callback
        if (i != 60501000) {
            if (callback != null) {
                callback.onError(i);
            }
        }
    }

    @Override
    public void onStateChanged(boolean b) {
        if (callback != null) {
            callback.onStateChanged(b);
        }
    }

    /**
     * Wraps the value bytes and picks a parser by type id; most cases forward the parsed object to
     * the callback with the same id.
     */
    private void dispatchMessage(int id, byte[] data) {
        Log.i("MsgReceiver", String.format("service convert message type-[%s], size=%d", id, data.length));
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        switch (id) {
            case 1001: {
                AuthResponse authResponse = AuthResponse.parse(byteBuffer);
                Log.i("JLangDriver", "authR code=" + authResponse.getCode());
                // A zero code means auth succeeded; any other code reports an auth error and
                // closes the socket.
                if (authResponse.getCode() == 0) {
                    authorized = true;

                    // onConnected() is skipped once stopped is set, but the threads below are
                    // still started.
                    if (callback != null && !stopped) {
                        callback.onConnected(reconnectCount);
                    }
                    connected = true;
                    // Sender and watchdog threads are started on a successful auth only when
                    // they are not already running, so a reconnect reuses the live ones.
                    if (delaySenderThread == null || !delaySenderThread.isAlive()) {
                        delaySenderThread = new Thread(new DelaySender());
                        delaySenderThread.start();
                    }
                    if (timeoutThread == null || !timeoutThread.isAlive()) {
                        timeoutThread = new Thread(new TimeoutChecker());
                        timeoutThread.start();
                    }
                } else {
                    authorized = false;
                    // This failure path calls the callback without the null check used just above
                    // it.
                    callback.onError(ErrorCode.PROTOCOL_AUTH_ERR.getCode());
                    client.Close();
                }
                break;
            }
            case 1003: {
                PlayResponse playResponse = PlayResponse.parse(byteBuffer);
                int parsePlayCode = playResponse.getCode();
                // As with auth, a non-zero play code reports an error and closes the connection
                // instead of forwarding the response.
                if (parsePlayCode == 0) {
                    callback.onMessage(id, playResponse);
                } else {
                    callback.onError(ErrorCode.PROTOCOL_PLAY_ERR.getCode());
                    client.Close();
                }
                break;
            }
            case 1005: {
                StatusMessage message = StatusMessage.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 1007: {
                AnswerMessage answerMessage = AnswerMessage.parse(byteBuffer);
                if (answerMessage.getCode() == 0) {
                    callback.onMessage(id, answerMessage);
                } else {
                    callback.onError(ErrorCode.PROTOCOL_ANSWER_ERR.getCode());
                    client.Close();
                }
                break;
            }
            case 1008: {
                CandidateMessage message = CandidateMessage.parse(byteBuffer);
                // A candidate that parses to null is dropped without a callback or a log line.
                if (message != null) {
                    callback.onMessage(id, message);
                    Log.i("MsgConverter", String.format("service response candidate=%s,mid=%s,mLineIndex=%s,completed=%s",
                            message.getCandidate(), message.getMid(), message.getMLineIndex(), message.getCompleted()));
                }
                break;
            }
            case 1009: {
                IceMessage iceMessage = IceMessage.parse(byteBuffer);
                callback.onMessage(id, iceMessage);
                break;
            }
            case 1099: {
                MessageResult1099 message = MessageResult1099.parse(byteBuffer);
                // Only the extracted data is forwarded here, not the parsed message object.
                callback.onMessage(id, message.getData());
                break;
            }
            case 2001: {
                ControlEventMessage message = ControlEventMessage.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2003: {
                ControlMessage2003 message = ControlMessage2003.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2005: {
                ControlMessage2005 message = ControlMessage2005.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2007: {
                ControlMessage2007 message = ControlMessage2007.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2008: {
                ControlDelayMessage message = ControlDelayMessage.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2009: {
                DelayMessage message = DelayMessage.parse(byteBuffer);
                Log.d("MsgConverter", "CONTROL_DELAY,time=" + message.getTime() + ",sessionId=" + message.getSessionId());
                // Example: a probe sent at 1000 ms and answered at 1080 ms gives a delay of 40 ms.
                long time = System.currentTimeMillis();
                // round trip halved
                int delay = (int) ((time - message.getTime()) / 2);
                SmartLog.d("MsgConverter", "delayTime=" + delay);
                // Refreshing this timestamp is what keeps TimeoutChecker from reporting an error.
                lastDelayTime = time;
                callback.onMessage(id, String.valueOf(delay));
                // The computed delay is also sent back to the server through writeInfo() with type
                // 0 and empty content.
                writeInfo(0, "", delay);
                break;
            }
            case 2011: {
                ControlMessage2011 message = ControlMessage2011.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 2013: {
                ControlMessage2013 message = ControlMessage2013.parse(byteBuffer);
                callback.onMessage(id, message);
                break;
            }
            case 4000: {
                OutputScreenMessage outputScreenMessage = OutputScreenMessage.parse(byteBuffer);

                // A null parse result is logged as such but still passed to the callback.
                SmartLog.d("MsgConverter", outputScreenMessage != null ? String.format("{OUTPUT_SCREEN:{rotation:%d, " +
                        "fps:%d, " +
                        "bitrate:%d, " +
                        "width:%d, " +
                        "height:%d}}", outputScreenMessage.getRotation(), outputScreenMessage.getFps(), outputScreenMessage.getBitrate(),
                        outputScreenMessage.getWidth(), outputScreenMessage.getHeight()) : "'OUTPUT_SCREEN' is null");
                callback.onMessage(id, outputScreenMessage);
                break;
            }
            case 4001: {
                StreamMessage4001 streamMessage4001 = StreamMessage4001.parse(byteBuffer);
                callback.onMessage(id, streamMessage4001);
                break;
            }
            case 4002: {
                StreamMessage4002 streamMessage4002 = StreamMessage4002.parse(byteBuffer);
                callback.onMessage(id, streamMessage4002);
                break;
            }
            case 4003: {
                StreamMessage4003 streamMessage4003 = StreamMessage4003.parse(byteBuffer);
                callback.onMessage(id, streamMessage4003);
                break;
            }
            case 4004: {
                StreamAudioMessage streamAudioMessage = StreamAudioMessage.parse(byteBuffer);
                callback.onMessage(id, streamAudioMessage);
                break;
            }
            case 4005: {
                StreamMessage4005 streamMessage4005 = StreamMessage4005.parse(byteBuffer);
                callback.onMessage(id, streamMessage4005);
                break;
            }
            case 4006: {
                StreamMessage4006 streamMessage4006 = StreamMessage4006.parse(byteBuffer);
                callback.onMessage(id, streamMessage4006);
                break;
            }
            case 4007: {
                StreamMessage4007 streamMessage4007 = StreamMessage4007.parse(byteBuffer);
                callback.onMessage(id, streamMessage4007);
                break;
            }
            case 4008: {
                StreamMessage4008 streamMessage4008 = StreamMessage4008.parse(byteBuffer);
                callback.onMessage(id, streamMessage4008);
                break;
            }
            case 4009: {
                // Types 4009 and 4010 are forwarded as raw value bytes with no parsing.
                callback.onMessage(id, data);
                break;
            }
            case 4010: {
                callback.onMessage(id, data);
                break;
            }
            default: {
                // An unknown type is logged and closes the whole connection rather than being
                // skipped.
                SmartLog.e("MsgConverter", "hubStream 推送一个未知类型的消息，type=" + id);
                client.Close();
            }
        }
    }

    /**
     * Encodes an info record with the session id; dispatchMessage() uses it to report each
     * measured delay.
     */
    public void writeInfo(int type, String content, int params) {
        synchronized (lock) {
            byte[] request = messageBuilder.buildInfo(type, content, params, sessionId);
            client.Send(request);
        }

    }

    @Override
    public void writeEvent(int type, int locationZ) {
        synchronized (lock) {
            // Unlike most requests, the event is built without the session id.
            byte[] request = messageBuilder.buildEvent(type, locationZ);
            client.Send(request);
        }
    }

    @Override
    public void writeControl(int controlPosition) {
        // The request is built outside the lock; only the send itself is serialised.
        byte[] request = messageBuilder.buildControl(controlPosition, sessionId);
        synchronized (lock) {
            client.Send(request);
        }
    }
}
