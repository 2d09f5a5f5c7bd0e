/*
 * Holds one postal address of a user as a JSON transfer object. Because all auto-detection is off,
 * Jackson reads and writes only the fields marked @JsonProperty. Setters return the same instance,
 * so calls can be chained. The profile class stores and finds addresses by their title. The id and
 * verified fields have no setter and are filled only from incoming JSON.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.javalib.data.DeepCloneable;

import java.util.Observable;

@JsonAutoDetect(
	fieldVisibility = Visibility.NONE,
	getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ServerUserAddress extends Observable
		implements DeepCloneable<ServerUserAddress>, RestObject {

	@JsonProperty
	private Integer typeId;

	/**
	 * WRITE_ONLY lets Jackson set id while deserializing but leaves it out of serialized output,
	 * so the value is kept locally without being sent back.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private Integer id;

	/**
	 * The title is the key the profile uses to find and replace addresses; a profile lookup with
	 * no title searches for "default".
	 */
	@JsonProperty
	private String title;

	@JsonProperty
	private String name;

	@JsonProperty
	private String firstName;

	@JsonProperty
	private String lastName;

	@JsonProperty
	private String postCode;

	@JsonProperty
	private String houseNumber;

	@JsonProperty
	private String houseNumber_ext;

	@JsonProperty
	private String address;

	@JsonProperty
	private String phoneNumber;

	@JsonProperty
	private String isoCountryCode;

	@JsonProperty
	private String city;

	@JsonProperty
	private Double latitude;

	@JsonProperty
	private Double longitude;

	/**
	 * Like id, this is only read from JSON; as a primitive it stays false when the JSON omits it.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private boolean verified;

	public ServerUserAddress() {
	}

	/**
	 * Stores the argument as name, not title; the profile's getAddress passes a title here when no
	 * stored address matches.
	 */
	public ServerUserAddress(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
	  return name;
  }

  public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getHouseNumber_ext() {
		return houseNumber_ext;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCity() {
		return city;
	}

  public String getIsoCountryCode() {
    return isoCountryCode;
  }

  public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * Each setter assigns its field and returns this, so one expression can build a whole address;
	 * no setter checks or normalises its value.
	 */
	public ServerUserAddress setTypeId(Integer typeId) {
		this.typeId = typeId;
		return this;
	}

	public ServerUserAddress setTitle(String title) {
		this.title = title;
		return this;
	}

  public ServerUserAddress setName(String name) {
    this.name = name;
    return this;
  }

  public ServerUserAddress setFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}

	public ServerUserAddress setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public ServerUserAddress setPostCode(String postCode) {
		this.postCode = postCode;
		return this;
	}

	public ServerUserAddress setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
		return this;
	}

	public ServerUserAddress setHouseNumber_ext(String houseNumber_ext) {
		this.houseNumber_ext = houseNumber_ext;
		return this;
	}

	public ServerUserAddress setAddress(String address) {
		this.address = address;
		return this;
	}

	public ServerUserAddress setCity(String city) {
		this.city = city;
		return this;
	}

	public ServerUserAddress setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		return this;
	}

	public ServerUserAddress setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
		return this;
	}

	public ServerUserAddress setLatitude(Double latitude) {
		this.latitude = latitude;
		return this;
	}

	public ServerUserAddress setLongitude(Double longitude) {
		this.longitude = longitude;
		return this;
	}
}
