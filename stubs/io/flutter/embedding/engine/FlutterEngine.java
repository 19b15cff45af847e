// Stand-in for Flutter's engine: its Dart executor and its plugin registry.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    /**
     * Flutter's engine starts native code and registers generated plugins here; this stub does
     * neither.
     */
    public FlutterEngine(Context context) {
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this);
        plugins = new PluginRegistry(binding);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
