package fr.v3d.model.proto.agent;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.DoubleValue;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.StringValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Position extends GeneratedMessageLite<Position, Position.Builder> implements PositionOrBuilder {

   private Position() {}

   public static final int LATITUDE_FIELD_NUMBER = 1;
   private DoubleValue latitude_;

   @Override
   public boolean hasLatitude() {
      return latitude_ != null;
   }

   @Override
   public DoubleValue getLatitude() {
      return latitude_ == null ? DoubleValue.getDefaultInstance() : latitude_;
   }

   private void setLatitude(DoubleValue latitude) {
      latitude.getClass();
      latitude_ = latitude;
   }

   private void mergeLatitude(DoubleValue latitude) {
      latitude.getClass();
      if (latitude_ != null && latitude_ != DoubleValue.getDefaultInstance()) {
         latitude_ =
             DoubleValue.newBuilder(latitude_).mergeFrom(latitude).buildPartial();
      } else {
         latitude_ = latitude;
      }
   }

   private void clearLatitude() {  latitude_ = null;
   }

   public static final int LONGITUDE_FIELD_NUMBER = 2;
   private DoubleValue longitude_;

   @Override
   public boolean hasLongitude() {
      return longitude_ != null;
   }

   
   @Override
   public DoubleValue getLongitude() {
      return longitude_ == null ? DoubleValue.getDefaultInstance() : longitude_;
   }

   private void setLongitude(DoubleValue longitude) {
      longitude.getClass();
      longitude_ = longitude;
   }

   private void mergeLongitude(DoubleValue longitude) {
      longitude.getClass();
      if (longitude_ != null && longitude_ != DoubleValue.getDefaultInstance()) {
         longitude_ =
             DoubleValue.newBuilder(longitude_).mergeFrom(longitude).buildPartial();
      } else {
         longitude_ = longitude;
      }
   }

   private void clearLongitude() {  longitude_ = null;
   }

   public static final int RADIUS_FIELD_NUMBER = 3;
   private DoubleValue radius_;

   @Override
   public boolean hasRadius() {
      return radius_ != null;
   }

   
   @Override
   public DoubleValue getRadius() {
      return radius_ == null ? DoubleValue.getDefaultInstance() : radius_;
   }

   private void setRadius(DoubleValue radius) {
      radius.getClass();
      radius_ = radius;
   }

   private void mergeRadius(DoubleValue radius) {
      radius.getClass();
      if (radius_ != null && radius_ != DoubleValue.getDefaultInstance()) {
         radius_ =
             DoubleValue.newBuilder(radius_).mergeFrom(radius).buildPartial();
      } else {
         radius_ = radius;
      }
   }

   private void clearRadius() {  radius_ = null;
   }

   public static final int ADDRESS_FIELD_NUMBER = 4;
   private StringValue address_;

   @Override
   public boolean hasAddress() {
      return address_ != null;
   }

   
   @Override
   public StringValue getAddress() {
      return address_ == null ? StringValue.getDefaultInstance() : address_;
   }

   private void setAddress(StringValue address) {
      address.getClass();
      address_ = address;
   }

   private void mergeAddress(StringValue address) {
      address.getClass();
      if (address_ != null && address_ != StringValue.getDefaultInstance()) {
         address_ =
             StringValue.newBuilder(address_).mergeFrom(address).buildPartial();
      } else {
         address_ = address;
      }
   }

   private void clearAddress() {  address_ = null;
   }

   public static final int ZIP_CODE_FIELD_NUMBER = 5;
   private StringValue zipCode_;

   @Override
   public boolean hasZipCode() {
      return zipCode_ != null;
   }

   
   @Override
   public StringValue getZipCode() {
      return zipCode_ == null ? StringValue.getDefaultInstance() : zipCode_;
   }

   private void setZipCode(StringValue zipCode) {
      zipCode.getClass();
      zipCode_ = zipCode;
   }

   private void mergeZipCode(StringValue zipCode) {
      zipCode.getClass();
      if (zipCode_ != null && zipCode_ != StringValue.getDefaultInstance()) {
         zipCode_ =
             StringValue.newBuilder(zipCode_).mergeFrom(zipCode).buildPartial();
      } else {
         zipCode_ = zipCode;
      }
   }

   private void clearZipCode() {  zipCode_ = null;
   }

   public static final int CITY_FIELD_NUMBER = 6;
   private StringValue city_;

   @Override
   public boolean hasCity() {
      return city_ != null;
   }

   
   @Override
   public StringValue getCity() {
      return city_ == null ? StringValue.getDefaultInstance() : city_;
   }

   private void setCity(StringValue city) {
      city.getClass();
      city_ = city;
   }

   private void mergeCity(StringValue city) {
      city.getClass();
      if (city_ != null && city_ != StringValue.getDefaultInstance()) {
         city_ =
             StringValue.newBuilder(city_).mergeFrom(city).buildPartial();
      } else {
         city_ = city;
      }
   }

   private void clearCity() {  city_ = null;
   }

   public static final int COUNTRY_CODE_FIELD_NUMBER = 7;
   private StringValue countryCode_;

   @Override
   public boolean hasCountryCode() {
      return countryCode_ != null;
   }

   
   @Override
   public StringValue getCountryCode() {
      return countryCode_ == null ? StringValue.getDefaultInstance() : countryCode_;
   }

   private void setCountryCode(StringValue countryCode) {
      countryCode.getClass();
      countryCode_ = countryCode;
   }

   private void mergeCountryCode(StringValue countryCode) {
      countryCode.getClass();
      if (countryCode_ != null && countryCode_ != StringValue.getDefaultInstance()) {
         countryCode_ =
             StringValue.newBuilder(countryCode_).mergeFrom(countryCode).buildPartial();
      } else {
         countryCode_ = countryCode;
      }
   }

   private void clearCountryCode() {  countryCode_ = null;
   }

   public static Position parseFrom(
       ByteBuffer data)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }
   public static Position parseFrom(
       ByteBuffer data,
       ExtensionRegistryLite extensionRegistry)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(
         DEFAULT_INSTANCE, data, extensionRegistry);
   }
   public static Position parseFrom(ByteString data)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }
   public static Position parseFrom(
       ByteString data,
       ExtensionRegistryLite extensionRegistry)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(
         DEFAULT_INSTANCE, data, extensionRegistry);
   }
   public static Position parseFrom(byte[] data)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }
   public static Position parseFrom(
       byte[] data,
       ExtensionRegistryLite extensionRegistry)
       throws InvalidProtocolBufferException {
     return GeneratedMessageLite.parseFrom(
         DEFAULT_INSTANCE, data, extensionRegistry);
   }
   public static Position parseFrom(InputStream input)
       throws IOException {
     return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }
   public static Position parseFrom(
       InputStream input,
       ExtensionRegistryLite extensionRegistry)
       throws IOException {
     return GeneratedMessageLite.parseFrom(
         DEFAULT_INSTANCE, input, extensionRegistry);
   }
   public static Position parseDelimitedFrom(InputStream input)
       throws IOException {
     return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }
   public static Position parseDelimitedFrom(
       InputStream input,
       ExtensionRegistryLite extensionRegistry)
       throws IOException {
     return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }
   public static Position parseFrom(
       CodedInputStream input)
       throws IOException {
     return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }
   public static Position parseFrom(
       CodedInputStream input,
       ExtensionRegistryLite extensionRegistry)
       throws IOException {
     return GeneratedMessageLite.parseFrom(
         DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Builder newBuilder() {
     return (Builder) DEFAULT_INSTANCE.createBuilder();
   }
   public static Builder newBuilder(Position prototype) {
     return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
   }

   
   public static final class Builder extends
       GeneratedMessageLite.Builder<
           Position, Builder>
       implements
       PositionOrBuilder {
     
     private Builder() {
       super(DEFAULT_INSTANCE);
     }
     @Override
     public boolean hasLatitude() {
       return instance.hasLatitude();
     }

     
     @Override
     public DoubleValue getLatitude() {
       return instance.getLatitude();
     }

     public Builder setLatitude(DoubleValue value) {
       copyOnWrite();
       instance.setLatitude(value);
       return this;
     }
     public Builder setLatitude(
         DoubleValue.Builder builderForValue) {
       copyOnWrite();
       instance.setLatitude(builderForValue.build());
       return this;
     }
     public Builder mergeLatitude(DoubleValue value) {
       copyOnWrite();
       instance.mergeLatitude(value);
       return this;
     }
     public Builder clearLatitude() {  copyOnWrite();
       instance.clearLatitude();
       return this;
     }

     @Override
     public boolean hasLongitude() {
       return instance.hasLongitude();
     }

     
     @Override
     public DoubleValue getLongitude() {
       return instance.getLongitude();
     }

     public Builder setLongitude(DoubleValue value) {
       copyOnWrite();
       instance.setLongitude(value);
       return this;
     }
     public Builder setLongitude(
         DoubleValue.Builder builderForValue) {
       copyOnWrite();
       instance.setLongitude(builderForValue.build());
       return this;
     }
     public Builder mergeLongitude(DoubleValue value) {
       copyOnWrite();
       instance.mergeLongitude(value);
       return this;
     }
     public Builder clearLongitude() {  copyOnWrite();
       instance.clearLongitude();
       return this;
     }

     @Override
     public boolean hasRadius() {
       return instance.hasRadius();
     }

     
     @Override
     public DoubleValue getRadius() {
       return instance.getRadius();
     }

     public Builder setRadius(DoubleValue value) {
       copyOnWrite();
       instance.setRadius(value);
       return this;
     }
     public Builder setRadius(
         DoubleValue.Builder builderForValue) {
       copyOnWrite();
       instance.setRadius(builderForValue.build());
       return this;
     }
     public Builder mergeRadius(DoubleValue value) {
       copyOnWrite();
       instance.mergeRadius(value);
       return this;
     }
     public Builder clearRadius() {  copyOnWrite();
       instance.clearRadius();
       return this;
     }

     @Override
     public boolean hasAddress() {
       return instance.hasAddress();
     }

     
     @Override
     public StringValue getAddress() {
       return instance.getAddress();
     }

     public Builder setAddress(StringValue value) {
       copyOnWrite();
       instance.setAddress(value);
       return this;
     }
     public Builder setAddress(
         StringValue.Builder builderForValue) {
       copyOnWrite();
       instance.setAddress(builderForValue.build());
       return this;
     }
     public Builder mergeAddress(StringValue value) {
       copyOnWrite();
       instance.mergeAddress(value);
       return this;
     }
     public Builder clearAddress() {  copyOnWrite();
       instance.clearAddress();
       return this;
     }

     @Override
     public boolean hasZipCode() {
       return instance.hasZipCode();
     }

     
     @Override
     public StringValue getZipCode() {
       return instance.getZipCode();
     }

     public Builder setZipCode(StringValue value) {
       copyOnWrite();
       instance.setZipCode(value);
       return this;
     }
     public Builder setZipCode(
         StringValue.Builder builderForValue) {
       copyOnWrite();
       instance.setZipCode(builderForValue.build());
       return this;
     }
     public Builder mergeZipCode(StringValue value) {
       copyOnWrite();
       instance.mergeZipCode(value);
       return this;
     }
     public Builder clearZipCode() {  copyOnWrite();
       instance.clearZipCode();
       return this;
     }

     @Override
     public boolean hasCity() {
       return instance.hasCity();
     }

     
     @Override
     public StringValue getCity() {
       return instance.getCity();
     }

     public Builder setCity(StringValue value) {
       copyOnWrite();
       instance.setCity(value);
       return this;
     }
     public Builder setCity(
         StringValue.Builder builderForValue) {
       copyOnWrite();
       instance.setCity(builderForValue.build());
       return this;
     }
     public Builder mergeCity(StringValue value) {
       copyOnWrite();
       instance.mergeCity(value);
       return this;
     }
     public Builder clearCity() {  copyOnWrite();
       instance.clearCity();
       return this;
     }

     @Override
     public boolean hasCountryCode() {
       return instance.hasCountryCode();
     }

     
     @Override
     public StringValue getCountryCode() {
       return instance.getCountryCode();
     }

     public Builder setCountryCode(StringValue value) {
       copyOnWrite();
       instance.setCountryCode(value);
       return this;
     }
     public Builder setCountryCode(
         StringValue.Builder builderForValue) {
       copyOnWrite();
       instance.setCountryCode(builderForValue.build());
       return this;
     }
     public Builder mergeCountryCode(StringValue value) {
       copyOnWrite();
       instance.mergeCountryCode(value);
       return this;
     }
     public Builder clearCountryCode() {  copyOnWrite();
       instance.clearCountryCode();
       return this;
     }

   }
   @Override
   @SuppressWarnings({"unchecked", "fallthrough"})
   protected final Object dynamicMethod(
       MethodToInvoke method,
       Object arg0, Object arg1) {
     switch (method) {
       case NEW_MUTABLE_INSTANCE: {
         return new Position();
       }
       case NEW_BUILDER: {
         return new Builder();
       }
       case BUILD_MESSAGE_INFO: {
           Object[] objects = new Object[] {
             "latitude_",
             "longitude_",
             "radius_",
             "address_",
             "zipCode_",
             "city_",
             "countryCode_",
           };
           String info =
               "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\t\u0002\t" +
               "\u0003\t\u0004\t\u0005\t\u0006\t\u0007\t";
           return newMessageInfo(DEFAULT_INSTANCE, info, objects);
       }
       case GET_DEFAULT_INSTANCE: {
         return DEFAULT_INSTANCE;
       }
       case GET_PARSER: {
         Parser<Position> parser = PARSER;
         if (parser == null) {
           synchronized (Position.class) {
             parser = PARSER;
             if (parser == null) {
               parser =
                   new DefaultInstanceBasedParser<Position>(
                       DEFAULT_INSTANCE);
               PARSER = parser;
             }
           }
         }
         return parser;
     }
     case GET_MEMOIZED_IS_INITIALIZED: {
       return (byte) 1;
     }
     case SET_MEMOIZED_IS_INITIALIZED: {
       return null;
     }
     }
     throw new UnsupportedOperationException();
   }


   private static final Position DEFAULT_INSTANCE;
   static {
     Position defaultInstance = new Position();
     DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
       Position.class, defaultInstance);
   }
   
   public static Position getDefaultInstance() {
     return DEFAULT_INSTANCE;
   }

   private static volatile Parser<Position> PARSER;

   public static Parser<Position> parser() {
     return DEFAULT_INSTANCE.getParserForType();
   }
 }
