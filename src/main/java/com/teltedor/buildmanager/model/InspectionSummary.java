package com.teltedor.buildmanager.model;

/**
 * 描述 验收概要，同 ProjectSummary
 */
public class InspectionSummary extends ProjectSummary {
}
