/*
 * Extends ProjectBaseModel with detail-page data: calendar and live URLs, stage and status ids, an
 * attention count, share info, a list of StageModel, plan start and end times as longs, images and
 * a status text. Each value is set field by field; no method here computes or checks a value.
 */
package com.teltedor.buildmanager.model;

import com.teltedor.buildmanager.entity.ShareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 项目详情模型
 */
public class ProjectDetailModel extends ProjectBaseModel {

    /**
     * liveUrl has a setter but no getter.
     */
    private String calendarUrl, liveUrl;
    /**
     * These ints are 0 until their setters run; inspectionStatus has a setter but no getter.
     */
    private int stageId, currentStageStatus, attentionCount, currentStage, inspectionStatus;
    private ShareModel shareModel;
    /**
     * Declared as ArrayList rather than List, so setStages accepts only an ArrayList. This list
     * and the images list are both kept by reference.
     */
    private ArrayList<StageModel> stages;
    /**
     * Kept as long values, unlike the string startDate and endDate inherited from
     * ProjectBaseModel.
     */
    private long planEnd, planStart;
    private List<ImageModel> images;
    private int progressRate;
    private String statusText;//进度状态文字描述

    public long getPlanEnd() {
        return planEnd;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public void setPlanEnd(long planEnd) {
        this.planEnd = planEnd;
    }

    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setStages(ArrayList<StageModel> stages) {
        this.stages = stages;
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
    }

    public long getPlanStart() {
        return planStart;
    }

    public void setCalendarUrl(String calendarUrl) {
        this.calendarUrl = calendarUrl;
    }

    public void setInspectionStatus(int inspectionStatus) {
        this.inspectionStatus = inspectionStatus;
    }

    public void setPlanStart(long planStart) {
        this.planStart = planStart;
    }

    public int getStageId() {
        return stageId;
    }

    public void setCurrentStageStatus(int currentStageStatus) {
        this.currentStageStatus = currentStageStatus;
    }

    public int getProgressRate() {
        return progressRate;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public int getCurrentStageStatus() {
        return currentStageStatus;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public String getCalendarUrl() {
        return calendarUrl;
    }

    public ShareModel getShareModel() {
        return shareModel;
    }

    public ArrayList<StageModel> getStages() {
        return stages;
    }

    public List<ImageModel> getImages() {
        return images;
    }
}
