// A plain stand-in for the UC game SDK: the base of event receivers. Subclasses declare methods
// annotated with @Subscribe; UCGameSdk calls them when their event happens.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
