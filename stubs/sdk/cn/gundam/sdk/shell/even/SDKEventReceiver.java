/*
 * Stand-in for the UC game SDK's event receiver, which is not served: the game subclasses it and
 * marks the methods that take the SDK's events with @Subscribe(event = N); UCGameSdk calls them.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
