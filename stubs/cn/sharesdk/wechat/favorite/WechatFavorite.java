// Stand-in for ShareSDK's WechatFavorite platform (plain stand-in): a named platform; a failed action reports its client as missing.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
