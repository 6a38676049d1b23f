/*
 * Holds the data for one advertisement pop-up as seven strings: id, status, small icon, large
 * image, jump address, title and subtitle. The fields are public and are also reached through
 * plain getters and setters, so both routes read and write the same values. Nothing is validated
 * or converted.
 */
package com.zallato.center.bean;

public class ZallaToAdPopBean {
    public String id; // 广告编号
    public String advStatus;// 广告状态
    public String adLitImage;// 活动小图标
    public String advImage; // 活动大图
    public String advUrl; // 跳转地址
    public String adTitle; // 广告主题
    public String adSubTitle; // 广告次标题

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdvStatus() {
        return advStatus;
    }

    public void setAdvStatus(String advStatus) {
        this.advStatus = advStatus;
    }

    public String getAdLitImage() {
        return adLitImage;
    }

    public void setAdLitImage(String adLitImage) {
        this.adLitImage = adLitImage;
    }

    public String getAdvImage() {
        return advImage;
    }

    public void setAdvImage(String advImage) {
        this.advImage = advImage;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdSubTitle() {
        return adSubTitle;
    }

    public void setAdSubTitle(String adSubTitle) {
        this.adSubTitle = adSubTitle;
    }

    @Override
    public String toString() {
        return "ZallaToAdPopBean{" +
                "id='" + id + '\'' +
                ", advStatus='" + advStatus + '\'' +
                ", adLitImage='" + adLitImage + '\'' +
                ", advImage='" + advImage + '\'' +
                ", advUrl='" + advUrl + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adSubTitle='" + adSubTitle + '\'' +
                '}';
    }
}
