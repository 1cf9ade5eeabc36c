// Stand-in for the proxy SDK's pf.DeviceInfo (also imported as proxyframe; not to be had here):
// a virtual device's status and three values as its native side reports them.
package pf;

public class DeviceInfo {
    public int status;
    public int val1;
    public int val2;
    public int val3;
}
