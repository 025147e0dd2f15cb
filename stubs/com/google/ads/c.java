// Stand-in for the ad SDK's obfuscated name of its ad request (an ad service, not rebuilt here).
package com.google.ads;

public final class c extends AdRequest {
}
