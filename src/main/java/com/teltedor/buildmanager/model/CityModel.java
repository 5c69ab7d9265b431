/*
 * Holds one city's id, code, pinyin, name, index letter, and parent id and name, all filled
 * through setters. Only the id, code, name and letter have getters; pinyin, parentId and
 * parentName can be read back only through toString.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 城市模型类
 */
public class CityModel {

    /**
     * Both ids are 0 until their setters run.
     */
    private int cityId, parentId;
    private String cityCode, pinyin, cityName, letter, parentName;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLetter() {
        return letter;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Prints cityId under the label "id" and cityName under "name". A string field that was never
     * set appears as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "CityModel{" +
                "id=" + cityId +
                ", code='" + cityCode + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", name='" + cityName + '\'' +
                ", parentId=" + parentId +
                ", parentName='" + parentName + '\'' +
                ", letter='" + letter + '\'' +
                '}';
    }
}
