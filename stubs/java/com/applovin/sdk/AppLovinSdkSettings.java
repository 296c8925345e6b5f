// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkSettings: the SDK's settings (defaults only).
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
