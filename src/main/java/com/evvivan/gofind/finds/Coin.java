/*
 * Holds a catalog of coins grouped by region. Each coin pairs drawable and string resource ids
 * with a numeric id and two inclusive angle windows, one for air and one for ground. Static
 * lookups filter the constants by region, either by the Region value or by its name, and keep
 * declaration order. Detection requests go to CoinDetection, which uses the region lookup, the
 * range checks and the window midpoints to build candidates ordered by closeness. Entries whose
 * four bounds are all zero never pass a range check, because any angle that clears the 0.5 floor
 * is above a zero maximum.
 */
package com.evvivan.gofind.finds;

import com.evvivan.gofind.R;

import java.util.ArrayList;
import java.util.List;

public enum Coin {
    // @formatter:off
    AU_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.AU, 1000, 0, 0, 0, 0),
    /**
     * Arguments run image, selected image, string resource, region and id, then minimum and
     * maximum air angle, then minimum and maximum ground angle. If a pair is swapped, the window
     * is empty and no angle can satisfy it. Here the air window is 68.2436 to 75.5889 and the
     * ground window is 58.1107 to 80.2402.
     */
    AU_FIVE_CENT(R.drawable.coin_aud_5c, R.drawable.coin_aud_5c_selected, R.string.five_cent, Region.AU, 1003, (float)68.2436, (float)75.5889, (float)58.1107, (float)80.2402),
    AU_TEN_CENT(R.drawable.coin_aud_10c, R.drawable.coin_aud_10c_selected, R.string.ten_cent, Region.AU, 1004, (float)56.9251, (float)67.5834, (float)52.4878, (float)70.7055),
    AU_TWENTY_CENT(R.drawable.coin_aud_20c, R.drawable.coin_aud_20c_selected, R.string.twenty_cent, Region.AU, 1005, (float)48.7860, (float)54.1029, (float)45.1406, (float)58.4226),
    AU_FIFTY_CENT(R.drawable.coin_aud_50c, R.drawable.coin_aud_50c_selected, R.string.fifty_cent, Region.AU, 1006, (float)41.7364, (float)47.2286, (float)39.5051, (float)52.2472),
    AU_ONE_DOLLAR(R.drawable.coin_aud_1d, R.drawable.coin_aud_1d_selected, R.string.one_dollar, Region.AU, 1007, (float)26.7961, (float)32.1130, (float)23.0449, (float)35.0604),
    AU_TWO_DOLLAR(R.drawable.coin_aud_2d, R.drawable.coin_aud_2d_selected, R.string.two_dollar, Region.AU, 1008, (float)27.4612, (float)35.6817, (float)26.0973, (float)42.6339),

    /**
     * Each region block opens with an unknown-coin entry. It reuses the shared unidentified
     * drawables and string, has an id that is a multiple of 1000 and has all-zero windows, so
     * region lookups return it but detection never does.
     */
    US_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.US, 2000, 0, 0, 0, 0),
    US_ONE_CENT(R.drawable.coin_us_1c, R.drawable.coin_us_1c_selected, R.string.coin_us_1c, Region.US, 2001, (float)28.5174, (float)33.9763, (float)25.7432, (float)38.2759),
    US_FIVE_CENT(R.drawable.coin_us_5c, R.drawable.coin_us_5c_selected, R.string.coin_us_5c, Region.US, 2002, (float)61.5044, (float)68.3617, (float)55.6751, (float)75.4598),
    US_TEN_CENT(R.drawable.coin_us_10c, R.drawable.coin_us_10c_selected, R.string.coin_us_10c, Region.US, 2003, (float)18.4188, (float)21.0625, (float)16.0700, (float)23.4905),
    US_TWENTY_FIVE_CENT(R.drawable.coin_us_25c, R.drawable.coin_us_25c_selected, R.string.coin_us_25c, Region.US, 2004,(float)10.3114, (float)13.2133, (float)7.7820, (float)16.9882),
    US_FIFTY_CENT(R.drawable.coin_us_50c, R.drawable.coin_us_50c_selected, R.string.coin_us_50c, Region.US, 2005, (float)7.9346, (float)9.2199, (float)6.9133, (float)11.0716),
    US_ONE_DOLLAR(R.drawable.coin_us_1d, R.drawable.coin_us_1d_selected, R.string.coin_us_1d, Region.US, 2006, (float)10.7614, (float)12.8888, (float)10.0807, (float)14.8736),
    /**
     * This ground minimum of 2.3368 is the lowest nonzero bound in the table, so the 0.5 floor in
     * the range checks never cuts into any listed window.
     */
    US_ONE_DOLLAR_BIG(R.drawable.coin_us_1d_big, R.drawable.coin_us_1d_big_selected, R.string.coin_us_1d_big, Region.US, 2007, (float)4.0391, (float)4.9469, (float)2.3368, (float)7.0364),

    EU_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.EU, 3000, 0, 0, 0, 0),
    EU_TEN_CENT(R.drawable.coin_euro_10c, R.drawable.coin_euro_10c_selected, R.string.coin_euro_10c, Region.EU, 3004, (float)35.4083, (float)38.7884, (float)29.4489, (float)45.7127),
    EU_TWENTY_CENT(R.drawable.coin_euro_20c, R.drawable.coin_euro_20c_selected, R.string.coin_euro_20c, Region.EU, 3005, (float)29.9757, (float)34.9026, (float)26.4039, (float)39.3678),
    EU_FIFTY_CENT(R.drawable.coin_euro_50c, R.drawable.coin_euro_50c_selected, R.string.coin_euro_50c, Region.EU, 3006, (float)25.8983, (float)29.2745, (float)21.3057, (float)34.0824),
    EU_ONE_EURO(R.drawable.coin_euro_1e, R.drawable.coin_euro_1e_selected, R.string.coin_euro_1e, Region.EU, 3007, (float)30.5391, (float)36.1789, (float)27.2721, (float)40.775),
    EU_TWO_EURO(R.drawable.coin_euro_2e, R.drawable.coin_euro_2e_selected, R.string.coin_euro_2e, Region.EU, 3008,(float)36.1193,(float) 43.6726, (float)28.9391, (float)51.6325),

    UK_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.UK, 4000, 0, 0, 0, 0),
    /**
     * This entry has its own images and string but all-zero windows, so, like the unknown entries,
     * region lookups list it and detection never returns it; RU_TEN_RUBLE and RU_25_RUBLE behave
     * the same way.
     */
    UK_ONE_PENCE(R.drawable.coin_uk_1p, R.drawable.coin_uk_1p_selected, R.string.coin_uk_1p, Region.UK, 4001, 0,  0, 0, 0),
    UK_TWO_PENCE(R.drawable.coin_uk_2p, R.drawable.coin_uk_2p_selected, R.string.coin_uk_2p, Region.UK, 4002, (float)12.7683, (float)15.1943, (float)11.6271, (float)17.1060),
    UK_FIVE_PENCE(R.drawable.coin_uk_5p, R.drawable.coin_uk_5p_selected, R.string.coin_uk_5p, Region.UK, 4003, (float)63.2290, (float)73.2041, (float)57.0103, (float)79.8489),
    UK_TEN_PENCE(R.drawable.coin_uk_10p, R.drawable.coin_uk_10p_selected, R.string.coin_uk_10p, Region.UK, 4004, (float)56.2476, (float)63.2139, (float)51.9456, (float)66.5943),
    UK_TWENTY_PENCE(R.drawable.coin_uk_20p, R.drawable.coin_uk_20p_selected, R.string.coin_uk_20p, Region.UK, 4005, (float)47.7891, (float)60.5852, (float)42.7492, (float)65.6232),
    UK_FIFTY_PENCE(R.drawable.coin_uk_50p, R.drawable.coin_uk_50p_selected, R.string.coin_uk_50p, Region.UK, 4006,(float)51.5589, (float)62.3105, (float)47.2530, (float)66.2615),
    UK_ONE_POUND(R.drawable.coin_uk_1pound, R.drawable.coin_uk_1pound_selected, R.string.coin_uk_1pound, Region.UK, 4007, (float)27.5166, (float)33.2946, (float)16.1218, (float)45.7011),
    UK_TWO_POUNDS(R.drawable.coin_uk_2pound, R.drawable.coin_uk_2pound_selected, R.string.coin_uk_2pounds, Region.UK, 4008, (float)24.3627, (float)29.7452, (float)17.6284, (float)37.7107),

    RU_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.RU, 5000, 0, 0, 0, 0),
    RU_TEN_KOPEK(R.drawable.coin_ru_10k, R.drawable.coin_ru_10k_selected, R.string.coin_ru_10k, Region.RU, 5002, (float)53.0233, (float)58.3695, (float)46.7823, (float)68.6014),
    /**
     * This ground window, 24.3783 to 72.4729, is much wider than its neighbours. At a ground
     * reading of 50 it matches together with RU_TEN_KOPEK and RU_TWO_RUBLE. The midpoints are
     * 48.4256, 57.69185 and 63.817, giving distances 1.5744, 7.69185 and 13.817, so the result
     * lists fifty kopek, ten kopek, two ruble in that order.
     */
    RU_FIFTY_KOPEK(R.drawable.coin_ru_50k, R.drawable.coin_ru_50k_selected, R.string.coin_ru_50k, Region.RU, 5003, (float)42.4293, (float)49.8774, (float)24.3783, (float)72.4729),
    RU_ONE_RUBLE(R.drawable.coin_ru_1r, R.drawable.coin_ru_1r_selected, R.string.coin_ru_1r, Region.RU, 5004, (float)61.3155, (float)74.9845, (float)56.2973, (float)81.0447),
    RU_TWO_RUBLE(R.drawable.coin_ru_2r, R.drawable.coin_ru_2r_selected, R.string.coin_ru_2r, Region.RU, 5005, (float)61.1207, (float)67.0246, (float)40.7805, (float)86.8535),
    RU_FIVE_RUBLE(R.drawable.coin_ru_5r, R.drawable.coin_ru_5r_selected, R.string.coin_ru_5r, Region.RU, 5006, (float)8.7199, (float)11.5712, (float)7.6633, (float)13.4027),
    RU_TEN_RUBLE(R.drawable.coin_ru_10r, R.drawable.coin_ru_10r_selected, R.string.coin_ru_10r, Region.RU, 5007, 0, 0, 0, 0),
    RU_25_RUBLE(R.drawable.coin_ru_25r, R.drawable.coin_ru_25r_selected , R.string.coin_ru_25r, Region.RU, 5008, 0, 0, 0, 0),

    CN_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.CN, 6000, 0, 0, 0, 0),
    CN_50c_1991_2001(R.drawable.coin_china_50c_1991_2001, R.drawable.coin_china_50c_1991_2001_selected, R.string.coin_china_50c_1991_2001, Region.CN, 6001, (float)32.791, (float)37.116, (float)29.763, (float)44.031),

    TW_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.TW, 7000, 0, 0, 0, 0),
    TW_1y_1981_2015(R.drawable.coin_taiwan_1y_1981_2015, R.drawable.coin_taiwan_1y_1981_2015_selected, R.string.coin_taiwan_1y_1981_2015, Region.TW, 7001, (float)42.982, (float)48.382, (float)38.852, (float)56.358),
    TW_5y_1981_2015(R.drawable.coin_taiwan_5y_1981_2015, R.drawable.coin_taiwan_5y_1981_2015_selected, R.string.coin_taiwan_5y_1981_2015, Region.TW, 7002, (float)61.751, (float)68.598, (float)53.645, (float)74.919),
    TW_10y_1981_2010(R.drawable.coin_taiwan_10y_1981_2010, R.drawable.coin_taiwan_10y_1981_2010_selected, R.string.coin_taiwan_10y_1981_2010, Region.TW, 7003, (float)54.174, (float)60.527, (float)47.874, (float)67.902),
    TW_50y_2001_2015(R.drawable.coin_taiwan_50y_2001_2015, R.drawable.coin_taiwan_50y_2001_2015_selected, R.string.coin_taiwan_50y_2001_2015, Region.TW, 7004, (float)27.821, (float)31.561, (float)26.017, (float)38.761),

    KR_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.KR, 8000, 0, 0, 0, 0),
    KR_10w_1983_2006(R.drawable.coin_south_korea_10w_1983_2006, R.drawable.coin_south_korea_10w_1983_2006_selected, R.string.coin_south_korea_10w_1983_2006, Region.KR, 8001, (float)27.726, (float)31.454, (float)25.636, (float)38.218),
    KR_10w_2006_2015(R.drawable.coin_south_korea_10w_2006_2015, R.drawable.coin_south_korea_10w_2006_2015_selected, R.string.coin_south_korea_10w_2006_2015, Region.KR, 8002, (float)16.877, (float)19.216, (float)15.291, (float)23.140),
    KR_50w_1983_2016(R.drawable.coin_south_korea_50w_1983_2016, R.drawable.coin_south_korea_50w_1983_2016_selected, R.string.coin_south_korea_50w_1983_2016, Region.KR, 8003, (float)54.411, (float)60.781, (float)47.712, (float)67.701),
    KR_100w_1983_2015(R.drawable.coin_south_korea_100w_1983_2015, R.drawable.coin_south_korea_100w_1983_2015_selected, R.string.coin_south_korea_100w_1983_2015, Region.KR, 8004, (float)59.528, (float)66.243, (float)50.589, (float)71.239),
    KR_500w_1982_2016(R.drawable.coin_south_korea_500w_1982_2016, R.drawable.coin_south_korea_500w_1982_2016_selected, R.string.coin_south_korea_500w_1982_2016, Region.KR, 8005, (float)54.258, (float)60.617, (float)48.369, (float)68.516),

    JP_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.JP, 9000, 0, 0, 0, 0),
    JP_1y_1955_1989(R.drawable.coin_japan_1y_1955_1989, R.drawable.coin_japan_1y_1955_1989_selected, R.string.coin_japan_1y_1955_1989, Region.JP, 9001, (float)16.479, (float)18.765, (float)14.650, (float)22.186),
    JP_5y_1949_1989(R.drawable.coin_japan_5y_1949_1989, R.drawable.coin_japan_5y_1949_1989_selected, R.string.coin_japan_5y_1949_1989, Region.JP, 9002, (float)27.801, (float)31.538, (float)25.268, (float)37.695),
    JP_10y_1989_2015(R.drawable.coin_japan_10y_1989_2015, R.drawable.coin_japan_10y_1989_2015_selected, R.string.coin_japan_10y_1989_2015, Region.JP, 9003, (float)18.468, (float)21.019, (float)16.493, (float)24.924),
    JP_50y_1967_1988(R.drawable.coin_japan_50y_1967_1988, R.drawable.coin_japan_50y_1967_1988_selected, R.string.coin_japan_50y_1967_1988, Region.JP, 9004, (float)62.641, (float)69.537, (float)54.736, (float)76.214),
    JP_100y_1989_2015(R.drawable.coin_japan_100y_1989_2015, R.drawable.coin_japan_100y_1989_2015_selected, R.string.coin_japan_100y_1989_2015, Region.JP, 9005, (float)60.949, (float)67.750, (float)54.107, (float)75.468),
    JP_500y_2000_2015(R.drawable.coin_japan_500y_2000_2015, R.drawable.coin_japan_500y_2000_2015_selected, R.string.coin_japan_500y_2000_2015, Region.JP, 9006, (float)41.175, (float)46.398, (float)37.325, (float)54.335),

    IN_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.IN, 10000, 0, 0, 0, 0),
    IN_2r_1992_2004(R.drawable.coin_india_2r_1992_2004, R.drawable.coin_india_2r_1992_2004_selected, R.string.coin_india_2r_1992_2004, Region.IN, 10001, (float)58.591, (float)65.247, (float)51.550, (float)72.404),
    IN_5r_1992_2004(R.drawable.coin_india_5r_1992_2004, R.drawable.coin_india_5r_1992_2004_selected, R.string.coin_india_5r_1992_2004, Region.IN, 10002, (float)48.481, (float)54.381, (float)43.437, (float)62.312),
    IN_5r_2009_2010(R.drawable.coin_india_5r_2009_2010, R.drawable.coin_india_5r_2009_2010_selected, R.string.coin_india_5r_2009_2010, Region.IN, 10003, (float)37.216, (float)42.030, (float)33.580, (float)49.290),
    /**
     * These four bounds equal those of IN_5r_2009_2010, so both coins always match together and
     * sit at equal distance. The sorted insert steps past entries whose distance is not greater,
     * so the earlier-declared IN_5r_2009_2010 stays directly ahead of this one.
     */
    IN_5r_2011_2016(R.drawable.coin_india_5r_2011_2016, R.drawable.coin_india_5r_2011_2016_selected, R.string.coin_india_5r_2011_2016, Region.IN, 10004, (float)37.216, (float)42.030, (float)33.580, (float)49.290),

    PH_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.PH, 11000, 0, 0, 0, 0),
    PH_25s_1995_2003(R.drawable.coin_philippines_25s_1995_2003, R.drawable.coin_philippines_25s_1995_2003_selected, R.string.coin_philippines_25s_1995_2003, Region.PH, 11001, (float)27.265, (float)30.937, (float)24.111, (float)36.039),
    PH_5p_1995_2015(R.drawable.coin_philippines_5p_1995_2015, R.drawable.coin_philippines_5p_1995_2015_selected, R.string.coin_philippines_5p_1995_2015, Region.PH, 11002, (float)35.485, (float)40.112, (float)31.437, (float)46.353),
    PH_10p_2000_2015(R.drawable.coin_philippines_10p_2000_2015, R.drawable.coin_philippines_10p_2000_2015_selected, R.string.coin_philippines_10p_2000_2015, Region.PH, 11003, (float)42.339, (float)47.676, (float)37.580, (float)54.674),

    MY_UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.MY, 12000, 0, 0, 0, 0),
    MY_10s_1967_1988(R.drawable.coin_malaysia_10s_1967_1988, R.drawable.coin_malaysia_10s_1967_1988_selected, R.string.coin_malaysia_10s_1967_1988, Region.MY, 12001, (float)67.962, (float)75.117, (float)60.965, (float)83.415),
    MY_10s_1989_2011(R.drawable.coin_malaysia_10s_1989_2011, R.drawable.coin_malaysia_10s_1989_2011_selected, R.string.coin_malaysia_10s_1989_2011, Region.MY, 12002, (float)67.713, (float)74.858, (float)60.734, (float)83.154),
    MY_20s_1967_1988(R.drawable.coin_malaysia_20s_1967_1988, R.drawable.coin_malaysia_20s_1967_1988_selected, R.string.coin_malaysia_20s_1967_1988, Region.MY, 12003, (float)57.916, (float)64.528, (float)51.702, (float)72.589),
    MY_20s_1989_2011(R.drawable.coin_malaysia_20s_1989_2011, R.drawable.coin_malaysia_20s_1989_2011_selected, R.string.coin_malaysia_20s_1989_2011, Region.MY, 12004, (float)58.337, (float)64.977, (float)52.088, (float)73.054),
    MY_20s_2011_2015(R.drawable.coin_malaysia_20s_2011_2015, R.drawable.coin_malaysia_20s_2011_2015_selected, R.string.coin_malaysia_20s_2011_2015, Region.MY, 12005, (float)32.542, (float)36.839, (float)28.809, (float)42.700),
    MY_50s_1967_1988(R.drawable.coin_malaysia_50s_1967_1988, R.drawable.coin_malaysia_50s_1967_1988_selected, R.string.coin_malaysia_50s_1967_1988, Region.MY, 12006, (float)50.354, (float)56.411, (float)44.815, (float)64.067),
    MY_50s_2011_2015(R.drawable.coin_malaysia_50s_2011_2015, R.drawable.coin_malaysia_50s_2011_2015_selected, R.string.coin_malaysia_50s_2011_2015, Region.MY, 12007, (float)9.9786, (float)11.378, (float)8.8047, (float)13.402),

    // @formatter:on

    UNKNOWN_COIN(R.drawable.coin_unidentified, R.drawable.coin_unidentified_selected, R.string.coin_unknown, Region.Other, 6000, 0, 0, 0, 0);

    String TAG = "detector_" + Coin.class.getSimpleName();
    /**
     * These are drawable resource ids for the normal and selected image; the initial 0 is replaced
     * in the constructor for every constant.
     */
    public int imageResId = 0;
    /**
     * The numeric code runs in blocks of a thousand per region, for example 1003 to 1008 for the
     * AU coins after the 1000 unknown entry.
     */
    public int id;
    public int selectedImageResId;
    /**
     * Holds an R.string resource id rather than text, so it must be resolved through Android
     * resources before display.
     */
    public int description;
    /**
     * Both getCoinsByRegionCode overloads filter on this field; among the listed constants, only
     * UNKNOWN_COIN carries Region.Other.
     */
    public Region region;
    /**
     * Window bounds are inclusive float limits; a pair left at zero turns that window off for the
     * coin.
     */
    public float maxAirAngle;
    public float minAirAngle;
    public float maxGroundAngle;
    public float minGroundAngle;

    /**
     * The parameters take each pair minimum first, while the fields are declared maximum first;
     * each is assigned by name, so field order does not matter.
     */
    Coin(int imageResId, int selectedImageResId, int description, Region region, int id, float minAirAngle, float maxAirAngle, float minGroundAngle, float maxGroundAngle) {
        this.id = id;
        this.imageResId = imageResId;
        this.selectedImageResId = selectedImageResId;
        this.description = description;
        this.region = region;
        this.maxAirAngle = maxAirAngle;
        this.minAirAngle = minAirAngle;
        this.maxGroundAngle = maxGroundAngle;
        this.minGroundAngle = minGroundAngle;
    }

    /**
     * Returns the coins of the region that match the detection values, closest match first
     *
     * @return list of matching coins
     */
    public static ArrayList<Coin> getCoinFromDetectionValues(Region currentRegion, int snr, float angle) {
        // Only delegates: the snr threshold, the window choice and the ordering all live in
        // CoinDetection, which builds a new ArrayList per call that is empty when nothing matches.
        return CoinDetection.detectCoinInRegion(currentRegion, snr, angle);
    }

    /**
     * Returns all coins whose region name equals the given code
     *
     * @return list of possible coins
     */
    public static List<Coin> getCoinsByRegionCode(String region) {
        // Matches by an exact, case-sensitive comparison with the Region constant's name, so "AU"
        // selects the AU block while "au" returns an empty list. A null argument also gives an
        // empty list, because equals(null) is false.
        List<Coin> list = new ArrayList<>();
        for (Coin c : Coin.values()) {
            if (c.region.name().equals(region)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Filters by identity on the Region value and returns a new list each call. CoinDetection
     * caches this overload's result, and its declaration order decides how coins at equal distance
     * are ordered in a detection result.
     */
    public static List<Coin> getCoinsByRegionCode(Region region) {
        List<Coin> list = new ArrayList<>();
        for (Coin c : Coin.values()) {
            if (c.region == region) {
                list.add(c);
            }
        }
        return list;
    }

    public float getMedianAir() {
        // Computed in double and then narrowed to float. For AU_FIVE_CENT, (68.2436 + 75.5889) / 2
        // = 71.91625. Zero windows give 0. CoinDetection orders air matches by distance from this
        // value.
        return (float) ((maxAirAngle + minAirAngle) / 2.0);
    }

    public float getMedianGround() {
        // Ground counterpart of the air midpoint; for AU_TEN_CENT, (52.4878 + 70.7055) / 2 =
        // 61.59665.
        return (float) ((maxGroundAngle + minGroundAngle) / 2.0);
    }

    public boolean isInAirRange(float angle) {
        // Angles below 0.5 are rejected before the bounds are checked, so a zero window (0 to 0)
        // cannot match a reading of 0. Without this, an angle of 0 would match every entry with
        // zero bounds.
        if (angle < 0.5) return false;
        // Both ends are inclusive: AU_FIVE_CENT accepts exactly 68.2436 and 75.5889 but rejects
        // 75.59.
        return angle <= maxAirAngle && angle >= minAirAngle;
    }

    public boolean isInGroundRange(float angle) {
        // The same floor applies to ground readings. At 56, AU_TEN_CENT (52.4878 to 70.7055) and
        // AU_TWENTY_CENT (45.1406 to 58.4226) both pass.
        if (angle < 0.5) return false;
        return angle <= maxGroundAngle && angle >= minGroundAngle;
    }
}
