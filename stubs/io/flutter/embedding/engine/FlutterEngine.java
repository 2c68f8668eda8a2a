/*
 * Plain stand-in for the Flutter embedding's FlutterEngine (the Flutter engine is not rebuilt here):
 * it holds the messenger that carries the method channels.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {

    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
