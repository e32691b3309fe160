/*
 * Carries the credentials and options for an IM login: account, token, login type, extra text,
 * client version and an Option block. Sasl type, business and domain are not stored here; their
 * getters read the current HCSDK.INSTANCE configuration on every call. The deprecated constructors
 * take an XMPP LoginBy instead of a LoginType and leave loginType null.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCSDK;

public class ImLoginInfo {

    public enum LoginType {
        // 手动登录
        manual,
        // 自动登录
        auto,
        other
    }

    /**
     * login的选项
     * anonymous: 是否匿名登录
     * app：登录app名称，默认为空
     */
    public static class Option {
        /**
         * Defaults: anonymous 0, app empty and multiterminal 0 until the caller changes them on a
         * new Option.
         */
        public int anonymous = 0;
        public String app = "";
        public int multiterminal = 0;
    }

    private String account;
    private String token;
    @Deprecated
    private XmppExtra.LoginBy xmppLoginBy;
    private LoginType loginType;
    private String extra;
    private String clientVersion;
    private Option option;

    /**
     * The non-deprecated path; option, extra and clientVersion stay null until their setters are
     * called.
     */
    public ImLoginInfo(String account, String authToken, LoginType loginType) {
        this.account = account;
        this.token = authToken;
        this.loginType = loginType;
    }

    @Deprecated
    public ImLoginInfo(String account, String token, XmppExtra.LoginBy loginBy) {
        this.account = account;
        this.token = token;
        this.xmppLoginBy = loginBy;
    }

    @Deprecated
    public ImLoginInfo(String account, String token, XmppExtra.LoginBy loginBy, Connector.SaslType saslType) {
        this.account = account;
        this.token = token;
        this.xmppLoginBy = loginBy;
    }

    public String getAccount() {
        return account;
    }

    public ImLoginInfo setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ImLoginInfo setToken(String atoken) {
        this.token = atoken;
        return this;
    }

    @Deprecated
    public XmppExtra.LoginBy getLoginBy() {
        return xmppLoginBy;
    }

    @Deprecated
    public ImLoginInfo setLoginBy(XmppExtra.LoginBy loginBy) {
        this.xmppLoginBy = loginBy;
        return this;
    }

    /**
     * Reads HCSDK's config each time, so a change to the SDK's auth type shows up here at once.
     */
    public Connector.SaslType getSaslType() {
        return HCSDK.INSTANCE.getConfig().getAuthType();
    }

    public String getBusiness() {
        return HCSDK.INSTANCE.getConfig().getBusiness();
    }

    public String getDomain() {
        return HCSDK.INSTANCE.getConfig().getServiceName();
    }

    @Override
    public String toString() {
        // The token is masked, and the value printed as loginBy is loginType.
        return "account: " + this.account + " token: *** loginBy: " + this.loginType + " saslType: " + getSaslType() + " extra: " + extra + " option: " + option;

    }

    /**
     * Null when the object was built through a deprecated constructor and this value was never set
     * afterwards.
     */
    public LoginType getLoginType() {
        return loginType;
    }

    public ImLoginInfo setLoginType(LoginType loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public ImLoginInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public Option getOption() {
        return option;
    }

    public ImLoginInfo setOption(Option option) {
        this.option = option;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public ImLoginInfo setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }
}
