/*
 * Plain stand-in for the Flutter embedding's FlutterActivity (the Flutter engine is not rebuilt here):
 * an Activity that makes a FlutterEngine in onCreate and hands it to configureFlutterEngine. No Dart code
 * runs; the Dart side's calls come in through getFlutterEngine().getDartExecutor().
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /**
     * The real one registers the generated plugins here; this app has none.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
