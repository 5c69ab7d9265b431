/*
 * Turns a JSON document of provinces, each holding a "cities" array, into one flat list of
 * CityModel entries that carry their province's name and id. parseCities walks provinces and then
 * cities in order, skipping any entry that is not a JSON object, and takes each city's letter from
 * the first character of its slug. The flat list is then sorted by CityComparator, which orders by
 * letter and then by city code and puts cities without a letter last.
 */
package com.teltedor.buildmanager.api.model;

import com.teltedor.buildmanager.model.CityModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParser {
    public static List<CityModel> parseCities(String jsonData) {
        // 存储实例化之后的城市标签
        List<CityModel> cityLabels = new ArrayList<CityModel>();

        try {
            // 将json数据变成jsonObject对象
            JSONObject dataJsonObj = new JSONObject(jsonData);
            // 获取provinces的jsonArray对象
            JSONArray cities = dataJsonObj.optJSONArray("provinces");

            //解析市
            JSONObject cityObject = null;

            CityModel model = null;
            // A missing or non-array "provinces" value gives a size of 0 and an empty result.
            int size = cities == null ? 0 : cities.length();
            for (int i = 0; i < size; i++) {
                cityObject = cities.optJSONObject(i);
                if (null == cityObject) {
                    continue;
                }

                // These are read before cityObject is reused for the inner loop, so every city of
                // this province gets the same parent name and id.
                String provinceName = cityObject.optString("provinceName");
                int provinceId = cityObject.optInt("provinceId");


                JSONArray inArray = cityObject.optJSONArray("cities");

                if (inArray == null) {
                    continue;
                }

                int len = inArray.length();
                for (int j = 0; j < len; j++) {
                    cityObject = inArray.optJSONObject(j);
                    if (null == cityObject) {
                        continue;
                    }

                    model = new CityModel();
                    model.setParentName(provinceName);
                    model.setParentId(provinceId);
                    model.setCityCode(cityObject.optString("cityCode"));

                    // optString yields "" for a missing key, so the length check is what decides;
                    // e.g. slug "beijing" gives letter "B", while an empty slug means setLetter is
                    // never called.
                    String slug = cityObject.optString("citySlug");
                    if (slug != null && slug.length() > 0) {
                        model.setLetter(slug.substring(0, 1).toUpperCase());
                    }

                    model.setPinyin(slug);
                    model.setCityName(cityObject.optString("cityName"));
                    model.setCityId(cityObject.optInt("cityId"));

                    cityLabels.add(model);
                }
            }

            // Sorting runs only after every province is flattened, so cities from different
            // provinces interleave by letter.
            Collections.sort(cityLabels, new CityComparator());

        } catch (JSONException e) {
            e.printStackTrace();
            cityLabels = new ArrayList<>();
        }
        return cityLabels;
    }


    private static class CityComparator implements Comparator {
        /**
         * Letters are compared ignoring case, so "b" and "B" tie and fall through to the city code
         * comparison. A null letter on the left returns 1 and a null letter on the right returns
         * -1, which sends letterless cities to the end.
         */
        public int compareCities(CityModel lhs, CityModel rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }

            int compareResult = 0;
            String lhsText = lhs.getLetter();
            String rhsText = rhs.getLetter();

            if (lhsText == null || rhsText == null) {
                // 没有首字母的城市排在最后
                compareResult = lhsText == null ? (rhsText == null ? 0 : 1) : -1;
            } else {
                compareResult = lhsText.compareToIgnoreCase(rhsText);

                if (compareResult == 0) {
                    lhsText = lhs.getCityCode();
                    rhsText = rhs.getCityCode();

                    if (lhsText != null) {
                        compareResult = lhsText.compareToIgnoreCase(rhsText);
                    }
                }
            }

            return compareResult;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCities((CityModel) lhs, (CityModel) rhs);
        }
    }
}
