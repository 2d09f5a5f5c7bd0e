/*
 * Carries a user's profile as JSON, with fluent setters for the editable fields and getter-only
 * fields that are filled solely from incoming JSON. Interests are held as a 64-bit mask addressed
 * by 1-based indices. Gender is stored as a Boolean and converted through Gender. Addresses live
 * in a lazily created list keyed by title: setAddress replaces or appends by title, and getAddress
 * finds by title, falling back to "default".
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.joda.ser.LocalDateSerializer;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.user.api.Gender;
import com.misarel.user.api.MemberShip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.LocalDate;

@JsonAutoDetect(
	fieldVisibility = Visibility.NONE,
	getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public final class ServerUserProfile implements Serializable, RestObject {

  public static final String USER_API_VERSION = "11.0";

	/**
	 * Serialized under the JSON name nickName, not username.
	 */
	@JsonProperty("nickName")
	@Loggable
	private String username;

	@JsonProperty
	private String email;

	/**
	 * This and the other WRITE_ONLY fields below are accepted from JSON but never included when
	 * this object is serialized; memberShip travels under the name oemMemberShip.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY, value = "oemMemberShip")
	private MemberShip memberShip;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer statusId;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer points;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer coins;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer wallet;

  /**
   * Joda LocalDate is bound through the joda-module serializer and deserializer named here.
   */
  @JsonProperty
  @JsonSerialize(using = LocalDateSerializer.class)
  @JsonDeserialize(using = LocalDateDeserializer.class)
  private LocalDate birthDate;

  @JsonProperty
  private Boolean hasExactBirthDate;

  /**
   * Stored as a Boolean in JSON; getGender and setGender convert it through Gender.fromBoolean and
   * Gender.toBoolean.
   */
  @JsonProperty
  private Boolean gender;

  @JsonProperty("consent")
  @Loggable
  private Integer consent;

	@JsonProperty
	private String countryId;

	@JsonProperty
	private String ipCountryId;

	@JsonProperty
	private String regionId;

  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  private List<ServerUserAddress> addressList;

  @JsonProperty
	private Long interests;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer testStatus;

	@JsonProperty
	private Long lifeStyles;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Long options;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Long events;

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Map<String, Object> settings;

	public String getUsername() {
		return username;
	}

	public ServerUserProfile setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public ServerUserProfile setEmail(String email) {
		this.email = email;
		return this;
	}

	public MemberShip getMemberShip() {
		return memberShip;
	}

	public Integer getStatusId() {
		return statusId;
	}

	public Integer getPoints() {
		return points;
	}

	public Integer getCoins() {
		return coins;
	}

	@Deprecated
	public Integer getWallet() {
		return wallet;
	}

	public LocalDate getBirthDate() {
		return birthDate;
	}

	public ServerUserProfile setBirthDate(LocalDate birthDate) {
		this.birthDate = birthDate;
		return this;
	}

  public Boolean hasExactBirthDate() {
	  return hasExactBirthDate;
  }

  public ServerUserProfile hasExactBirthDate(Boolean hasExactBirthDate) {
	  this.hasExactBirthDate = hasExactBirthDate;
	  return this;
  }

  public Gender getGender() {
	  return Gender.fromBoolean(gender);
  }

	public ServerUserProfile setGender(Gender gender) {
		this.gender = Gender.toBoolean(gender);
		return this;
	}

  public Integer getConsent() {
		return consent;
	}
	
	public ServerUserProfile setConsent(Integer consent) {
		this.consent = consent;
		return this;
	}

	public String getCountryId() {
		return countryId;
	}

	public ServerUserProfile setCountryId(String countryId) {
		this.countryId = countryId;
		return this;
	}

	public String getRegionId() {
		return regionId;
	}

	public ServerUserProfile setRegionId(String regionId) {
		this.regionId = regionId;
		return this;
	}

  /**
   * Returns a new list holding the same address objects. Adding or removing entries leaves the
   * profile unchanged, but edits to an address do change it. Returns null when no list was ever
   * read or created.
   */
  public List<ServerUserAddress> getAddressList() {
    return addressList != null ? new ArrayList<>(addressList) : null;
  }

  public Long getInterests() {
		return interests;
	}

	public ServerUserProfile setInterests(Long interests) {
		this.interests = interests;
		return this;
	}

	// Interest indices are 1-based bit positions in the interests mask.
	public ServerUserProfile setInterest(int index, Boolean state) {
		// A null state leaves the mask untouched; otherwise interests must already be non-null
		// because it is unboxed. Index 3 gives the bit 1L << 2 = 4: setting it on 1 yields 5, and
		// clearing it from 5 yields 1. Java masks the shift count, so only indices 1 to 64 map to
		// distinct bits.
		if (state != null) {
			if (state) {
				interests = (1L << (index - 1)) | interests;
			} else {
				interests = ~(1L << (index - 1)) & interests;
			}
		}
		return this;
	}

	public Boolean getInterest(int index) {
		// A null mask reports null rather than false, so an unread mask is distinguishable from a
		// cleared bit; index 3 on mask 5 gives true.
		if (interests == null) {
			return null;
		}
		return (interests & (1L << (index - 1))) != 0;
	}

	public Integer getTestStatus() {
		return testStatus;
	}

	public Long getLifeStyles() {
		return lifeStyles;
	}

	public ServerUserProfile setLifeStyles(Long lifeStyles) {
		this.lifeStyles = lifeStyles;
		return this;
	}

	public Long getOptions() {
		return options;
	}

	public Long getEvents() {
		return events;
	}

	public ServerUserAddress getPrimaryAddress() {
    // The primary address is the one titled "default", reached through getAddress's null handling.
    return getAddress(null);
  }

	public ServerUserProfile setAddress(ServerUserAddress address) {
    if (addressList == null) {
      addressList = new ArrayList<>();
    }
    // Replaces the first entry whose title equals the new one's, with null matching null, so a
    // title already present is replaced rather than duplicated; otherwise the address is appended.
    for (int i = 0; i < addressList.size(); i++) {
      if (Objects.equals(addressList.get(i).getTitle(), address.getTitle())) {
        addressList.set(i, address);
        return this;
      }
    }
    addressList.add(address);
    return this;
  }

  public ServerUserAddress getAddress(String title) {
	  if (title == null) {
	    title = "default";
    }
    // Creates the empty list on first lookup, so a later getAddressList returns an empty list
    // rather than null.
    if (addressList == null) {
      addressList = new ArrayList<>();
    }
    for (ServerUserAddress address : addressList) {
      if (Objects.equals(address.getTitle(), title)) {
        return address;
      }
    }
    // The fallback is not added to addressList. The constructor puts the title into name, leaving
    // title null.
    return new ServerUserAddress(title);
  }
}
