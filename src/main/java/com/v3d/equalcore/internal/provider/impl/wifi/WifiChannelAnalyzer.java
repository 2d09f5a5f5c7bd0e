/*
 * Analyses cached wifi scan results to choose a channel for a reference network, count free
 * channels and find neighbouring access points, with separate paths for 5 GHz and other bands.
 * Each query reads a fresh copy of the ScanCache entries and splits them by band with
 * selectBandResults or selectNonBandResults. It then wraps entries as WifiAccessPoint5GHz or
 * WifiAccessPoint24Ghz objects, whose getChannels sets link networks to channels. Channel choice
 * builds a map from each permitted channel of matching width to the other networks in it, and
 * pickBestChannel picks from that map. BSSIDs are grouped by their middle four octets, as produced
 * by trimBssid. All fields are final, so results depend only on the cache contents at call time
 * and the channel sets passed in.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each query reads the cache again, so two calls can see different entries if the cache is merged
 * into or entries expire in between.
 */
public class WifiChannelAnalyzer {

  /**
   * Provides the conversions between frequencies, channels and widths, and the 5 GHz test that
   * every band split in this class relies on.
   */
  @NonNull
  private final WiFiUtils utils;
  /**
   * Read only by stripQuotes, to decide whether quotes are required and removed.
   */
  private final int sdkVersion;

  /**
   * Default source of scan entries; getEntries returns a copy with expired entries already
   * dropped, so lists built from it can be modified here.
   */
  @NonNull private final ScanCache cache;

  public WifiChannelAnalyzer(@NonNull final ScanCache cache,
      @NonNull final WiFiUtils utils,
      int sdkVersion) {
    this.cache = cache;
    this.utils = utils;
    this.sdkVersion = sdkVersion;
  }

  /**
   * Maps each channel of the given set that fits the channel width of referenceCandidate to the
   * 5GHz results of other networks that occupy it
   *
   * @param referenceCandidate the station for base line
   * @return the channels with the results occupying them
   */
  @NonNull
  private Map<Integer, List<WifiScanResultItem>> groupCandidates(
      @NonNull final WifiScanResultItem referenceCandidate,
      @NonNull final List<WifiScanResultItem> allResults,
      @NonNull final Set<Integer> ignoreChannels) {

    // Only networks whose trimmed BSSID differs from the reference one are kept
    List<WifiScanResultItem> bandResults = selectBandResults(allResults, false);

    // If the reference BSSID cannot be trimmed this is null, and no entry is removed.
    String referenceNetworkSsid = trimBssid(referenceCandidate.getBssid());
    for (Iterator<WifiScanResultItem> iterator = bandResults.iterator(); iterator.hasNext(); ) {
      WifiScanResultItem otherCandidate = iterator.next();
      if (referenceNetworkSsid != null && referenceNetworkSsid.equalsIgnoreCase(
          trimBssid(otherCandidate.getBssid()))) {
        iterator.remove();
      }
    }

    // Keys are only the channels of ignoreChannels whose width matches the reference, each
    // starting with an empty list.
    Map<Integer, List<WifiScanResultItem>> availableChannels =
        createChannelMap(referenceCandidate, ignoreChannels);

    // A network whose getChannels set holds several keyed channels is added to each of their
    // lists, so one network can make several channels non-empty.
    for (WifiScanResultItem otherCandidate : bandResults) {
      // Get the WifiAccessPoint of the other station
      WifiAccessPoint wifiAccessPointOther = createNarrowCandidate(otherCandidate, ignoreChannels);

      // Null when the other entry has no channel width; such entries occupy no channel here.
      if (wifiAccessPointOther != null) {
        for (Integer otherChannelNumber : wifiAccessPointOther.getChannels()) {
          List<WifiScanResultItem> availablePerChannel = availableChannels.get(otherChannelNumber);

          // Channels outside the map are ignored, so networks on non-candidate channels affect
          // nothing.
          if (availablePerChannel != null) {
            availablePerChannel.add(otherCandidate);
          }
        }
      }
    }
    // Empty lists mark channels no other network occupies; pickBestChannel and countEmptyChannels
    // rely on that.
    return availableChannels;
  }

  // Find the other SSID using the similar channels
  private List<WifiScanResultItem> findMatchingNeighbors(
      @NonNull WifiScanResultItem candidate, @NonNull final Set<Integer> ignoreChannels) {
    // Without a channel width the result is an empty list.
    Integer channelWidth = candidate.getChannelWidth();

    List<WifiScanResultItem> availableSsid = new ArrayList<>();
    if (channelWidth != null) {
      WifiAccessPoint wifiAccessPointCandidate = createNarrowCandidate(candidate, ignoreChannels);

      if (wifiAccessPointCandidate != null) {

        // Loop through all other APs to check which ones have this channel in its set
        List<WifiAccessPoint5GHz> wifiAccessPoints2 = createNarrowCandidates(ignoreChannels);
        // Each AP here comes from a 5 GHz entry, one per trimmed BSSID, whose primary channel lies
        // in ignoreChannels; it matches when its getChannels set holds the candidate's primary
        // channel.
        for (WifiAccessPoint5GHz wifiAccessPoint : wifiAccessPoints2) {
          // if the channel of the candidate is contained in the current WifiAccessPoint
          if (wifiAccessPoint.getChannels().contains(wifiAccessPointCandidate.getChannelNumber())) {
            // behaves like a temporary result collector for further analyses
            WifiScanResultItem wifiScanResultItem = wifiAccessPoint.getConfig();

            String contextSsid = wifiScanResultItem.getBssid();
            // False when the found BSSID cannot be trimmed or shares the candidate's middle
            // octets, so the candidate's own group is excluded.
            if (hasDifferentPrefix(candidate, contextSsid)) {
              // filter out for "different" SSIDs, cause duplicates are not allowed
              if (availableSsid.isEmpty()) {
                // No results yet? You can add this one
                availableSsid.add(wifiScanResultItem);
              } else {
                // To compare already accepted and covered networks
                for (WifiScanResultItem tmpResult : new ArrayList<>(availableSsid)) {
                  // as long as networks are different and they refer to the same channels, add them
                  // for later decisions
                  if (hasDifferentPrefix(tmpResult, contextSsid)
                      && !availableSsid.contains(wifiScanResultItem)) {
                    // Reached when the found entry differs in prefix from at least one accepted
                    // entry; the contains check keeps it from being added again, and looping over
                    // a copy avoids changing the list being iterated.
                    availableSsid.add(wifiScanResultItem);
                  }
                }
              }
            }
          }
        }
        wifiAccessPoints2.remove(wifiAccessPointCandidate);
      }
    }
    // Order follows the candidate list, which comes from a HashMap and so has no defined order.
    return availableSsid;
  }

  /**
   * Wraps an entry as a WifiAccessPoint24Ghz using the channel number derived from utils'
   * frequency for it; returns null when the entry has no channel width.
   */
  @Nullable
  private WifiAccessPoint24Ghz createWideCandidate(@NonNull WifiScanResultItem wifiScanResultItem,
      @NonNull Set<Integer> ignoreChannels) {
    Integer channelWidth = wifiScanResultItem.getChannelWidth();
    if (channelWidth != null) {
      int centreFrequency = utils.getFrequency(wifiScanResultItem);
      int channelNumber = utils.frequencyToChannel(centreFrequency);
      return new WifiAccessPoint24Ghz(wifiScanResultItem, channelWidth, channelNumber,
          wifiScanResultItem.getLevel(),
          centreFrequency, wifiScanResultItem.getBssid(), wifiScanResultItem.getSsid(), ignoreChannels);
    }
    return null;
  }

  /**
   * Same construction as createWideCandidate but producing a WifiAccessPoint5GHz; returns null
   * without a channel width.
   */
  @Nullable
  private WifiAccessPoint5GHz createNarrowCandidate(
      @NonNull WifiScanResultItem wifiScanResultItem,
      @NonNull Set<Integer> ignoreChannels) {
    Integer channelWidth = wifiScanResultItem.getChannelWidth();
    if (channelWidth != null) {
      int centreFrequency = utils.getFrequency(wifiScanResultItem);
      int channelNumber = utils.frequencyToChannel(centreFrequency);
      return new WifiAccessPoint5GHz(wifiScanResultItem, channelWidth, channelNumber,
          wifiScanResultItem.getLevel(),
          centreFrequency, wifiScanResultItem.getBssid(), wifiScanResultItem.getSsid(), ignoreChannels);
    }
    return null;
  }

  /**
   * For all possible channels, find best one regarding empty channels and overlapping with
   * "convenient" APs
   *
   * @param referenceNetwork the station for base line
   * @return the pair with best channel and most convenient AP
   */
  @NonNull
  @VisibleForTesting
  Pair<Integer, WifiScanResultItem> findBestChannelAmong(
      @NonNull final WifiScanResultItem referenceNetwork,
      @NonNull final List<WifiScanResultItem> allResults,
      @NonNull final Set<Integer> ignoreChannels) {
    // Works on the given list instead of the cache, so entries can be supplied directly.
    Map<Integer, List<WifiScanResultItem>> availableChannels =
        groupCandidates(referenceNetwork, allResults, ignoreChannels);
    return pickBestChannel(referenceNetwork, availableChannels);
  }

  /**
   * Runs the 5 GHz channel choice over the cache's current fresh entries; ignoreChannels supplies
   * the channels that become map keys.
   */
  @NonNull
  Pair<Integer, WifiScanResultItem> findBestChannel(
      @NonNull final WifiScanResultItem referenceNetwork, @NonNull final Set<Integer> ignoreChannels) {
    return findBestChannelAmong(referenceNetwork, cache.getEntries(), ignoreChannels);
  }

  /**
   * True when the cache holds a different BSSID (compared ignoring case) with the same middle four
   * octets, e.g. aa:11:22:33:44:01 and bb:11:22:33:44:02 both trim to 11:22:33:44; false if the
   * given BSSID cannot be trimmed.
   */
  boolean hasSimilarBssid(@NonNull final WifiScanResultItem wifiScanResultItem) {
    String bssid = wifiScanResultItem.getBssid();
    String bssidHexDigitPattern = trimBssid(bssid);

    boolean isContained = false;
    if (bssidHexDigitPattern != null) {
      List<WifiScanResultItem> allResults = cache.getEntries();

      // get SSIDs in the "baseline" network
      for (WifiScanResultItem contextCandidate : allResults) {
        String sanitizedInnerBssidPattern = trimBssid(contextCandidate.getBssid());
        // The full-BSSID comparison skips the entry itself, so only other members of the group
        // count.
        if (bssid != null
            && !bssid.equalsIgnoreCase(contextCandidate.getBssid())
            && bssidHexDigitPattern.equalsIgnoreCase(sanitizedInnerBssidPattern)) {
          isContained = true;
          break;
        }
      }
    }
    return isContained;
  }

  /**
   * Counterpart of findBestChannel for other bands: uses non-5GHz entries and always the fixed
   * channels24Ghz set as candidate channels.
   */
  @NonNull
  Pair<Integer, WifiScanResultItem> findBestChannelOverall(
      @NonNull final WifiScanResultItem referenceNetwork) {
    Map<Integer, List<WifiScanResultItem>> availableChannels =
        groupCandidatesByBand(referenceNetwork, cache.getEntries(), WiFiChannels.channels24Ghz);
    return pickBestChannel(referenceNetwork, availableChannels);
  }

  /**
   * Same steps as groupCandidates, but over non-5GHz entries wrapped with createWideCandidate.
   */
  @NonNull
  private Map<Integer, List<WifiScanResultItem>> groupCandidatesByBand(
      @NonNull final WifiScanResultItem referenceCandidate,
      @NonNull final List<WifiScanResultItem> allResults,
      @NonNull final Set<Integer> ignoreChannels) {

    // Only networks whose trimmed BSSID differs from the reference one are kept
    List<WifiScanResultItem> bandResults = selectNonBandResults(allResults, false);

    String referenceNetworkSsid = trimBssid(referenceCandidate.getBssid());
    for (Iterator<WifiScanResultItem> iterator = bandResults.iterator(); iterator.hasNext(); ) {
      WifiScanResultItem otherCandidate = iterator.next();
      if (referenceNetworkSsid != null && referenceNetworkSsid.equalsIgnoreCase(
          trimBssid(otherCandidate.getBssid()))) {
        iterator.remove();
      }
    }

    Map<Integer, List<WifiScanResultItem>> availableChannels =
        createChannelMap(referenceCandidate, ignoreChannels);

    for (WifiScanResultItem otherCandidate : bandResults) {
      // Get the WifiAccessPoint of the other station
      WifiAccessPoint wifiAccessPointOther = createWideCandidate(otherCandidate, ignoreChannels);

      if (wifiAccessPointOther != null) {
        for (Integer otherChannelNumber : wifiAccessPointOther.getChannels()) {
          List<WifiScanResultItem> availablePerChannel = availableChannels.get(otherChannelNumber);

          if (availablePerChannel != null) {
            availablePerChannel.add(otherCandidate);
          }
        }
      }
    }
    return availableChannels;
  }

  /**
   * Channels come from ignoreChannels and are kept only when utils gives the channel's frequency
   * the same width as the reference. Example: for reference width W and set {36, 40}, if only 36
   * maps to W the map is {36: []}.
   */
  @SuppressLint("UseSparseArrays")
  @NonNull
  @VisibleForTesting
  Map<Integer, List<WifiScanResultItem>> createChannelMap(
      @NonNull WifiScanResultItem wifiScanResultItem,
      @NonNull Set<Integer> ignoreChannels) {
    Integer channelWidth = wifiScanResultItem.getChannelWidth();

    // LinkedHashMap keeps the set's iteration order, which decides which free channel
    // pickBestChannel returns first.
    Map<Integer, List<WifiScanResultItem>> availableChannels = new LinkedHashMap<>();
    // A reference without a channel width yields an empty map, so nothing counts as free.
    if (channelWidth != null) {
      for (Integer channel : ignoreChannels) {
        // Integer.equals returns false for null, so channels utils cannot size are skipped.
        if (channelWidth.equals(utils.getChannelWidth(utils.channelToFrequency(channel)))) {
          availableChannels.put(channel, new ArrayList<>());
        }
      }
    }
    return availableChannels;
  }

  // Find the other SSID using the similar channels
  @NonNull
  private List<WifiScanResultItem> findMatchingWideNeighbors(
      @NonNull WifiScanResultItem wifiScanResultItem, @NonNull final Set<Integer> ignoreChannels) {
    // Mirrors findMatchingNeighbors for other bands, using wide candidates whose channels
    // createWideCandidates reloads; empty when the entry has no channel width.
    Integer channelWidth = wifiScanResultItem.getChannelWidth();

    List<WifiScanResultItem> availableSsid = new ArrayList<>();
    if (channelWidth != null) {
      WifiAccessPoint wifiAccessPointCandidate =
          createWideCandidate(wifiScanResultItem, ignoreChannels);

      if (wifiAccessPointCandidate != null) {

        // Loop through all other APs to check which ones have this channel in its set
        List<WifiAccessPoint24Ghz> wifiAccessPoints2 = createWideCandidates(ignoreChannels);
        // Matches APs whose getChannels set holds this entry's primary channel.
        for (WifiAccessPoint24Ghz wifiAccessPoint : wifiAccessPoints2) {
          // if the channel of the candidate is contained in the current WifiAccessPoint
          if (wifiAccessPoint.getChannels().contains(wifiAccessPointCandidate.getChannelNumber())) {
            // behaves like a temporary result collector for further analyses
            WifiScanResultItem wifiScanResultItemFound = wifiAccessPoint.getConfig();

            String contextSsid = wifiScanResultItemFound.getBssid();
            if (hasDifferentPrefix(wifiScanResultItem, contextSsid)) {
              // filter out for "different" SSIDs, cause duplicates are not allowed
              if (availableSsid.isEmpty()) {
                // No results yet? You can add this one
                availableSsid.add(wifiScanResultItemFound);
              } else {
                // To compare already accepted and covered networks
                for (WifiScanResultItem tmpResult : new ArrayList<>(availableSsid)) {
                  // as long as networks are different and they refer to the same channels, add them
                  // for later decisions
                  if (hasDifferentPrefix(tmpResult, contextSsid)
                      && !availableSsid.contains(wifiScanResultItemFound)) {
                    // Added once, when it differs in prefix from some accepted entry.
                    availableSsid.add(wifiScanResultItemFound);
                  }
                }
              }
            }
          }
        }
        wifiAccessPoints2.remove(wifiAccessPointCandidate);
      }
    }
    return availableSsid;
  }

  /**
   * Chooses in three steps. It keeps the reference's current channel if that is a key with no
   * other network, else returns the first empty key in map order. Otherwise it picks the other
   * network with the largest level delta and uses that network's own channel. The second element
   * of the pair is null whenever a free channel is chosen.
   */
  @NonNull
  private Pair<Integer, WifiScanResultItem> pickBestChannel(
      @NonNull WifiScanResultItem referenceNetwork,
      @NonNull Map<Integer, List<WifiScanResultItem>> channelMap) {
    int currentChannel = utils.getChannel(referenceNetwork);
    List<WifiScanResultItem> channelResultItems = channelMap.get(currentChannel);
    // A current channel absent from the map gives a null list and falls through to the general
    // search.
    if (channelResultItems != null && channelResultItems.isEmpty()) {
      return new Pair<>(currentChannel, null);
    }

    // Find empty channels, or the one with the highest level delta
    Integer maxLevelDelta = null;
    WifiScanResultItem maxLevelWifiScanResultItem = null;
    for (Map.Entry<Integer, List<WifiScanResultItem>> availableChannel : channelMap.entrySet()) {
      List<WifiScanResultItem> scanResultItems = availableChannel.getValue();

      // The first empty channel is returned even if later channels hold weaker networks, so map
      // order matters.
      if (scanResultItems.isEmpty()) {
        // a free channel. Great!
        return new Pair<>(availableChannel.getKey(), null);
      }

      for (WifiScanResultItem wifiScanResultItem : scanResultItems) {
        // Reference level minus the other's level: with the reference at -50 dBm and others at -60
        // and -80, the deltas are 10 and 30, so the -80 dBm network wins; the strict > keeps the
        // first one on ties.
        int levelDelta = referenceNetwork.getLevel() - wifiScanResultItem.getLevel();
        if (maxLevelDelta == null || levelDelta > maxLevelDelta) {
          maxLevelDelta = levelDelta;
          maxLevelWifiScanResultItem = wifiScanResultItem;
        }
      }
    }

    // If no empty channel was found, take the channel of the AP with the highest level delta
    int channel;
    if (maxLevelWifiScanResultItem != null) {
      // Uses the winner's own channel, which can differ from the map key it was found under when
      // it spans several channels.
      channel = utils.getChannel(maxLevelWifiScanResultItem);
    } else {
      // Only reached with an empty map, for example when the reference has no channel width.
      channel = currentChannel;
    }
    return new Pair<>(channel, maxLevelWifiScanResultItem);
  }

  /**
   * Counts candidate channels of matching width that no other 5 GHz network occupies, using the
   * same grouping as findBestChannel; returns 0 when the reference has no channel width.
   */
  int countEmptyChannels(
      @NonNull final WifiScanResultItem referenceCandidate, @NonNull final Set<Integer> ignoreChannels) {
    List<Integer> result = new ArrayList<>();
    Map<Integer, List<WifiScanResultItem>> availableChannels =
        groupCandidates(referenceCandidate, cache.getEntries(), ignoreChannels);
    for (Map.Entry<Integer, List<WifiScanResultItem>> availableChannel : availableChannels.entrySet()) {
      if (availableChannel.getValue().isEmpty()) {
        result.add(availableChannel.getKey());
      }
    }
    return result.size();
  }

  // Find the neighbors of the given network, with a strategy depending on its band
  @NonNull
  List<WifiScanResultItem> findNeighbors(
      @NonNull final WifiScanResultItem wifiScanResultItem,
      @NonNull final Set<Integer> ignoreChannels5Ghz,
      @NonNull final Set<Integer> ignoreChannels24Ghz) {

    // different strategies in order to deal with 2.4/5GHz networks
    if (utils.is5GHz(wifiScanResultItem)) {
      // 5GHz
      return findMatchingNeighbors(wifiScanResultItem, ignoreChannels5Ghz);
    } else {
      // 2.4GHz
      return findMatchingWideNeighbors(wifiScanResultItem, ignoreChannels24Ghz);
    }
  }

  // Drops the first and the last byte of a BSSID, or returns null if it is not a valid BSSID
  @Nullable
  String trimBssid(@Nullable String bssid) {
    String bssidHexDigitPattern = null;
    // Compiled on every call; only exactly six colon-separated two-digit hex octets match, so
    // dashes, missing octets or null all give null.
    Pattern bssidHexDigitRegexp =
        Pattern.compile("^[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}$");

    if (bssid != null) {
      Matcher matcher = bssidHexDigitRegexp.matcher(bssid);
      if (matcher.matches()) {
        String[] originalBssid = bssid.split(":");
        // Indices 1 to 4 keep the middle four octets: aa:bb:cc:dd:ee:ff becomes bb:cc:dd:ee, with
        // the input's letter case kept.
        String[] sanitizedBssid = Arrays.copyOfRange(originalBssid, 1, 5);
        bssidHexDigitPattern = TextUtils.join(":", sanitizedBssid);
      }
    }

    return bssidHexDigitPattern;
  }

  /**
   * Counterpart of countEmptyChannels for other bands over channels24Ghz; the boxed result is
   * never null.
   */
  public Integer countEmptyChannelsOverall(WifiScanResultItem referenceCandidate) {
    List<Integer> result = new ArrayList<>();
    Map<Integer, List<WifiScanResultItem>> availableChannels =
        groupCandidatesByBand(referenceCandidate,
            cache.getEntries(), WiFiChannels.channels24Ghz);
    for (Map.Entry<Integer, List<WifiScanResultItem>> availableChannel : availableChannels.entrySet()) {
      if (availableChannel.getValue().isEmpty()) {
        result.add(availableChannel.getKey());
      }
    }
    return result.size();
  }

  /**
   * Builds APs from 5 GHz entries with one entry per trimmed BSSID, so each group of related
   * BSSIDs contributes one AP; entries whose BSSID cannot be trimmed share the null key, and only
   * the first of them is kept.
   */
  private List<WifiAccessPoint5GHz> createNarrowCandidates(
      @NonNull Set<Integer> ignoreChannels) {
    List<WifiAccessPoint5GHz> wifiAccessPoints = new ArrayList<>();
    for (WifiScanResultItem wifiScanResultItem : getBandResults(true)) {
      // centreFrequency
      int centreFrequency = utils.getFrequency(wifiScanResultItem);
      // Channel
      int channelNumber = utils.frequencyToChannel(centreFrequency);
      // Entries whose primary channel is outside the set are skipped, so the set limits both the
      // keys and the participants.
      if (ignoreChannels.contains(channelNumber)) {
        WifiAccessPoint5GHz wifiAccessPoint =
            createNarrowCandidate(wifiScanResultItem, ignoreChannels);
        if (wifiAccessPoint != null) {
          wifiAccessPoints.add(wifiAccessPoint);
        }
      }
    }
    return wifiAccessPoints;
  }

  // To compare already accepted and covered networks, works for both 2.4/5GHz alike
  boolean hasDifferentPrefix(@NonNull WifiScanResultItem wifiScanResultItem,
      @NonNull String contextSsid) {
    // to compare macs from contextual SSID (BSSID)
    String contextBssidTrimmed = trimBssid(contextSsid);
    // True only when contextSsid trims successfully and its octets differ, compared
    // case-sensitively, from the item's; an item whose BSSID cannot be trimmed counts as
    // different. Example: item 00:11:22:33:44:55 against context 66:11:22:33:44:77 gives false.
    boolean hasDifferentPrefix =
        contextBssidTrimmed != null && !contextBssidTrimmed.equals(
            trimBssid(wifiScanResultItem.getBssid()));

    return hasDifferentPrefix;
  }

  /**
   * Finds the first cached entry that matches both the snapshot's SSID after stripQuotes and its
   * BSSID, ignoring case; returns null when none does, including when stripQuotes rejects the
   * SSID.
   */
  @Nullable
  WifiScanResultItem findScanResult(@NonNull WifiStatusReader.WifiSnapshot snapshot) {
    List<WifiScanResultItem> scanResults = cache.getEntries();
    WifiScanResultItem result = null;

    // get connected "baseline" network from scan results w/ ssid and bssid
    for (WifiScanResultItem scanResult : scanResults) {
      if (scanResult.getSsid()
          .equalsIgnoreCase(stripQuotes(snapshot.getSsid()))
          && scanResult.getBssid().equalsIgnoreCase(snapshot.getBssid())) {
        // only return first occurrence
        result = scanResult;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the strongest level among the entry's neighbours on its channel, or null when none
   * qualify; the 2.4 GHz set comes first here, the reverse of findNeighbors.
   */
  @Nullable
  Integer findMaxLevelMatch(@NonNull WifiScanResultItem wifiScanResultItem,
      @NonNull final Set<Integer> ignoreChannels24Ghz, @NonNull final Set<Integer> ignoreChannels5Ghz) {
    boolean is5ghz = utils.is5GHz(wifiScanResultItem);
    Integer referenceMaxLevel = null;

    // choose proper strategy depending on the onsite network (2.4 or 5 GHz)
    // to fetch referenced "baseline" ssid's channel
    if (is5ghz) {
      for (WifiScanResultItem scanResultItem : findMatchingNeighbors(
          wifiScanResultItem, ignoreChannels5Ghz)) {
        // A 5 GHz neighbour counts only when its own channel is in the 5 GHz set.
        if (ignoreChannels5Ghz.contains(utils.getChannel(scanResultItem))) {
          // Seeding with the first qualifying level instead of 0 lets negative dBm values compare
          // correctly.
          if (referenceMaxLevel == null) {
            referenceMaxLevel = scanResultItem.getLevel();
          }
          if (scanResultItem.getLevel() > referenceMaxLevel) {
            referenceMaxLevel = scanResultItem.getLevel();
          }
        }
      }
    } else {
      for (WifiScanResultItem scanResultItem : findMatchingWideNeighbors(
          wifiScanResultItem, ignoreChannels24Ghz)) {
        // A 2.4 GHz neighbour must share the exact primary frequency, not only an overlapping
        // channel.
        if (scanResultItem.getFrequency() == wifiScanResultItem.getFrequency()
            && utils.frequencyToChannel(wifiScanResultItem.getFrequency()) == utils.frequencyToChannel(
            scanResultItem.getFrequency())) {
          if (hasDifferentPrefix(wifiScanResultItem, scanResultItem.getBssid())) {
            if (referenceMaxLevel == null) {
              referenceMaxLevel = scanResultItem.getLevel();
            }
            if (scanResultItem.getLevel() > referenceMaxLevel) {
              referenceMaxLevel = scanResultItem.getLevel();
            }
          }
        }
      }
    }

    return referenceMaxLevel;
  }

  /**
   * 5 GHz entries from the cache, one per full BSSID.
   */
  List<WifiScanResultItem> getBandResults() {
    return getBandResults(false);
  }

  List<WifiScanResultItem> getBandResults(boolean sanitizeSSID) {
    List<WifiScanResultItem> allResults = cache.getEntries();
    return selectBandResults(allResults, sanitizeSSID);
  }

  /**
   * Keeps 5 GHz entries, the first per key, where the key is the full BSSID or, with sanitizeSSID,
   * the trimmed one; the returned order follows the HashMap, not the scan order.
   */
  List<WifiScanResultItem> selectBandResults(List<WifiScanResultItem> allResults, boolean sanitizeSSID) {
    Map<String, WifiScanResultItem> candidates = new HashMap<>();
    String ssid;
    for (WifiScanResultItem result : allResults) {
      ssid = result.getBssid();

      // With trimming, every entry with an unparsable BSSID shares the null key, which HashMap
      // accepts, so only one of them is kept.
      if (sanitizeSSID) {
        ssid = trimBssid(ssid);
      }

      // check for 5GHz candidates (and only add the first one per SSID)
      if (utils.is5GHz(result) && !candidates.containsKey(ssid)) {
        candidates.put(ssid, result);
      }
    }
    return new ArrayList<>(candidates.values());
  }


  /**
   * Works in two passes: the first builds APs and collects those on channels 3 and 11, the second
   * calls reloadChannels on every AP with that map, which must be complete before any reload.
   */
  private List<WifiAccessPoint24Ghz> createWideCandidates(@NonNull Set<Integer> ignoreChannels) {
    List<WifiAccessPoint24Ghz> wifiAccessPoints = new ArrayList<>();
    // access points on channel 3 or 11 whose channel width is 1
    Map<Integer, WifiAccessPoint24Ghz> channelsMap = new HashMap<>();
    for (WifiScanResultItem wifiScanResultItem : getNonBandResults(true)) {
      // centreFrequency
      int centreFrequency = utils.getFrequency(wifiScanResultItem);
      // Channel
      int channelNumber = utils.frequencyToChannel(centreFrequency);
      if (ignoreChannels.contains(channelNumber)) {
        WifiAccessPoint24Ghz wifiAccessPoint =
            createWideCandidate(wifiScanResultItem, ignoreChannels);
        if (wifiAccessPoint != null) {
          wifiAccessPoints.add(wifiAccessPoint);

          // A later AP on the same channel replaces an earlier one in the map.
          if ((channelNumber == 3 || channelNumber == 11)
              && wifiAccessPoint.getBandwidth() == 1) {
            channelsMap.put(channelNumber, wifiAccessPoint);
          }
        }
      }
    }

    for (WifiAccessPoint24Ghz wifiAccessPoint : wifiAccessPoints) {
      wifiAccessPoint.reloadChannels(channelsMap);
    }
    return wifiAccessPoints;
  }

  /**
   * Keeps entries at or above their band's threshold: with minLevel5Ghz at -70, a 5 GHz entry at
   * -70 stays and one at -71 is dropped; the input list is not changed.
   */
  @NonNull
  List<WifiScanResultItem> filterByMinLevel(
      @NonNull List<WifiScanResultItem> wifiInfo, int minLevel24Ghz, int minLevel5Ghz) {
    List<WifiScanResultItem> result = new ArrayList<>();
    for (WifiScanResultItem wifiScanResultItem : new ArrayList<>(wifiInfo)) {
      int minLevel = utils.is5GHz(wifiScanResultItem) ? minLevel5Ghz : minLevel24Ghz;

      if (wifiScanResultItem.getLevel() >= minLevel) {
        result.add(wifiScanResultItem);
      }
    }
    return result;
  }

  /**
   * This method is inclusive of the given level delta.
   */
  @NonNull
  List<WifiScanResultItem> filterByLevelDelta(
      @NonNull List<WifiScanResultItem> wifiInfo,
      @NonNull WifiScanResultItem wifiScanResultItem,
      int levelDelta24Ghz,
      int levelDelta5Ghz) {
    List<WifiScanResultItem> result = new ArrayList<>();
    for (WifiScanResultItem candidate : new ArrayList<>(wifiInfo)) {
      int levelDelta = utils.is5GHz(candidate) ? levelDelta5Ghz : levelDelta24Ghz;

      // Keeps candidates at most levelDelta below the reference: with the reference at -50 and a
      // delta of 10, -60 is kept and -61 dropped; stronger candidates give a negative difference
      // and are kept whenever the delta is not negative.
      if (wifiScanResultItem.getLevel() - candidate.getLevel() <= levelDelta) {
        result.add(candidate);
      }
    }
    return result;
  }

  /**
   * Above JELLY_BEAN_MR1 the value must be wrapped in double quotes: "Home" becomes Home, while
   * Home or null becomes null; on older levels the input is returned unchanged.
   */
  String stripQuotes(@Nullable String input) {
    if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (input != null
          && input.startsWith("\"")
          && input.endsWith("\"")) {
        input = input.substring(1, input.length() - 1);
      } else {
        input = null;
      }
    }
    return input;
  }

  /**
   * Uses the cache's fresh entries; see findOtherBssidsSameSsidIn.
   */
  @NonNull
  List<WifiScanResultItem> findOtherBssidsSameSsid(
      @NonNull WifiScanResultItem wifiScanResultItem) {
    return findOtherBssidsSameSsidIn(cache.getEntries(), wifiScanResultItem);
  }


  /**
   * Returns one entry per other trimmed BSSID whose SSID equals the given one ignoring case,
   * skipping the given network's own group; the result is empty when the given BSSID cannot be
   * trimmed.
   */
  @NonNull
  List<WifiScanResultItem> findOtherBssidsSameSsidIn(
      @NonNull List<WifiScanResultItem> allResults,
      @NonNull WifiScanResultItem wifiScanResultItem) {
    List<WifiScanResultItem> correspondingSsids;
    String mySsid = wifiScanResultItem.getSsid();
    String myBssidTrimmed = trimBssid(wifiScanResultItem.getBssid());
    // trimmed BSSID => AP
    Map<String, WifiScanResultItem> bssidMapping = new HashMap<>();

    if (myBssidTrimmed != null) {
      for (WifiScanResultItem otherWifiScanResultItem : allResults) {
        String trimmedBssid = trimBssid(otherWifiScanResultItem.getBssid());

        // ignore the station given as an argument
        if (!myBssidTrimmed.equalsIgnoreCase(trimmedBssid)
            // ignore more than one
            && !bssidMapping.containsKey(trimmedBssid)) {
          // The SSID test runs after the group tests, so a first entry with another SSID does not
          // stop a later matching entry of the same group from being kept.
          if (otherWifiScanResultItem.getSsid().equalsIgnoreCase(mySsid)) {
            bssidMapping.put(trimmedBssid, otherWifiScanResultItem);
          }
        }
      }
    }
    correspondingSsids = new ArrayList<>(bssidMapping.values());
    return correspondingSsids;
  }

  /**
   * Removes one entry equal to the main network (same BSSID and SSID) from a copy, then returns
   * the highest level, the first one on ties; returns null when nothing remains.
   */
  @Nullable
  WifiScanResultItem findStrongest(@NonNull WifiScanResultItem mainNetowrk,
      @NonNull List<WifiScanResultItem> wifiInfo) {
    List<WifiScanResultItem> tmpWifiInfo = new ArrayList<>(wifiInfo);
    tmpWifiInfo.remove(mainNetowrk);
    WifiScanResultItem maxLevelWifiScanResultItem = null;

    for (WifiScanResultItem candidate : tmpWifiInfo) {
      if (maxLevelWifiScanResultItem == null
          || candidate.getLevel() > maxLevelWifiScanResultItem.getLevel()) {
        maxLevelWifiScanResultItem = candidate;
      }
    }
    return maxLevelWifiScanResultItem;
  }

  /**
   * Non-5GHz entries from the cache, one per full BSSID.
   */
  List<WifiScanResultItem> getNonBandResults() {
    return getNonBandResults(false);
  }

  List<WifiScanResultItem> getNonBandResults(boolean sanitizeSSID) {

    List<WifiScanResultItem> allResults = cache.getEntries();
    return selectNonBandResults(allResults, sanitizeSSID);
  }

  /**
   * Same selection as selectBandResults with the 5 GHz test negated.
   */
  List<WifiScanResultItem> selectNonBandResults(List<WifiScanResultItem> allResults, boolean sanitizeSSID) {
    Map<String, WifiScanResultItem> candidates = new HashMap<>();
    String ssid;
    for (WifiScanResultItem result : allResults) {
      ssid = result.getBssid();

      if (sanitizeSSID) {
        ssid = trimBssid(ssid);
      }

      // check for non-5GHz candidates (and only add the first one per SSID)
      if (!utils.is5GHz(result) && !candidates.containsKey(ssid)) {
        candidates.put(ssid, result);
      }
    }
    return new ArrayList<>(candidates.values());
  }

  /**
   * Returns the channel width of the first cached entry whose BSSID and stripped SSID match
   * exactly (case-sensitive, unlike findScanResult), which may itself be null; the snapshot's
   * bandwidth is used only when no entry matches.
   */
  @Nullable
  Integer findChannelFor(@NonNull WifiStatusReader.WifiSnapshot snapshot) {
    List<WifiScanResultItem> scanResults = cache.getEntries();
    for (WifiScanResultItem scanResult : scanResults) {
      if (scanResult.getBssid().equals(snapshot.getBssid())) {
        if (scanResult.getSsid().equals(stripQuotes(snapshot.getSsid()))) {
          return scanResult.getChannelWidth();
        }
      }
    }

    return snapshot.getBandWidth();
  }
}
