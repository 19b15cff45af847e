// Stand-in for Flutter's plugin registry: adding a plugin attaches it to the engine.
package io.flutter.embedding.engine.plugins;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }
}
