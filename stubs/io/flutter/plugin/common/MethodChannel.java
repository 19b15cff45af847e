// Stand-in for Flutter's method channel: a named channel on the Dart executor.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also has error(); this stub's Result lacks it.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
