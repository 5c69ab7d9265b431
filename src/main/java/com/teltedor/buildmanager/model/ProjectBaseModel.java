/*
 * Holds a project's basic fields: address, block, dates, owner, status names, site name, area,
 * progress and a finished flag. Dates and the create time are kept as strings, while
 * ProjectDetailModel, which extends this class, adds plan start and end values as longs. The
 * fields are protected so subclasses can use them directly.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 项目基本信息数据模型
 */
public class ProjectBaseModel {

    /**
     * startDate, endDate and createTime are stored exactly as given, and nothing in this class
     * parses them.
     */
    protected String address, blockName, startDate, endDate, createTime;
    // 项目ID、api中的status,progress,area
    protected int projectId, area, progress, stageStatus;

    //finish: true 结束
    protected boolean finished;//是否结束

    /**
     * The image and name strings stay null until their setters run.
     */
    protected String houseImage, stageName, statusName, stageStatusName, ownerName, mobile;

    protected String siteName;

    public String getSiteName() {
        return siteName;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setHouseImage(String houseImage) {
        this.houseImage = houseImage;
    }

    /**
     * stageStatus and createTime have setters but no getters; protected access lets subclasses and
     * classes in this package read them directly.
     */
    public void setStageStatus(int stageStatus) {
        this.stageStatus = stageStatus;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStageStatusName(String stageStatusName) {
        this.stageStatusName = stageStatusName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getAddress() {
        return address;
    }

    public String getBlockName() {
        return blockName;
    }

    public int getArea() {
        return area;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * finished is false until setFinished(true) is called.
     */
    public boolean isFinished() {
        return finished;
    }

    public String getHouseImage() {
        return houseImage;
    }

    public String getStageName() {
        return stageName;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStageStatusName() {
        return stageStatusName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getMobile() {
        return mobile;
    }
}
