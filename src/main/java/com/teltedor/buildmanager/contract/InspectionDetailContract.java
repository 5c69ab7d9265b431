/*
 * Reuses BuildDetailContract's View and DetailView under inspection names without adding any
 * methods.
 */
package com.teltedor.buildmanager.contract;

public interface InspectionDetailContract {

    interface InspectionDetailView extends BuildDetailContract.View {
    }

    interface DetailView extends BuildDetailContract.DetailView {
    }
}
