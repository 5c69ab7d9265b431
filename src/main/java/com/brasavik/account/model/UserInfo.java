/*
 * Holds the signed-in user's profile as plain strings, filled from the user-info response or from
 * stored preferences.
 */
package com.brasavik.account.model;

public class UserInfo {

    /**
     * UserSession.isLoggedIn treats a non-empty id as signed in.
     */
    private String userId;
    /**
     * A full image URL: UserInfoResponse prefixes the image host, and an avatar upload stores the
     * returned avatar_url.
     */
    private String avatar;
    private String userName;
    private String sex;
    /**
     * Kept as a string, although ProfilePresenterImpl sends the city to the server as an int.
     */
    private String cityId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Prints all five fields with quotes around each value, so a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userName='" + userName + '\'' +
                ", sex='" + sex + '\'' +
                ", cityId='" + cityId + '\'' +
                '}';
    }
}
