/*
 * Holds a wallet transaction as parsed from server JSON: ids, description, free-form properties,
 * point and money amounts, timestamp, grouping and icon. Getters expose the raw values.
 * getMonetaryCurrency converts the currency code into a Currency, and getMonetaryAmount converts
 * the amount into a BigDecimal. The owning ServerWallet is attached afterwards through
 * setServerWallet.
 */
package com.misarel.user.core.engine;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Objects;

/**
 * A transaction as read from the json.
 *
 */
public class ServerTransaction implements RestObject {

  @JsonProperty
  protected Long id;

  @JsonProperty
  protected Integer typeId;

  @JsonProperty
  @Loggable
  protected Integer currencyId;

  @JsonProperty
  private Integer orderId;

  @JsonProperty
  @Loggable
  private String description;

  @JsonProperty
  private Map<String, Object> properties;

  @JsonProperty
  @Loggable
  protected BigDecimal points;

  @JsonProperty
  private Double amount;

  @JsonProperty
  private String currency;

  @JsonProperty
  @Loggable
  protected Long timestamp;

  @JsonProperty
  protected Integer grouping;

  protected ServerWallet serverWallet;

  @JsonProperty("icon")
  protected MultiMediaFile icon;

  public Long getId() {
    return id;
  }

  public Integer getTypeId() {
    return typeId;
  }

  public Integer getCurrencyId() {
    return currencyId;
  }

  public Integer getOrderId() {
    return orderId;
  }

  public String getDescription() {
    return description;
  }

  public String getProperty(String name) {
    // Non-string values are turned into text, so a number 5 gives "5". A missing key, a null value
    // or a null map gives null.
    return properties != null ? Objects.toString(properties.get(name), null) : null;
  }

  public BigDecimal getVirtualAmount() {
    return points;
  }

  public Currency getMonetaryCurrency() {
    // Currency.getInstance throws NullPointerException for a null code and
    // IllegalArgumentException for a code it does not recognise.
    return Currency.getInstance(currency);
  }

  public BigDecimal getMonetaryAmount() {
    // BigDecimal.valueOf(double) uses the canonical string form of the double, so an amount of
    // 0.1 becomes 0.1.
    return amount == null ? null : BigDecimal.valueOf(amount.doubleValue());
  }

  public boolean hasIconDrawable() {
    // True only when an icon is set and that icon reports an image.
    return icon != null && icon.hasImage();
  }

  @Nullable
  public Drawable getIconDrawable() {
    return icon != null ? icon.getDrawable() : null;
  }

  public void setIcon(MultiMediaFile icon) {
    this.icon = icon;
  }

  public Double getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public void setServerWallet(ServerWallet serverWallet) {
    this.serverWallet = serverWallet;
  }

}
