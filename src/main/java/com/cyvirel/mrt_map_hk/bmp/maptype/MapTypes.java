/*
 * Lists the map images the app can show as enum constants, each tied to a drawable and an optional
 * highlight flag; every constructor sets label and color to null. The static helpers expose the
 * enum as per-index lists and lookups, so positions follow declaration order. map_type_num_max is
 * a sentinel: its ordinal is the count of real maps, but values() still includes it, so getColors
 * and getHighlightFlags return one more entry than getMapTypeCount.
 */
package com.cyvirel.mrt_map_hk.bmp.maptype;

import com.cyvirel.mrt_map_hk.R;

import java.util.ArrayList;

public class MapTypes {
    public enum MapType {
        map_type_num_hk1(R.drawable.hk_routemap, true) ,
        map_type_num_hk2(R.drawable.hk_wiki_railway_route_map_zh),
        map_type_num_hk3(R.drawable.hk_lr_routemap),

        map_type_num_hk_attractions1(R.drawable.hk_attractions_map),
        map_type_num_hk_attractions2(R.drawable.hongkong_tourist_attration1),

        map_type_num_hk_map1(R.drawable.hk_real_map),
        map_type_num_hk_map2(R.drawable.hongkong_island),

        map_type_num_sz_mrt(R.drawable.a5_shenzhen_s, true),
        map_type_num_Guangzhou_mrt(R.drawable.a3_guangzhou_metro_map, true),

        map_type_num_hzmb(R.drawable.hzmb_route),

        map_type_num_macau_lrt(R.drawable.macau_lrt),
        map_type_num_Macau_map(R.drawable.macau_mapx1) ,
        map_type_num_Macau_islands(R.drawable.macau_mapx1_islands),

        map_type_num_china_railway(R.drawable.china_railway_001),
        map_type_num_china_highspeed_railway(R.drawable.china_highspeed_railway_map_zh_hant),

        /**
         * Sentinel with resId -1; its ordinal is 15, the number of real map constants declared
         * above it.
         */
        map_type_num_max;

        private final int resId;
        private final String label;
        private final String color;
        private final boolean highlighted;

        /**
         * Used only by the sentinel.
         */
        MapType() {
            this.resId = -1;
            this.label = null;
            this.color = null;
            highlighted = false;
        }

        MapType(int resId) {
            this.resId = resId;
            this.label = null;
            this.color = null;
            highlighted = false;
        }

        MapType(int resId, boolean highlighted) {
            this.resId = resId;
            this.label = null;
            this.color = null;
            this.highlighted = highlighted;
        }

        public boolean getHighlighted() {
            return highlighted;
        }

        public String getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * Since every color is null, each entry is the white default, one per constant including the
     * sentinel.
     */
    public static ArrayList<String> getColors() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < MapTypes.MapType.values().length; i++) {
            String color = MapTypes.MapType.values()[i].getColor();
            list.add((color == null ? "#ffffff": color));
        }
        return list;
    }

    /**
     * Only hk1, sz_mrt and Guangzhou_mrt were built with true, so those three positions are TRUE
     * and the rest FALSE.
     */
    public static ArrayList<Boolean> getHighlightFlags() {
        ArrayList<Boolean> list = new ArrayList<>();
        for (int i = 0; i < MapTypes.MapType.values().length; i++) {
            Boolean highlighted = MapTypes.MapType.values()[i].getHighlighted();
            list.add(highlighted != null && highlighted ? Boolean.TRUE: Boolean.FALSE);
        }
        return list;
    }

    public static int getMapTypeCount() {
        return MapTypes.MapType.map_type_num_max.ordinal();
    }

    /**
     * The index must lie within values(); the index equal to getMapTypeCount() reaches the
     * sentinel and returns -1.
     */
    public static int getResIdAt(int index) {
        return MapTypes.MapType.values()[index].getResId();
    }

    /**
     * Returns null for every index, since no constructor sets a label.
     */
    public static String getLabelAt(int index) {
        return MapTypes.MapType.values()[index].getLabel();
    }
}
