/*
 * Links a city layout screen to a presenter: loadCities leads to displayLayout with the city list,
 * and clearDisposables handles teardown.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.CityModel;

import java.util.List;

public interface CityLayoutContract {

    interface CityLayoutView {
        void displayLayout(List<CityModel> cities);
    }

    interface CityLayoutPresenter {
        void loadCities();

        void clearDisposables();
    }
}
