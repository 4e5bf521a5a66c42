/*
 * Static lookup data built once when the class loads: drawable id arrays, an English/Chinese
 * region name table, a map of MapCity entries keyed by integer, and two integer lists. All fields
 * are public and the collections are mutable raw types, so a change made by any caller is seen by
 * every other reader.
 */
package cn.o.config;

import cn.oblaria.map.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Constants {
    /**
     * Seven drawable references resolved from the generated R class.
     */
    public static final int[] iconResIds = {
            R.drawable.u_008, R.drawable.txtbg, R.drawable.star16,
            R.drawable.marker, R.drawable.profile,
            R.drawable.map_zxx, R.drawable.follow_button};

    public static final int[] altIconResIds = {2130837621,
            2130837622, 2130837623, 2130837624, 2130837625, 2130837626,
            2130837627, 2130837628, 2130837629, 2130837630};

    /**
     * Sixteen pairs, each with an upper-case English key at index 0 and the Chinese name at index
     * 1.
     */
    public static final String[][] provinceNames = {
            {"BEIJING", "北京"},
            {"SHANGHAI", "上海"}, {"LIAONING", "辽宁"},
            {"SHANDONG", "山东"}, {"SHANXI", "山西"}, {"ANHUI", "安徽"},
            {"JIANGSU", "江苏"}, {"ZHEJIANG", "浙江"}, {"HUBEI", "湖北"},
            {"HUNAN", "湖南"}, {"FUJIAN", "福建"}, {"GUANGDONG", "广东"},
            {"YUNNAN", "云南"}, {"GUIZHOU", "贵州"}, {"XINJIANG", "新疆"},
            {"MACAU", "澳门"}};

    /**
     * Declared as raw Map and List and not final, so readers must cast entries from Object and any
     * code can reassign the references.
     */
    public static Map sourceMap;
    public static List ports;
    public static List extraPorts;

    static {
        (sourceMap = new HashMap()).clear();

        // Each key equals the first MapCity constructor argument, so a lookup by
        // Integer.valueOf(14) returns the entry built with 14.
        sourceMap.put(Integer.valueOf(2), new MapCity(2, 2, 271182, 274401));
        sourceMap.put(Integer.valueOf(1), new MapCity(1, 6, 139860, 137712));
        sourceMap.put(Integer.valueOf(4), new MapCity(4, 4,
                260651, 269936));
        sourceMap.put(Integer.valueOf(14), new MapCity(14,
                7, 253061, 280390));
        sourceMap.put(Integer.valueOf(21), new MapCity(21,
                207, 140619, 138855));

        // Holds 37 Integer values added in ascending order; contains() compares by Integer
        // equality, so contains(Integer.valueOf(19)) is false here, and 19 is the only value put
        // in extraPorts.
        ports = new ArrayList();
        ports.add(Integer.valueOf(2));
        ports.add(Integer.valueOf(3));
        ports.add(Integer.valueOf(4));
        ports.add(Integer.valueOf(5));
        ports.add(Integer.valueOf(7));
        ports.add(Integer.valueOf(8));
        ports.add(Integer.valueOf(9));
        ports.add(Integer.valueOf(10));
        ports.add(Integer.valueOf(11));
        ports.add(Integer.valueOf(12));
        ports.add(Integer.valueOf(13));
        ports.add(Integer.valueOf(14));
        ports.add(Integer.valueOf(15));
        ports.add(Integer.valueOf(16));
        ports.add(Integer.valueOf(17));

        ports.add(Integer.valueOf(18));
        ports.add(Integer.valueOf(20));

        ports.add(Integer.valueOf(21));
        ports.add(Integer.valueOf(22));
        ports.add(Integer.valueOf(23));
        ports.add(Integer.valueOf(24));
        ports.add(Integer.valueOf(25));
        ports.add(Integer.valueOf(27));
        ports.add(Integer.valueOf(28));
        ports.add(Integer.valueOf(29));
        ports.add(Integer.valueOf(30));
        ports.add(Integer.valueOf(31));
        ports.add(Integer.valueOf(32));
        ports.add(Integer.valueOf(36));
        ports.add(Integer.valueOf(40));
        ports.add(Integer.valueOf(44));
        ports.add(Integer.valueOf(45));
        ports.add(Integer.valueOf(49));
        ports.add(Integer.valueOf(112));

        ports.add(Integer.valueOf(221));

        ports.add(Integer.valueOf(223));
        ports.add(Integer.valueOf(443));

        (extraPorts = new ArrayList()).add(Integer.valueOf(19));
    }
}
