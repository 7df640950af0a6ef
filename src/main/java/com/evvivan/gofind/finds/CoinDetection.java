/*
 * Turns a reading, an snr value and an angle, into candidate coins for a region, nearest window
 * midpoint first. detectCoinInRegion picks ground or air windows from the snr value and takes the
 * region's coins from a lazily filled static cache. It then inserts each match through the
 * matching sorted-insert helper.
 */
package com.evvivan.gofind.finds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinDetection {
    /**
     * Filled on the first request for each region and reused afterwards; the same list instance is
     * returned every time and is only iterated here.
     */
    private static Map<Region, List<Coin>> regionCoinsListCache = new HashMap<>();

    private static List<Coin>getRegionCoinsListCached(Region region) {
        if (!regionCoinsListCache.containsKey(region)) {
            regionCoinsListCache.put(region, Coin.getCoinsByRegionCode(region));
        }
        return regionCoinsListCache.get(region);
    }

    /**
     * Scans past every entry whose ground-midpoint distance is not greater than the new coin's,
     * then inserts there. This keeps the list ascending by distance, and ties land after earlier
     * entries.
     */
    public static void addToSortedCoinsListGround(List<Coin>coinsList, Coin newCoin, float angle) {
        if (coinsList.size() == 0) {
            coinsList.add(newCoin);
        } else {
            int listIndex = 0;
            float newCoinDistance = Math.abs(newCoin.getMedianGround() - angle);
            while (listIndex < coinsList.size()) {
                if (Math.abs(coinsList.get(listIndex).getMedianGround() - angle) > newCoinDistance)
                    break;
                listIndex++;
            }
            coinsList.add(listIndex, newCoin);
        }
    }

    /**
     * Same insertion as the ground version, measured from getMedianAir.
     */
    public static void addToSortedCoinsListAir(List<Coin>coinsList, Coin newCoin, float angle) {
        if (coinsList.size() == 0) {
            coinsList.add(newCoin);
        } else {
            int listIndex = 0;
            float newCoinDistance = Math.abs(newCoin.getMedianAir() - angle);
            while (listIndex < coinsList.size()) {
                if (Math.abs(coinsList.get(listIndex).getMedianAir() - angle) > newCoinDistance)
                    break;
                listIndex++;
            }
            coinsList.add(listIndex, newCoin);
        }
    }


    public static ArrayList<Coin> detectCoinInRegion(Region currentRegion, int snr, float angle)
    {
        ArrayList<Coin> detectedCoins = new ArrayList<>();
        // Below 15 nothing is matched; 15 to 34 uses ground windows, and 35 or more uses air
        // windows.
        if (snr < 15) return detectedCoins;

        List<Coin> regionCoins = getRegionCoinsListCached(currentRegion);
        if (snr >= 15 && snr < 35) {
            // For AU at snr 20 and angle 56, AU_TEN_CENT is added first with distance 5.59665.
            // AU_TWENTY_CENT, at 4.2184, is then inserted before it.
            for (Coin coinIt : regionCoins) {
                if (coinIt.isInGroundRange(angle)) {
                    addToSortedCoinsListGround(detectedCoins, coinIt, angle);
                }
            }
        } else {
            // strong signal: match against the air ranges
            for (Coin coinIt : regionCoins) {
                if (coinIt.isInAirRange(angle)) {
                    addToSortedCoinsListAir(detectedCoins, coinIt, angle);
                }
            }
        }
        return detectedCoins;
    }
}
