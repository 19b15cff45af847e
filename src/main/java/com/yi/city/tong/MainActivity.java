/*
 * Flutter host activity that adds PaymentPlugin to its engine once super has done the default
 * engine setup.
 */
package com.yi.city.tong;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new PaymentPlugin());
    }
}
