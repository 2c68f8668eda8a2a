/*
 * Plain stand-in for the Flutter embedding's FlutterApplication (the Flutter engine is not rebuilt here):
 * an Application and no more.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
