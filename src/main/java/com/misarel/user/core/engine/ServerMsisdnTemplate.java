/*
 * Describes one country's phone-number entry rules as sent by the server and exposes them as a
 * Country. Jackson fills the plain fields and passes the two regex strings through setters, which
 * compile them into Patterns. isPartial tells whether typed input could still become a number, and
 * isComplete tells whether it matches the full pattern. The three extractors re-run the full
 * pattern and read capture groups 1, 4 and 6.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.user.api.Country;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerMsisdnTemplate implements RestObject, Country {

  @JsonProperty
  String isoCountryCode;

  /**
   * A null regex leaves the Pattern null. An invalid one throws PatternSyntaxException during
   * deserialization.
   */
  @JsonProperty
  void setPartialRegex(String partialRegex) {
    if (partialRegex != null) {
      this.partialRegex = Pattern.compile(partialRegex);
    }
  }

  @JsonProperty
  void setFullRegex(String fullRegex) {
    if (fullRegex != null) {
      this.fullRegex = Pattern.compile(fullRegex);
    }
  }

  @JsonProperty
  String country;
  @JsonProperty
  String countryPrefix;

  @Override
  public String getIsoCountryCode() {
    return isoCountryCode;
  }

  @Override
  public String getCountryName() {
    return country;
  }

  @Override
  public String getCountryPrefix() {
    return countryPrefix;
  }

  @Override
  public MultiMediaFile getCountryFlag() {
    return countryFlag;
  }

  @JsonProperty
  MultiMediaFile countryFlag;
  @JsonProperty
  List<String> prefixes;

  Pattern partialRegex;
  Pattern fullRegex;

  public boolean isPartial(String entry) {
    // Input that begins a known prefix counts as partial, for example "3" against prefix "34". An
    // empty entry matches any prefix. A null prefixes list throws NullPointerException.
    for (String prefix : this.prefixes) {
      if (prefix.startsWith(entry)) return true;
    }
    // Reached only when no prefix matched, so a null partialRegex throws here. find accepts a
    // match anywhere in the entry unless the pattern itself is anchored.
    return partialRegex.matcher(entry).find();
  }

  public boolean isComplete(String entry) {
    return fullRegex.matcher(entry).find();
  }

  /**
   * @param input that matches {@link #fullRegex}.
   * @return msisdn part of entry.
   */
  public String getMsisdn(String input) throws SdkException {
    Matcher matcher = fullRegex.matcher(input);
    boolean result = matcher.find();
    if (!result) throw new SdkException("Incorrect entry");
    return matcher.group(1);
  }

  /**
   * Returns the iso CountryCode if supplied in the input.
   */
  public String getNumericIsoCountryCode(String input) throws SdkException {
    Matcher matcher = fullRegex.matcher(input);
    boolean result = matcher.find();
    if (!result) throw new SdkException("Incorrect entry");
    // An unmatched or empty group 4 gives null rather than an empty string.
    final String isoCountryCode = matcher.group(4);
    return isoCountryCode == null || isoCountryCode.equals("")
        ? null
        : isoCountryCode;
  }

  /**
   * Returns the server number suffix of the msisdn, or null if not supplied in the input.
   */
  public Integer getServerNumber(String input) throws SdkException {
    Matcher matcher = fullRegex.matcher(input);
    boolean result = matcher.find();
    if (!result) throw new SdkException("Incorrect entry");
    // Integer.parseInt throws NumberFormatException if group 6 holds anything but an integer.
    final String serverNumber = matcher.group(6);
    return serverNumber == null || serverNumber.equals("")
        ? null
        : Integer.parseInt(serverNumber);
  }

}
