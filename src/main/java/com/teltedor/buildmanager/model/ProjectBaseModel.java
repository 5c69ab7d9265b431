package com.teltedor.buildmanager.model;

/**
 * 描述 项目基本信息数据模型
 */
public class ProjectBaseModel {

    protected String projectName, code, city, ownerName, mobile;
    // 项目ID、api中的status,progress,area
    protected int projectId, status, progress, area;

    //finish: true 结束
    protected boolean finished;//是否结束

    protected String username, blockName, siteName, contact, cityCode, remark;

    protected String token;

    public String getToken() {
        return token;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getCity() {
        return city;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getUsername() {
        return username;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getContact() {
        return contact;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getRemark() {
        return remark;
    }
}
