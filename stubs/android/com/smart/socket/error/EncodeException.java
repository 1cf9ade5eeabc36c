// Stand-in for the vendor cloud-phone SDK's com.smart.socket.error.EncodeException (not to be had here).
package com.smart.socket.error;

public class EncodeException extends Exception {
    public EncodeException(String message) { super(message); }
}
