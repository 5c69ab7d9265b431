// Stand-in for ShareSDK's WeChat helpers (not served by any registry): only the members this app calls.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
