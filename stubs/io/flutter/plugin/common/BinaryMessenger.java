/*
 * Plain stand-in for Flutter's BinaryMessenger (the Flutter engine is not rebuilt here): it keeps each
 * channel's handler by the channel's name, and send hands a MethodCall of the Dart side to it. Calls
 * travel as objects, with no codec.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Sends call on the named channel; a channel with no handler answers notImplemented.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
