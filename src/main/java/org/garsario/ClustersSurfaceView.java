/*
 * Wraps a MediaStream session so an app can view and control a remote endpoint. start picks an
 * EglBase, gives the session a random 16-letter name and opens it on the channel with ".media"
 * appended, while createUpload opens one on a ".file" channel; stop closes the session by that
 * name. Once a renderer is attached through setRemoteTarget, touches on it are packed into a
 * bit-level binary message, and most setters send small JSON control messages over the session's
 * data path. Frame rotation and the landscape flag, the latter updated from the renderer's
 * resolution callbacks, decide how touch coordinates are mapped. Static helpers publish or send
 * one-shot NATS requests, each on a temporary handler thread that the caller blocks on.
 */
package org.garsario;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import camera.PathUtils;
import io.nats.client.Connection;
import io.nats.client.Message;
import io.nats.client.Nats;

import org.json.JSONException;
import org.json.JSONObject;
import org.garsario.util.BitWriter;
import org.garsario.util.LogToNats;
import org.webrtc.CallSessionFileRotatingLogSink;
import org.webrtc.EglBase;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ThreadUtils;

public class ClustersSurfaceView {
    private static final String MEDIASUFFIX = ".media";
    private static final String FILESUFFIX = ".file";
    private static String TAG = ClustersSurfaceView.class.getSimpleName();
    /**
     * Set from setEnable(false); while true, sendTouchData still builds touch packets but does not
     * send them. stop resets it.
     */
    private boolean pauseStream;
    public enum VideoRotation{
        kVideoRotation_0,
        kVideoRotation_90,
    }

    /**
     * Chooses the target: CLIENT answers getVersion locally and rotates the local renderer, PUSH
     * targets the ".media" channel and rotates the outgoing stream, and AGENT targets the ".file"
     * channel.
     */
    public enum TerminalType{
        TERMINAL_TYPE_CLIENT,
        TERMINAL_TYPE_AGENT,
        TERMINAL_TYPE_PUSH,
    }

    /**
     * Outcome of request: status 0 with the reply text in value, or -1, -2 or -3 with value set
     * back to the request body.
     */
    public static class Result
    {
        public int status;
        public String value;

    }

    /**
     * When true, start reuses the shared EglBase instead of creating one, and the flag is passed
     * to every mediaStream.start call.
     */
    private boolean prelink;
    /**
     * True when the last rendered frame was wider than tall; together with frameRotation 90 it
     * swaps the axes in touch packets.
     */
    private boolean landscapeScreen;

    private MediaStream mediaStream;
    /**
     * Guards start and stop so that each runs only once per session.
     */
    private boolean initialize;
    private EglBase eglBase;
    private SurfaceViewRenderer fullscreentRenderer;
    private Context context;
    private Activity activity;
    private MediaStream.MediaStreamClientEvents mediaStreamClientEvents;
    /**
     * Last frame size acted on in onFrameResolutionChanged; it starts at 0, so the first frame
     * seen while an activity is set always triggers an orientation request.
     */
    private int remoteWidth;
    private int remoteHeight;


    /**
     * Degrees, 0 or 90, set by setFrameRotation; also read when encoding touches.
     */
    private int frameRotation;

    /**
     * One pointer of a touch, collected by sendTouchEvent and encoded by sendTouchData.
     */
    public class EventMotion {
        public int id;   // id 决定是多点，还是单点。
        public int action;     // action 决定是down, up ,moved or cancel
        public float x;        // x坐标
        public float y;        // y坐标
        public int count;      //决定目前有多少个touch起效
        public int index;
        public EventMotion(int id, int action, float x, float y,int count) {
            this.id = id;
            this.action = action;
            this.x = x;
            this.y = y;
            this.count = count;
        }
    }
    /**
     * Reused for every touch: it is cleared, refilled with the current pointers and encoded, so it
     * holds only one event's pointers at a time. stop also clears it.
     */
    private List<EventMotion> arrayListEvent = new ArrayList<EventMotion>();

    /**
     * Scratch object filled by getPointerCoords for each pointer, which avoids an allocation per
     * pointer.
     */
    private MotionEvent.PointerCoords mTempCoords = new MotionEvent.PointerCoords();
    /**
     * Session name produced by setROOM; it keys every send and the close in stop, and is empty
     * between sessions.
     */
    private String name = "";

    private String appVersion = "rc_webrtc_1.0.1-test";
    /**
     * Applied only when a renderer is attached in setRemoteTarget; setScaling alone does not
     * change a renderer already in use.
     */
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean videoCodecHwAcceleration = true;
    private int fps;

    private Random random = new Random();

    private CallSessionFileRotatingLogSink callSessionFileRotatingLogSink;

    private LogToNats logToNats;

    /**
     * Static accessors let the inner MockRendererEvents read and update this instance's fields.
     */
    public static Activity getActivity(ClustersSurfaceView clustersSurfaceView) {return clustersSurfaceView.activity;}
    public static MediaStream.MediaStreamClientEvents getMediaStreamClientEvents(ClustersSurfaceView clustersSurfaceView ){return clustersSurfaceView.mediaStreamClientEvents;}
    public static int getRemoteHeight(ClustersSurfaceView clustersSurfaceView){return clustersSurfaceView.remoteHeight;}
    public static int getRemoteWidth(ClustersSurfaceView clustersSurfaceView){return clustersSurfaceView.remoteWidth;}
    public static void setLandscapeScreen(ClustersSurfaceView clustersSurfaceView, boolean bl){clustersSurfaceView.landscapeScreen = bl;}
    public static void setRemoteHeight(ClustersSurfaceView clustersSurfaceView, int h){clustersSurfaceView.remoteHeight = h;}

    private TerminalType rotationTerminalType = TerminalType.TERMINAL_TYPE_CLIENT;

    /**
     * Creates the MediaStream at construction, so the setters that check mediaStream for null find
     * it set from then on.
     */
    public ClustersSurfaceView(Context context, Loggable loggable) {
        init(context);
        pauseStream = false;


        mediaStream = new MediaStream(false,false);
        if (loggable!=null){
            mediaStream.setLoggable(loggable);
        }
    }

    public static void setRemoteWidth(ClustersSurfaceView clustersSurfaceView, int w){clustersSurfaceView.remoteWidth = w;}
    public static String getTag() {
        return TAG;
    }
    /**
     * CLIENT returns the WebRTCVersion constant without network traffic. Other types send
     * {"action":"version"} as a NATS request to sn plus ".media" (PUSH) or ".file" (AGENT). They
     * return the reply text, or an empty string if the request fails or no reply comes within 5
     * seconds. An empty sn returns the text "sn is null". For example, PUSH with sn "dev1" sends
     * to "dev1.media." followed by seven random letters.
     */
    public static String getVersion(String server, TerminalType terminalType, String sn){
        if (terminalType == TerminalType.TERMINAL_TYPE_CLIENT)
        {
            return WebRTCVersion.kSourceTimestamp;
        }
        else {
            if (!sn.isEmpty()) {
                JSONObject node = new JSONObject();
                String toChanell ="";
                if (terminalType == TerminalType.TERMINAL_TYPE_PUSH) {
                    toChanell = sn.concat(MEDIASUFFIX);
                } else {
                    toChanell = sn.concat(FILESUFFIX);
                }
                jsonPut(node, "action", "version");
                return sendNats(server, toChanell, node.toString());
            }
            else {
                return "sn is null";
            }
        }

    }

    private void init(Context context) {
        this.context = context;
        this.videoCodecHwAcceleration = true;
        this.prelink = false;
    }

    /**
     * Public entry to randomString: length letters drawn from a-z and A-Z with SecureRandom;
     * length 0 gives "".
     */
    public static String generateRandomString(int length){
        return randomString(length);
    }

    /**
     * Turns the checked JSONException into a RuntimeException so the message builders need no try
     * blocks.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fire-and-forget publish. The caller blocks until a new handler thread has connected,
     * published and closed, and then the thread is quit. The subject is toChanell plus ".file."
     * plus seven random letters; for example "dev1" gives something like "dev1.file.QwErTyU".
     * Failures are only logged.
     */
    public static void publish(String server, String toChanell,String body){
        HandlerThread handleThread = null;
        handleThread = new HandlerThread("publish_thread");
        handleThread.start();
        // invokeAtFrontUninterruptibly waits for the lambda to finish, so handleThread.quit below
        // runs only after the connection work is done.
        ThreadUtils.invokeAtFrontUninterruptibly(new Handler(handleThread.getLooper()),()->{
            Connection conn = null;
            try {
                // Connect to the NATS server
                conn = Nats.connect(server);
                conn.publish(toChanell + FILESUFFIX + "." + generateRandomString(7), body.getBytes(StandardCharsets.UTF_8));
                conn.close();
            } catch (Exception e) {
                Log.e(TAG,"发送消息异常");
            }finally {
                if (conn!=null) {
                    try {
                        conn.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
        handleThread.quit();
    }

    /**
     * Each character is one of 52 letters picked uniformly by nextInt(52); a 16-letter session
     * name therefore has 52^16 possible values.
     */
    private static String randomString(int length) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(random.nextInt(52)));
        }
        return sb.toString();
    }

    /**
     * Blocking request and reply over NATS on the same ".file." subject scheme as publish, waiting
     * at most 5 seconds for the reply.
     */
    public static ClustersSurfaceView.Result request(String server, String toChanell,String body){
        HandlerThread handleThread = null;
        ClustersSurfaceView.Result result = new ClustersSurfaceView.Result();
        handleThread = new HandlerThread("request_thread");
        handleThread.start();
        result.value = ThreadUtils.invokeAtFrontUninterruptibly(new Handler(handleThread.getLooper()), new Callable<String>() {
            // Kept as fields of the callable so that the catch block can tell how far the call
            // got.
            Message msg;
            Connection conn;

            @Override
            public String call() {
                try {
                    msg = null;
                    conn = Nats.connect(server);
                    // Send the request and wait for the reply
                    CompletableFuture<Message> incoming = conn.request(toChanell + FILESUFFIX + "." + generateRandomString(7), body.getBytes(StandardCharsets.UTF_8));
                    // If no reply arrives within 5000 ms this throws and msg stays null, so the
                    // catch block returns "-2".
                    msg = incoming.get(5 * 1000, TimeUnit.MILLISECONDS);
                    // Read the message
                    String replyString = new String(msg.getData(), StandardCharsets.UTF_8);
                    // Only a reply subscription without a dispatcher is unsubscribed here.
                    if (msg.getSubscription().getDispatcher() == null) msg.getSubscription().unsubscribe();
                    conn.close();
                    return replyString;
                } catch (Exception e) {
                    try {
                        // -1 means connecting failed; -2 means the connection was made and closed
                        // but no reply was read; -3 means a reply arrived but a later step threw,
                        // or closing threw.
                        if (conn == null)
                            return "-1";
                        conn.close();
                        if (msg == null)
                            return "-2";
                        if (msg.getSubscription().getDispatcher() == null) msg.getSubscription().unsubscribe();
                    } catch (Exception e1) {
                    }
                    Log.d(getTag(), "发送消息异常");
                    return "-3";
                }
            }
        });
        handleThread.quit();
        // The sentinel strings become status codes; on any failure value holds the original body,
        // so the caller can resend it.
        if (result.value.equals("-1")){
            result.status = -1;
            result.value = body;
        }else if (result.value.equals("-2")){
            result.status = -2;
            result.value = body;
        }else if (result.value.equals("-3")){
            result.status = -3;
            result.value = body;
        }else{
            result.status = 0;
        }
        return result;
    }

    /**
     * Follows the same pattern as request, but the subject is toChanell plus "." plus seven
     * letters with no suffix added, and every failure yields an empty string. getVersion, which
     * adds the suffix itself, uses it.
     */
    private static String sendNats(String server, String toChanell,String body){
        HandlerThread handleThread = null;
        handleThread = new HandlerThread("request_thread");
        handleThread.start();
        String reply = ThreadUtils.invokeAtFrontUninterruptibly(new Handler(handleThread.getLooper()), new Callable<String>() {
            Message msg;
            Connection conn;
            @Override
            public String call()  {
                try {
                    msg = null;
                    conn = Nats.connect(server);
                    CompletableFuture<Message> incoming = conn.request(toChanell + "." + generateRandomString(7), body.getBytes(StandardCharsets.UTF_8));
                    msg = incoming.get(5 * 1000, TimeUnit.MILLISECONDS);
                    // Read the message
                    String replyString1 = new String(msg.getData(), StandardCharsets.UTF_8);
                    if (msg.getSubscription().getDispatcher() == null) msg.getSubscription().unsubscribe();
                    conn.close();
                    return replyString1;
                }catch (Exception e){
                    try {
                        if (conn !=null) {
                            conn.close();
                        }
                    } catch (Exception e1) {
                    }
                }
                return "";
            }
        });
        handleThread.quit();
        return reply;
    }


    /**
     * Encodes the pointers in arrayListEvent into one binary packet and sends it under the session
     * name. With two pointers the packet holds 72 header bits plus 2×80 event bits, 232 bits or 29
     * bytes. It needs fullscreentRenderer to be set, because the renderer's size is written into
     * the header.
     */
    private void sendTouchData(){
        if (arrayListEvent.size() >0) {
            int w = fullscreentRenderer.getWidth();
            int h = fullscreentRenderer.getHeight();
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            // The writer works on a duplicate, so it advances its own position while byteBuffer
            // stays at 0; byteBuffer.get below can then copy from the start.
            BitWriter bitWriter = new BitWriter(byteBuffer.duplicate());
            /**
             * 触屏事件: type 4, count 4, width 32, height 32,
             * 然后每个事件: action 12, id 4, x 32, y 32
             */
            bitWriter.writeNBit(1,4);
            bitWriter.writeNBit(arrayListEvent.size(),4);
            // When a landscape frame is rotated 90 degrees, width and height are swapped in the
            // header, and each point (x, y) is sent as (y, w - x). With w = 1080, (100, 500)
            // becomes (500, 980).
            if (frameRotation == 90 && landscapeScreen) {
                bitWriter.writeNBit(h, 32);
                bitWriter.writeNBit(w, 32);
            } else {
                bitWriter.writeNBit(w, 32);
                bitWriter.writeNBit(h, 32);
            }

            for (int i = 0; i < arrayListEvent.size(); i++) {
                EventMotion eventMotion = arrayListEvent.get(i);
                bitWriter.writeNBit(eventMotion.action,12);
                bitWriter.writeNBit(eventMotion.id,4);
                if (frameRotation == 90 && landscapeScreen) {
                    bitWriter.writeNBit((int) eventMotion.y, 32);
                    bitWriter.writeNBit((int) (w - eventMotion.x), 32);
                } else {
                    bitWriter.writeNBit((int) eventMotion.x, 32);
                    bitWriter.writeNBit((int) eventMotion.y, 32);
                }
            }
            if (mediaStream!=null) {
                bitWriter.flush();
                // After flush, the writer's buffer position is the number of bytes written, which
                // sets the copy length.
                int len = bitWriter.getBuffer().position();
                byte[] bytes = new byte[len];
                byteBuffer.get(bytes);
                // A paused session still builds the packet but drops it.
                if (!pauseStream) {
                    mediaStream.sendBinary(bytes, len,name);
                }
            }
        }
    }

    /**
     * Each session gets a new 16-letter name, which mediaStream.init registers with this server
     * and channel.
     */
    private void setROOM(String server,String toChanell) {
        name = randomString(16);
        mediaStream.init(server, toChanell, name);
    }

    /**
     * Opens a data-only session on the channel given the ".file" suffix by PathUtils.addSuffix. It
     * passes no renderer, an empty credential, 60 fps, 2048 in the MaxChunk slot, zero caches and
     * every feature flag off, with extra as user data, and returns the new session name. It does
     * not set initialize.
     */
    public String createUpload(String server, String toChannel,String extra) {
        setROOM(server, PathUtils.addSuffix(toChannel, FILESUFFIX));
        mediaStream.start(context,
                eglBase,
                null,
                "",
                60,
                2048,
                0,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                name,
                false,
                0,
                0,
                0,
                extra,
                false,
                prelink);
        return name;
    }

    public void enableLogToDebugOutput(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

    public void sendBinary(byte[] data, int len) {
        if (mediaStream != null) mediaStream.sendBinary(data, len, name);
    }

    /**
     * Every JSON control message below goes through here under the current session name; with no
     * mediaStream the message is only logged.
     */
    public void sendData(String data) {
        if (mediaStream != null) mediaStream.send(data, name);
        else Log.e(TAG, "sendData failed, mediaStream is null");
    }

    public void sendKey(int value) {
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "keyCode");
        jsonPut(node, "value", value);
        sendData(node.toString());
    }

    public void sendLogin(String token) {
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "login");
        jsonPut(node, "value", token);
        sendData(node.toString());
    }

    /**
     * Takes a snapshot of every pointer in the event, each tagged with the event's raw getAction
     * value; for a secondary pointer going down or up, that value also carries the pointer index
     * in its upper bits. Pointers with id -1 are skipped, and any exception is swallowed so it
     * never reaches the view's touch dispatch.
     */
    public void sendTouchEvent(MotionEvent event){
        try {
            arrayListEvent.clear();
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; ++i) {
                int id = event.getPointerId(i);
                event.getPointerCoords(i, mTempCoords);
                if (id != -1) {
                    float x = mTempCoords.x ;
                    float y = mTempCoords.y ;
                    arrayListEvent.add(new EventMotion(id, action, x, y,pointerCount));
                }
            }
            if (arrayListEvent.size() > 0) {
                sendTouchData();
            }
        }catch(Exception e){
        }
    }

    /**
     * The activity is kept only when mediaStream exists; onFrameResolutionChanged needs it to
     * request a screen orientation.
     */
    public void setActivity(Activity activity){
        if (mediaStream!=null)
        {
            this.activity = activity;
            mediaStream.setActivity(activity);
        }
    }

    /**
     * 自适应码流开关
     * @param enable 自适应开关
     * @param bitrate 码率
     */
    public void setAutoBitrateEnabled(boolean enable,int bitrate)
    {
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "bitrateMode");
        jsonPut(node,"enable",enable);
        jsonPut(node,"bitrate", bitrate);
        sendData(node.toString());
    }

    public void setCardLogToFile(String host,String target){
        if (mediaStream!=null) {
            mediaStream.setCardLogToFile(host,target);
        }
    }

    /**
     * Asks the remote side to resize, for example
     * {"type":"setSize","width":720,"height":1280,"density":320}.
     */
    public void setCardSize(int w, int h, int density) {
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "setSize");
        jsonPut(node, "width", w);
        jsonPut(node, "height", h);
        jsonPut(node, "density", density);
        sendData(node.toString());
    }

    /**
     * Stored here as well as on mediaStream so that MockRendererEvents can forward renderer
     * callbacks.
     */
    public void setClientEvents(MediaStream.MediaStreamClientEvents mediaStreamClientEvents){
        this.mediaStreamClientEvents = mediaStreamClientEvents;
        if (mediaStream!=null){
            mediaStream.setClientEvents(mediaStreamClientEvents);
        }
    }

    /**
     * Besides telling the remote side, disabling stops local touch packets through pauseStream
     * until it is re-enabled or stop runs.
     */
    public void setEnable(boolean enable){
        pauseStream = !enable;
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "control");
        jsonPut(node,"enable",enable);
        sendData(node.toString());
    }


    public void setEnableAudio(boolean enable){
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "controlAudio");
        jsonPut(node,"enable",enable);
        sendData(node.toString());

    }


    /**
     * PUSH rotates the outgoing stream through mediaStream, CLIENT rotates the local renderer if
     * one is attached, and AGENT only records the values. The terminal type is remembered so that
     * setRemoteTarget can apply the rotation to a renderer attached later.
     */
    public void setFrameRotation(VideoRotation videoRotation,TerminalType terminalType){
        if (videoRotation == VideoRotation.kVideoRotation_0)
        {
            this.frameRotation = 0;
        }else if (videoRotation == VideoRotation.kVideoRotation_90)
        {
            this.frameRotation = 90;
        }
        this.rotationTerminalType = terminalType;
        if (mediaStream!=null&&terminalType == TerminalType.TERMINAL_TYPE_PUSH){
            mediaStream.setFrameRotation(this.frameRotation);
        }else if(terminalType == TerminalType.TERMINAL_TYPE_CLIENT){
            if (fullscreentRenderer!=null){
                fullscreentRenderer.setFrameRotation(this.frameRotation);
            }
        }
    }


    public void setIceServer(String iceServer) {
        mediaStream.setIceServerUri(iceServer);
    }

    public void setIceServerEx(String iceServer,String iceServerEx) {
        mediaStream.setIceServerUriEx(iceServer,iceServerEx);
    }

    public void setMaxBitrate(int bitrate){
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "maxBitrate");
        jsonPut(node,"bitrate",bitrate);
        sendData(node.toString());
    }

    /**
     * Takes effect at the next start, which picks the shared EglBase when prelink is true.
     */
    public void setPrelinkEnable(boolean prelinkEnable){
        this.prelink = prelinkEnable;
        if (mediaStream!=null){
            mediaStream.setPrelinkEnable(prelinkEnable);
        }
    }

    /**
     * Turns on audio playout for the current session and tells the remote side to start playing.
     */
    public void setPrelinkPlay(){
        if (mediaStream!=null){
            mediaStream.enableAudioPlayout(name);
        }
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "prelinkPlay");
        sendData(node.toString());
    }


    /**
     * Releases and detaches any previous renderer first. The new one is attached only when eglBase
     * exists, which start sets; before start, or when passed null, the view ends up with no
     * renderer. Every touch on the new renderer is consumed and forwarded as a touch packet.
     */
    public void setRemoteTarget(SurfaceViewRenderer fullscreentRenderer) {
        if (this.fullscreentRenderer != null) {
            mediaStream.setRemoteTarget(null);
            this.fullscreentRenderer.release();
            this.fullscreentRenderer = null;
        }
        if (null != fullscreentRenderer && null != eglBase) {
            MockRendererEvents remoteProxyRenderer = new MockRendererEvents();
            this.fullscreentRenderer = fullscreentRenderer;
            // Only CLIENT rotation is applied on the renderer; PUSH rotation belongs to the
            // outgoing stream.
            if (rotationTerminalType == TerminalType.TERMINAL_TYPE_CLIENT) {
                this.fullscreentRenderer.setFrameRotation(this.frameRotation);
            }
            this.fullscreentRenderer.init(eglBase.getEglBaseContext(), remoteProxyRenderer);
            this.fullscreentRenderer.setScalingType(this.scalingType);
            this.fullscreentRenderer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sendTouchEvent(event);
                    return true;
                }
            });
            mediaStream.setRemoteTarget(this.fullscreentRenderer);
        }
    }

    public void setScaling(RendererCommon.ScalingType scalingType){
        this.scalingType = scalingType;
    }

    public void setVideoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }


    public void setVideoSize(int width, int height,int framerate) {
        JSONObject node = new JSONObject();
        jsonPut(node, "type", "setVideoSize");
        jsonPut(node, "width", width);
        jsonPut(node, "height", height);
        jsonPut(node,"framerate",framerate);
        sendData(node.toString());
    }

    /**
     * Opens the viewing session only once: later calls just update fps and return "". The channel
     * gets the ".media" suffix, and the returned name identifies the session for sends and for
     * stop. The renderer, the hardware acceleration flag and the prelink flag are taken from
     * earlier setters, so those must be called before start.
     */
    public synchronized String start(
            String server,
            String toChanell,
            String crendential,
            int fps,
            int MaxChunk,
            int datacachebackup,
            int datacachedelay,
            Boolean dataChannelOrdered, Boolean dataChannelReliable, Boolean dataSocketEnabled,
            Boolean enableRtcEventLog, Boolean enableFecControllerFactory, Boolean enableNetworkStateObserver,
            Boolean enableAudioJitterBufferFastAccelerate, Boolean enablePartialReliabilityDataChannel,
            int sendQicdelay, int sendQicTimeoutms, int sendQictimeoutdelay, String userData
    ){
        this.fps = fps;
        if (initialize) return "";
        // Prelink sessions share one EglBase from SharedEglBase; all other sessions create their
        // own.
        if(prelink)
        {
            eglBase =  SharedEglBase.getInstance().getEglBase();
        }
        else {
            eglBase = EglBase.create();
        }

        mediaStream.setScreencaptureEnabled(false);
        setROOM(server,toChanell+MEDIASUFFIX);
        mediaStream.start(context,
                eglBase,
                fullscreentRenderer,
                crendential,
                fps,
                MaxChunk,
                datacachebackup,
                datacachedelay,
                videoCodecHwAcceleration,
                dataChannelOrdered,
                dataChannelReliable,
                dataSocketEnabled,
                enableRtcEventLog,
                enableFecControllerFactory,
                enableNetworkStateObserver,
                enableAudioJitterBufferFastAccelerate,
                enablePartialReliabilityDataChannel,
                name,
                false,
                sendQicdelay,
                sendQicTimeoutms,
                sendQictimeoutdelay,
                userData,
                false,
                prelink);
        initialize = true;
        return name;
    }

    public void startFileRotatingLogSink(String dirPath, int maxFileSize, Logging.Severity severity){
        callSessionFileRotatingLogSink = new CallSessionFileRotatingLogSink(dirPath,
                maxFileSize,severity);

    }

    /**
     * Closes the named session, releases the renderer and clears per-session state, so start can
     * be called again and will pick a fresh name. Does nothing if start has not run.
     */
    public synchronized void stop() {
        if (!initialize) {
            return;
        }
        if (mediaStream!=null) {
            mediaStream.close(name);
        }
        if (fullscreentRenderer != null) {
            mediaStream.setRemoteTarget(null);
            fullscreentRenderer.release();
            fullscreentRenderer = null;
        }
        name = "";
        activity = null;

        arrayListEvent.clear();


        initialize = false;
        pauseStream = false;
    }

    /**
     * Disposes the sink created by the last startFileRotatingLogSink call, if there was one.
     */
    public void stopFileRotatingLogSink(String dirPath, int maxFileSize, Logging.Severity severity){
        if (callSessionFileRotatingLogSink!=null){
            callSessionFileRotatingLogSink.dispose();
        }

    }

    /**
     * The message type is sent as "IxreVoSubscribe", and path travels in the userData field.
     */
    public void subscribeVirtualMicrophoneCamera(boolean microphone,boolean camera,String path){
        JSONObject node = new JSONObject();
        jsonPut(node,"type","IxreVoSubscribe");
        jsonPut(node,"camera",camera);
        jsonPut(node,"microphone",microphone);
        jsonPut(node,"userData",path);
        sendData(node.toString());
    }

    /**
     * Renderer callbacks passed to SurfaceViewRenderer.init; they update this view's state and
     * then forward to the client events, if those are set.
     */
    public class MockRendererEvents implements RendererCommon.RendererEvents {

        @Override
        public void onFirstFrameRendered() {
            if (getMediaStreamClientEvents(ClustersSurfaceView.this)!=null) {
                getMediaStreamClientEvents(ClustersSurfaceView.this).onFirstFrameRendered();
            }
        }

        @Override
        public synchronized void onFrameResolutionChanged(
                int videoWidth, int videoHeight, int rotation) {
            // When the size changes and an activity is set, the new size is recorded and an
            // orientation is requested to match. 1920x1080 asks for landscape; 1080x1920 or a
            // square frame asks for portrait. landscapeScreen follows every frame shape.
            setLandscapeScreen(ClustersSurfaceView.this, videoWidth > videoHeight);
            if ((getRemoteWidth(ClustersSurfaceView.this) != videoWidth || getRemoteHeight(ClustersSurfaceView.this) != videoHeight)
                    && getActivity(ClustersSurfaceView.this)!=null) {
                setRemoteWidth(ClustersSurfaceView.this,videoWidth);
                setRemoteHeight(ClustersSurfaceView.this,videoHeight);
                if (videoWidth>videoHeight)
                {
                    if (getActivity(ClustersSurfaceView.this).getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        getActivity(ClustersSurfaceView.this).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else {
                    if (getActivity(ClustersSurfaceView.this).getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                    getActivity(ClustersSurfaceView.this).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Forwarding happens on every resolution report, even when no activity is set or the
            // size is unchanged.
            if (getMediaStreamClientEvents(ClustersSurfaceView.this)!=null) {
                getMediaStreamClientEvents(ClustersSurfaceView.this).onFrameResolutionChanged(videoWidth, videoHeight, rotation);
            }
        }
    }
}
