// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the request
// of RequestLogin.login, built from a third-party sign-in.
package com.zsxf.framework.bean.req;

public class ReqLoginBean {
    private String accountType;
    private String avatar;
    private String loginAccount;
    private String nickName;
    private String appId;
    private String sex;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
