/*
 * Runs the NATS link through native code. The constructor loads the native library and creates a
 * native object that holds a reference back to this instance, then stores its handle. start, the
 * sends and stop pass that handle to native functions on one shared single-thread executor. The
 * native side calls the methods marked CalledByNative to report events, which are relayed to the
 * NatsEvents given in start.
 */
package org.garsario.nats;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.CalledByNative;
import org.webrtc.NativeLibrary;
import org.webrtc.NativeLibraryLoader;

public class NatsJni implements NatsInterface{
    private static String TAG = "NatsJni";
    private NatsFactory.NatsEvents natsEvents;
    private long nativeAndroidNats;
    private String nativeLibraryName = "jingle_peerconnection_so";
    private NativeLibraryLoader nativeLibraryLoader;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public NatsJni(){
        nativeLibraryLoader = new NativeLibrary.DefaultLoader();
        NativeLibrary.initialize(nativeLibraryLoader, nativeLibraryName);
        // The handle stays in use until stop, which deletes the native object and resets the
        // handle to 0.
        nativeAndroidNats = nativeCreateAndroidNats(this);
    }

    @CalledByNative
    public void onNatsConnected(String client){
        // Connection callbacks are moved onto the executor, so they queue behind any pending
        // native calls.
        executor.execute(()->natsEvents.onNatsConnected(client));
    }
    @CalledByNative
    public void onNatsDisConnected(String client){
        executor.execute(()->natsEvents.onNatsDisConnected(client));
    }
    @CalledByNative
    public void onNatsMessage(String message,String client,String replyTo){
        // Unlike the connection callbacks, messages go straight to the listener on whatever thread
        // the native side calls from. A native call that arrives before start leaves natsEvents
        // null here.
        natsEvents.onNatsMessage(message,client,replyTo);
    }
    @Override
    public void send(String message) {

        executor.execute(()-> nativeSend(nativeAndroidNats,message));

    }
    @Override
    public void sendTo(byte[] buffer, String subject) {

    }

    @Override
    public void sendTo(String message, String subject) {

        executor.execute(()-> nativeSendTo(nativeAndroidNats,message,subject));
    }

    @Override
    public void start(String serverUrls, String room, String client, boolean isServer, NatsFactory.NatsEvents natsEvents) {
        this.natsEvents = natsEvents;

        executor.execute(()->nativeStart(nativeAndroidNats,serverUrls,room,client,isServer));
    }

    @Override
    public void stop() {
        executor.execute(()->{
            // Zeroing the handle after deletion makes a repeated stop skip the native calls
            // instead of deleting twice.
            if(nativeAndroidNats!=0){
                nativeStop(nativeAndroidNats);
                nativeDelete(nativeAndroidNats);
                nativeAndroidNats = 0;
            }
        });

    }

    private static native long nativeCreateAndroidNats(NatsJni natsJni);
    private static native void nativeDelete(long nativeNats);
    private static native void nativeStart(long nativeNats,String serverUrls,String room,String client,boolean isServer);
    private static native void nativeSend(long nativeNats,String message);
    private static native void nativeSendTo(long nativeNats,String message,String subject);

    private static native void nativeStop(long nativeNats);

}
