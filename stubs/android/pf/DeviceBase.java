// Stand-in for the proxy SDK's frame types (package pf, also imported as proxyframe; the SDK is not
// to be had here): the common type of its camera and microphone devices.
package pf;

public interface DeviceBase {
}
