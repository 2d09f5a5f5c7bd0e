package com.v3d.equalcore.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.wifi.WifiScanResultItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

/**
 * Stateless helpers for WiFi frequency, channel and band arithmetic. Frequencies are in MHz.
 */
public class WiFiUtils {

    /**
     * Map of overlaps {@link java.util.Collections} between channels in 2.4 Ghz<br/>
     * Content is <p><code>KEY</code> is a channel to get the list of <code>VALUE</code> which are overlapping on this channel.
     *
     * For example, channel 1 is overlapping 1,2,3,4,5<br/>
     * Channel 5 is overlapping 1,2,3,4,5,6,7,8,9
     *
     */
    // Warning the only difference between 2.4GHz and 5GHz is that 2.4 GHz is a continuous list from 1 to 14 whereas the 5 GHz have some jumps
    public static final Map<Integer, List<Integer>> channelOverlap24GHz = new HashMap<Integer, List<Integer>>() {{
        // Low channel is overlapping on first channels
        put(1, asList(1, 2, 3, 4, 5));
        put(2, asList(1, 2, 3, 4, 5, 6));
        put(3, asList(1, 2, 3, 4, 5, 6, 7));
        put(4, asList(1, 2, 3, 4, 5, 6, 7, 8));
        put(5, asList(1, 2, 3, 4, 5, 6, 7, 8, 9));

        // High channel is overlapping on last channels
        put(14, asList(11, 12, 13, 14));
        put(13, asList(9, 10, 11, 12, 13, 14));
        put(12, asList(8, 9, 10, 11, 12, 13, 14));
        put(11, asList(7, 8, 9, 10, 11, 12, 13));

        // Middle channels are overlapping nearest channels
        put(10, asList(6, 7, 8, 9, 10, 11, 12, 13));
        put(9, asList(5, 6, 7, 8, 9, 10, 11, 12, 13));
        put(8, asList(4, 5, 6, 7, 8, 9, 10, 11, 12));
        put(7, asList(3, 4, 5, 6, 7, 8, 9, 10, 11));
        put(6, asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
    }};

    /**
     * Map of overlaps {@link java.util.Collections} between channels in 5GHz<br/>
     * Content is <p><code>KEY</code> is a channel to get the list of <code>VALUE</code> which are overlapping on this channel.
     *
     * For example, channel 36 is overlapping 36,38,42,50<br/>
     * Channel 38 is overlapping 36,40,38,42,50
     *
     */
    public static final Map<Integer, List<Integer>> channelOverlap5GHz = new HashMap<Integer, List<Integer>>() {{

        // Low channel is overlapping on first channels
        put(36, asList(36, 38, 42, 50));
        put(38, asList(36, 40, 38, 42, 50));
        put(40, asList(40, 38, 42, 50));
        put(42, asList(36, 40, 38, 44, 48, 46, 42, 50));
        put(44, asList(44, 46, 42, 50));
        put(46, asList(44, 48, 46, 42, 50));
        put(48, asList(48, 46, 42, 50));
        put(50, asList(36, 40, 38, 44, 48, 46, 42, 52, 56, 54, 60, 64, 62, 58, 50));
        put(52, asList(52, 54, 58, 50));
        put(54, asList(52, 56, 54, 58, 50));
        put(56, asList(56, 54, 58, 50));
        put(58, asList(52, 56, 54, 60, 64, 62, 58, 50));
        put(60, asList(60, 62, 58, 50));
        put(62, asList(60, 64, 62, 58, 50));
        put(64, asList(64, 62, 58, 50));
        put(100, asList(100, 102, 106, 114));
        put(102, asList(100, 104, 102, 106, 114));
        put(104, asList(104, 102, 106, 114));
        put(106, asList(100, 104, 102, 108, 112, 110, 106, 114));
        put(108, asList(108, 110, 106, 114));
        put(110, asList(108, 112, 110, 106, 114));
        put(112, asList(112, 110, 106, 114));
        put(114, asList(100, 104, 102, 108, 112, 110, 106, 116, 120, 118, 124, 128, 126, 122, 114));
        put(116, asList(116, 118, 122, 114));
        put(118, asList(116, 120, 118, 122, 114));
        put(120, asList(120, 118, 122, 114));
        put(122, asList(116, 120, 118, 124, 128, 126, 122, 114));
        put(124, asList(124, 126, 122, 114));
        put(126, asList(124, 128, 126, 122, 114));
        put(128, asList(128, 126, 122, 114));
        put(132, asList(132, 134));
        put(134, asList(132, 136, 134));
        put(136, asList(136, 134));
        // The asList and singletonList values are fixed-size, so adding to or removing from a
        // looked-up list throws UnsupportedOperationException.
        put(140, Collections.singletonList(140));
        put(149, asList(149, 151, 155));
        put(151, asList(149, 153, 151, 155));
        put(153, asList(153, 151, 155));
        put(155, asList(149, 153, 151, 157, 161, 159, 155));
        put(157, asList(157, 159, 155));
        put(159, asList(157, 161, 159, 155));
        put(161, asList(161, 159, 155));
        put(165, Collections.singletonList(165));
    }};

    /**
     * Method to build an Overlaps list depending on channels choices {@link #channelOverlap24GHz}
     * @param pChannel3setOn40Mhz true if 3 is overlapping on 1 channel of 40Mhz
     * @param pChannel11setOn40Mhz true if 11 is overlapping on 1 channel of 40Mhz
     * @return an overlap Map between channels
     */
    @NonNull
    public Map<Integer, List<Integer>> buildOverlapMap(boolean pChannel3setOn40Mhz, boolean pChannel11setOn40Mhz) {
        // A new map is built on each call. With both flags false it matches channelOverlap24GHz
        // except that channel 14 lists only 12, 13 and 14. The channel 3 flag widens the lists for
        // 3, 8 and 9. The channel 11 flag widens the lists for 5, 6, 11 and 14.
        return new HashMap<Integer, List<Integer>>() {{
            // Low channel is overlapping on first channels
            put(1, asList(1, 2, 3, 4, 5));
            put(2, asList(1, 2, 3, 4, 5, 6));

            // Middle channels are overlapping nearest channels
            put(3, pChannel3setOn40Mhz ? asList(1, 2, 3, 4, 5, 6, 7, 8, 9) : asList(1, 2, 3, 4, 5, 6, 7));
            put(4, asList(1, 2, 3, 4, 5, 6, 7, 8));
            put(5, pChannel11setOn40Mhz ? asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 11) : asList(1, 2, 3, 4, 5, 6, 7, 8, 9));

            put(6, pChannel11setOn40Mhz ? asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11) : asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
            put(7, asList(3, 4, 5, 6, 7, 8, 9, 10, 11));
            put(8, pChannel3setOn40Mhz ? asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12) : asList(4, 5, 6, 7, 8, 9, 10, 11, 12));
            put(9, pChannel3setOn40Mhz ? asList(3, 5, 6, 7, 8, 9, 10, 11, 12, 13) : asList(5, 6, 7, 8, 9, 10, 11, 12, 13));


            put(10, asList(6, 7, 8, 9, 10, 11, 12, 13));
            put(11, pChannel11setOn40Mhz ? asList(5, 6, 7, 8, 9, 10, 11, 12, 13, 14) : asList(7, 8, 9, 10, 11, 12, 13));

            // High channel is overlapping on last channels
            put(12, asList(8, 9, 10, 11, 12, 13, 14));
            put(13,  asList(9, 10, 11, 12, 13, 14));
            put(14, pChannel11setOn40Mhz ? asList(11, 12, 13, 14) : asList(12, 13, 14));
        }};
    }

    /**
     * Method to get the frequency of a scan result<br/>
     *     The center frequency is used when available, else the frequency of the item
     * @param pScanItem the {@link WifiScanResultItem} to use
     * @return the frequency of the scan result
     */
    public int getFrequency(@NonNull WifiScanResultItem pScanItem) {
        // For a wide channel the center frequency replaces the primary one, for example 5210
        // instead of 5180. Every caller then works on the center channel.
        return pScanItem.getCenterFreq0() != null ? pScanItem.getCenterFreq0() : pScanItem.getFrequency();
    }

    /**
     * Method to check if the expected scan result is in 5 GHz or not
     * @param pResult the {@link WifiScanResultItem} to use
     * @return true if we are on 5 Ghz
     */
    public boolean is5GHz(@NonNull WifiScanResultItem pResult) {
        // 5180 is channel 36 by frequencyToChannel. Lower 5 GHz values such as 5170 or 4920 report
        // false.
        return getFrequency(pResult) >= 5180;
    }

    /**
     * Convert frequency to channel
     * @param pFrequency the frequency to check
     * @return the channel for this frequency
     */
    public int frequencyToChannel(int pFrequency) {
        int channel;
        // Channel 14 is not on the 5 MHz grid. The formula below would give (2484 - 2407) / 5 =
        // 15.
        if (pFrequency == 2484) {
            channel = 14;
        } else if (pFrequency < 2484) { // 2.4 GHz spectrum
            // For example, 2412 gives 1 and 2437 gives 6. Integer division truncates values that
            // fall off the grid.
            channel = (pFrequency - 2407) / 5;
        } else { // 5 GHz spectrum
            // For example, 5180 gives 36 and 4920 gives -16. Frequencies from 2485 to 4999 also
            // land here.
            channel = (pFrequency / 5) - 1000;
        }

        return channel;
    }

    /**
     * Get the band group of a given frequency<br/>
     *     - 0 for the 2.4 GHz frequencies and for the 5 GHz frequencies listed with it<br/>
     *     - 1, 2 or 3 for the other listed 5 GHz frequencies<br/>
     * @param pFrequency the network frequency
     * @return the band group (See above) or Nullable in case of not supported frequency
     */
    @Nullable
    public Integer getBandGroup(int pFrequency) {

        // The whole 2.4 GHz range maps to group 0. Anything below 2412 falls through to the switch
        // and gets null.
        if (pFrequency >= 2412 && pFrequency <= 2484) {
            return 0;
        }

        // Only exact MHz values match. There is no tolerance, and a center frequency is looked up
        // like any other value.
        switch (pFrequency) {

            case 5170:
            case 5190:
            case 5230:
            case 5270:
            case 5310:
            case 5510:
            case 5550:
            case 5590:
            case 5630:
            case 5670:
            case 5710:
            case 5755:
            case 5795:
                return 1;

            case 5210:
            case 5290:
            case 5530:
            case 5610:
            case 5690:
            case 5775:
                return 2;

            case 5250:
            case 5570:
                return 3;

            case 4920:
            case 4940:
            case 4960:
            case 4980:
            case 5040:
            case 5060:
            case 5080:
            case 5160:
            case 5180:
            case 5200:
            case 5220:
            case 5240:
            case 5260:
            case 5280:
            case 5300:
            case 5320:
            case 5340:
            case 5480:
            case 5500:
            case 5520:
            case 5540:
            case 5560:
            case 5580:
            case 5600:
            case 5620:
            case 5640:
            case 5660:
            case 5680:
            case 5700:
            case 5720:
            case 5745:
            case 5765:
            case 5785:
            case 5805:
            case 5825:
            case 5845:
            case 5865:
                return 0;

            default:
                break;
        }

        // This frequency is not supported in terms of band group
        return null;
    }

    /**
     * Get the channel from the scan result
     * @param pScanItem the item scan result to check
     * @return the channel for this scan result
     */
    public int getChannel(@NonNull WifiScanResultItem pScanItem) {
        // This uses getFrequency, so a scan with center frequency 5210 reports channel 42 rather
        // than its primary channel.
        return frequencyToChannel(getFrequency(pScanItem));
    }

    /**
     * Method to compute distance from an item
     * @param pARSSI the AVERAGE RSSI to use
     * @param pFrequency the item frequency we want to compute
     * @return the distance in meters or Nullable if frequency is 0
     */
    @Nullable
    public Double estimateDistance(double pARSSI, double pFrequency) {
        if (pFrequency > 0) {
            // Free-space path loss solved for distance, with frequency in MHz and the result in
            // meters. The abs makes the sign of the RSSI irrelevant. Example: RSSI -60 at 2412
            // gives 10^((27.55 - 67.65 + 60) / 20), about 9.9 m.
            return Math.pow(10, (27.55 - (20 * Math.log10(pFrequency)) + Math.abs(pARSSI)) / 20.0);
        } else {
            // A frequency of zero or below has no logarithm, so no estimate is made.
            return null;
        }
    }

    /**
     * Return the network channel width in MHz for a channel width id
     * @param pChannelWidth the channel width id to decode
     * @return the channel width or Nullable if type is unknown
     */
    @Nullable
    public Integer getChannelWidth(@Nullable Integer pChannelWidth) {

        // Ids 3 and 4 both report 160. A null id or any other id gives null.
        if (pChannelWidth != null) {
            switch (pChannelWidth) {
                case 0:
                    return 20;

                case 1:
                    return 40;

                case 2:
                    return 80;

                case 3:
                case 4:
                    return 160;
            }
        }

        // Type is unknown
        return null;
    }

    /**
     * Method to convert channel to frequency
     * @param pChannel the channel to use
     * @return the frequency found for this channel
     */
    public int channelToFrequency(int pChannel) {
        int frequency;
        // Channel 14 is the exception to the grid. The formula would give 2477.
        if (pChannel == 14) {
            frequency = 2484;
        } else if (pChannel <= 15) { // 2.4 ghz
            frequency = (pChannel * 5) + 2407;
        } else { // 5 Ghz
            frequency =  5 * (pChannel + 1000);
        }

        return frequency;
    }

    /**
     * In 5Ghz some channel are overlapped by another one (see {@link #channelOverlap5GHz})
     * Find if can be overlapped by another channel in the given band group
     * if no, return pFrequency, otherwise return the first overlapped frequency in the given band group
     * @param pFrequency the frequency to check
     * @param pBandGroup the band group the overlapping channel must belong to
     *
     * @return an int as Frequency if authorized or an overlapped frequency in the given band group
     */
    public int findChannelInBand(int pFrequency, int pBandGroup) {
        int targetChannel;
        // The threshold here is 5000, not is5GHz's 5180, so 4920 to 4980 take the 5 GHz branch.
        if (pFrequency <= 5000) { // 2.4Ghz
            return pFrequency;
        } else { // 5Ghz
            targetChannel = frequencyToChannel(pFrequency);
            // HashMap iteration order is unspecified, so when several keys qualify, which one is
            // "first" does not follow channel order.
            for (Map.Entry<Integer, List<Integer>> currentList : channelOverlap5GHz.entrySet()) {
                Integer candidateChannel = currentList.getKey();
                // Example: 5180 is channel 36. Keys whose lists hold 36 are 36, 38, 42 and 50, in
                // groups 0, 1, 2 and 3, so band group 2 returns 5210.
                if (currentList.getValue().contains(targetChannel)) {
                    //candidate channel overlapped by targetChannel, now check if candidate channel is in pBandGroup
                    int candidateFrequency = channelToFrequency(candidateChannel);
                    Integer candidateChannelBand = getBandGroup(candidateFrequency);
                    // The null check comes before the comparison because unboxing a null group
                    // would throw. Keys with an unsupported frequency are skipped.
                    if (candidateChannelBand != null && candidateChannelBand == pBandGroup) {
                        //candidate channel in same bandGroup, select it
                        return candidateFrequency;
                    }
                }
            }
        }
        // When no candidate is in the requested group, the input frequency is returned unchanged.
        return pFrequency;
    }

    /**
     * The center frequency of a channel of the given width (in MHz, or as a channel width id) whose
     * primary frequency is given: the overlapping channel of the band group of that width (1 for
     * 40, 2 for 80, 3 for 160 MHz), the frequency itself for 20 MHz and in 2.4 GHz.
     *
     * @return the center frequency, or null for an unknown width
     */
    @Nullable
    public Integer getCenterFreq0(int pFrequency, @Nullable Integer pChannelWidth) {
        Integer width = pChannelWidth != null && pChannelWidth <= 4 ? getChannelWidth(pChannelWidth) : pChannelWidth;
        if (width == null) {
            return null;
        }
        switch (width) {
            case 20:
                return pFrequency;
            case 40:
                return findChannelInBand(pFrequency, 1);
            case 80:
                return findChannelInBand(pFrequency, 2);
            case 160:
                return findChannelInBand(pFrequency, 3);
            default:
                return null;
        }
    }
}
