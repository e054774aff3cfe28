// Stand-in for ShareSDK's OnekeyShareTheme (plain stand-in): style of the share sheet.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
