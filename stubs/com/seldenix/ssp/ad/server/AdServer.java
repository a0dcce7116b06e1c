// Stands in for the SSP ad server, which is not rebuilt: an ad request is answered with the ad
// data in the JSON file that the system property seldenix.ad.file names (each run or test
// chooses its own ad). No network.
package com.seldenix.ssp.ad.server;

import com.google.gson.Gson;
import com.seldenix.ssp.ad.bean.AdData;

import java.io.FileReader;
import java.io.Reader;

public class AdServer {
    /** The interstitial ad for posId, or null when no ad file is set or it cannot be read. */
    public static AdData requestInterstitial(String posId) {
        String file = System.getProperty("seldenix.ad.file");
        if (file == null) return null;
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, AdData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
