/*
 * Carries the values reported for one home gateway as a single protobuf message of 23 optional
 * fields, each a wrapper message: StringValue for text such as cpe_model or ip_address, Int32Value
 * for counts and the agent_ numbers, and DoubleValue for memory_load and cpu_load. A null field is
 * left off the wire, while a present wrapper is always written. ProtoAdapter_HomeGateway encodes
 * fields in tag order 1 to 23 followed by any unknown-field bytes, decodes into a Builder that
 * build() turns into an immutable instance, and redacts by delegating to each wrapper's adapter.
 * equals, hashCode and toString all walk the same 23 fields.
 */
package fr.v3d.model.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * The home gateway (CPE) of a KPI: the box, its load and the devices connected to it.
 */
public final class HomeGateway extends Message<HomeGateway, HomeGateway.Builder> {
  /**
   * One stateless adapter is shared by every HomeGateway; the constructor passes it to Message,
   * which uses it whenever an instance is encoded.
   */
  public static final ProtoAdapter<HomeGateway> ADAPTER = new ProtoAdapter_HomeGateway();

  /**
   * A fixed value keeps Java serialization of these Serializable messages from depending on a
   * class hash computed from the members.
   */
  private static final long serialVersionUID = 0L;

  /**
   * Tags 1 to 23 are contiguous, and each must stay paired with its wrapper type in encodedSize,
   * encode, decode and redact. Decoding tag 1 with Int32Value.ADAPTER instead of
   * StringValue.ADAPTER, for example, would misread the bytes or fail.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue cpe_model;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue cpe_firmware_version;

  /**
   * A null here means tag 3 is absent, which is distinct from a present Int32Value whatever number
   * it holds.
   */
  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value agent_uptime;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue serial_number;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value reboot_number;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue primary_dns_server;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue secondary_dns_server;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue ip_address;

  /**
   * memory_load and cpu_load are the only DoubleValue fields, at tags 9 and 10, so the adapter
   * switches to DoubleValue.ADAPTER for exactly these two.
   */
  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue memory_load;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue cpu_load;

  /**
   * Tags 11 to 15 hold device counts, each encoded and decoded on its own; no relation between
   * them and active_devices is enforced anywhere in this class.
   */
  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value active_devices;

  @WireField(
      tag = 12,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value wifi_devices;

  @WireField(
      tag = 13,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value devices_5ghz;

  @WireField(
      tag = 14,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value ethernet_devices;

  @WireField(
      tag = 15,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value plc_devices;

  /**
   * Tags 16 to 19 form pairs with the same Int32Value type that differ only by their _24ghz and
   * _5ghz suffixes, so when editing keep each suffix with its tag number, as nothing else tells
   * them apart.
   */
  @WireField(
      tag = 16,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value below_rssi_24ghz;

  @WireField(
      tag = 17,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value above_rssi_low_phy_rate_24ghz;

  @WireField(
      tag = 18,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value below_rssi_5ghz;

  @WireField(
      tag = 19,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value above_rssi_low_phy_rate_5ghz;

  @WireField(
      tag = 20,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value agent_rate;

  @WireField(
      tag = 21,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value agent_mcs;

  @WireField(
      tag = 22,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value agent_rssi;

  /**
   * Last known tag; any tag above 23 is kept as an unknown field by decode.
   */
  @WireField(
      tag = 23,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue agent_band;

  /**
   * Builds a message with no unknown fields. The 23 arguments follow tag order, and because many
   * neighbours share a type, swapping two of them still compiles, which makes the Builder the
   * safer route.
   */
  public HomeGateway(StringValue cpe_model, StringValue cpe_firmware_version, Int32Value agent_uptime, StringValue serial_number, Int32Value reboot_number, StringValue primary_dns_server, StringValue secondary_dns_server, StringValue ip_address, DoubleValue memory_load, DoubleValue cpu_load, Int32Value active_devices, Int32Value wifi_devices, Int32Value devices_5ghz, Int32Value ethernet_devices, Int32Value plc_devices, Int32Value below_rssi_24ghz, Int32Value above_rssi_low_phy_rate_24ghz, Int32Value below_rssi_5ghz, Int32Value above_rssi_low_phy_rate_5ghz, Int32Value agent_rate, Int32Value agent_mcs, Int32Value agent_rssi, StringValue agent_band) {
    this(cpe_model, cpe_firmware_version, agent_uptime, serial_number, reboot_number, primary_dns_server, secondary_dns_server, ip_address, memory_load, cpu_load, active_devices, wifi_devices, devices_5ghz, ethernet_devices, plc_devices, below_rssi_24ghz, above_rssi_low_phy_rate_24ghz, below_rssi_5ghz, above_rssi_low_phy_rate_5ghz, agent_rate, agent_mcs, agent_rssi, agent_band, ByteString.EMPTY);
  }

  /**
   * Full constructor used by build(); it stores the references as given and hands unknownFields to
   * Message, where unknownFields() later returns them.
   */
  public HomeGateway(StringValue cpe_model, StringValue cpe_firmware_version, Int32Value agent_uptime, StringValue serial_number, Int32Value reboot_number, StringValue primary_dns_server, StringValue secondary_dns_server, StringValue ip_address, DoubleValue memory_load, DoubleValue cpu_load, Int32Value active_devices, Int32Value wifi_devices, Int32Value devices_5ghz, Int32Value ethernet_devices, Int32Value plc_devices, Int32Value below_rssi_24ghz, Int32Value above_rssi_low_phy_rate_24ghz, Int32Value below_rssi_5ghz, Int32Value above_rssi_low_phy_rate_5ghz, Int32Value agent_rate, Int32Value agent_mcs, Int32Value agent_rssi, StringValue agent_band, ByteString unknownFields) {
    // Message must receive the adapter and unknown bytes before any field is set, as Java requires
    // the super call first.
    super(ADAPTER, unknownFields);
    this.cpe_model = cpe_model;
    this.cpe_firmware_version = cpe_firmware_version;
    this.agent_uptime = agent_uptime;
    this.serial_number = serial_number;
    this.reboot_number = reboot_number;
    this.primary_dns_server = primary_dns_server;
    this.secondary_dns_server = secondary_dns_server;
    this.ip_address = ip_address;
    this.memory_load = memory_load;
    this.cpu_load = cpu_load;
    this.active_devices = active_devices;
    this.wifi_devices = wifi_devices;
    this.devices_5ghz = devices_5ghz;
    this.ethernet_devices = ethernet_devices;
    this.plc_devices = plc_devices;
    this.below_rssi_24ghz = below_rssi_24ghz;
    this.above_rssi_low_phy_rate_24ghz = above_rssi_low_phy_rate_24ghz;
    this.below_rssi_5ghz = below_rssi_5ghz;
    this.above_rssi_low_phy_rate_5ghz = above_rssi_low_phy_rate_5ghz;
    this.agent_rate = agent_rate;
    this.agent_mcs = agent_mcs;
    this.agent_rssi = agent_rssi;
    this.agent_band = agent_band;
  }

  @Override
  public Builder newBuilder() {
    // Copies each reference and the unknown fields into a fresh Builder, so editing the builder
    // never changes this instance; the nested wrapper objects themselves are shared, not copied.
    Builder builder = new Builder();
    builder.cpe_model = cpe_model;
    builder.cpe_firmware_version = cpe_firmware_version;
    builder.agent_uptime = agent_uptime;
    builder.serial_number = serial_number;
    builder.reboot_number = reboot_number;
    builder.primary_dns_server = primary_dns_server;
    builder.secondary_dns_server = secondary_dns_server;
    builder.ip_address = ip_address;
    builder.memory_load = memory_load;
    builder.cpu_load = cpu_load;
    builder.active_devices = active_devices;
    builder.wifi_devices = wifi_devices;
    builder.devices_5ghz = devices_5ghz;
    builder.ethernet_devices = ethernet_devices;
    builder.plc_devices = plc_devices;
    builder.below_rssi_24ghz = below_rssi_24ghz;
    builder.above_rssi_low_phy_rate_24ghz = above_rssi_low_phy_rate_24ghz;
    builder.below_rssi_5ghz = below_rssi_5ghz;
    builder.above_rssi_low_phy_rate_5ghz = above_rssi_low_phy_rate_5ghz;
    builder.agent_rate = agent_rate;
    builder.agent_mcs = agent_mcs;
    builder.agent_rssi = agent_rssi;
    builder.agent_band = agent_band;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // Identity short-circuit; the instanceof check below also makes equals(null) return false.
    if (other == this) return true;
    if (!(other instanceof HomeGateway)) return false;
    HomeGateway o = (HomeGateway) other;
    // Unknown fields are compared first, then all 23 fields with null-aware Internal.equals. A
    // message decoded from bytes carrying an extra tag is therefore not equal to one built in code
    // with the same values.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(cpe_model, o.cpe_model)
        && Internal.equals(cpe_firmware_version, o.cpe_firmware_version)
        && Internal.equals(agent_uptime, o.agent_uptime)
        && Internal.equals(serial_number, o.serial_number)
        && Internal.equals(reboot_number, o.reboot_number)
        && Internal.equals(primary_dns_server, o.primary_dns_server)
        && Internal.equals(secondary_dns_server, o.secondary_dns_server)
        && Internal.equals(ip_address, o.ip_address)
        && Internal.equals(memory_load, o.memory_load)
        && Internal.equals(cpu_load, o.cpu_load)
        && Internal.equals(active_devices, o.active_devices)
        && Internal.equals(wifi_devices, o.wifi_devices)
        && Internal.equals(devices_5ghz, o.devices_5ghz)
        && Internal.equals(ethernet_devices, o.ethernet_devices)
        && Internal.equals(plc_devices, o.plc_devices)
        && Internal.equals(below_rssi_24ghz, o.below_rssi_24ghz)
        && Internal.equals(above_rssi_low_phy_rate_24ghz, o.above_rssi_low_phy_rate_24ghz)
        && Internal.equals(below_rssi_5ghz, o.below_rssi_5ghz)
        && Internal.equals(above_rssi_low_phy_rate_5ghz, o.above_rssi_low_phy_rate_5ghz)
        && Internal.equals(agent_rate, o.agent_rate)
        && Internal.equals(agent_mcs, o.agent_mcs)
        && Internal.equals(agent_rssi, o.agent_rssi)
        && Internal.equals(agent_band, o.agent_band);
  }

  @Override
  public int hashCode() {
    // Computed once and stored in the inherited hashCode field, where zero doubles as "not
    // computed", so a true hash of 0 is recomputed on every call. Each step is result * 37 plus
    // the field's hash, with null counting as 0: with unknown-field hash h and only cpe_model set
    // to hash m, the first two steps give h*37 + m, followed by 22 more multiplications by 37 in
    // int arithmetic that wraps on overflow.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (cpe_model != null ? cpe_model.hashCode() : 0);
      result = result * 37 + (cpe_firmware_version != null ? cpe_firmware_version.hashCode() : 0);
      result = result * 37 + (agent_uptime != null ? agent_uptime.hashCode() : 0);
      result = result * 37 + (serial_number != null ? serial_number.hashCode() : 0);
      result = result * 37 + (reboot_number != null ? reboot_number.hashCode() : 0);
      result = result * 37 + (primary_dns_server != null ? primary_dns_server.hashCode() : 0);
      result = result * 37 + (secondary_dns_server != null ? secondary_dns_server.hashCode() : 0);
      result = result * 37 + (ip_address != null ? ip_address.hashCode() : 0);
      result = result * 37 + (memory_load != null ? memory_load.hashCode() : 0);
      result = result * 37 + (cpu_load != null ? cpu_load.hashCode() : 0);
      result = result * 37 + (active_devices != null ? active_devices.hashCode() : 0);
      result = result * 37 + (wifi_devices != null ? wifi_devices.hashCode() : 0);
      result = result * 37 + (devices_5ghz != null ? devices_5ghz.hashCode() : 0);
      result = result * 37 + (ethernet_devices != null ? ethernet_devices.hashCode() : 0);
      result = result * 37 + (plc_devices != null ? plc_devices.hashCode() : 0);
      result = result * 37 + (below_rssi_24ghz != null ? below_rssi_24ghz.hashCode() : 0);
      result = result * 37 + (above_rssi_low_phy_rate_24ghz != null ? above_rssi_low_phy_rate_24ghz.hashCode() : 0);
      result = result * 37 + (below_rssi_5ghz != null ? below_rssi_5ghz.hashCode() : 0);
      result = result * 37 + (above_rssi_low_phy_rate_5ghz != null ? above_rssi_low_phy_rate_5ghz.hashCode() : 0);
      result = result * 37 + (agent_rate != null ? agent_rate.hashCode() : 0);
      result = result * 37 + (agent_mcs != null ? agent_mcs.hashCode() : 0);
      result = result * 37 + (agent_rssi != null ? agent_rssi.hashCode() : 0);
      result = result * 37 + (agent_band != null ? agent_band.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Only non-null fields are listed, each prefixed by ", "; the replace at the end swaps the
    // first two characters for "HomeGateway{", so a message with only reboot_number set prints
    // "HomeGateway{reboot_number=...}" and an empty one prints "HomeGateway{}".
    StringBuilder builder = new StringBuilder();
    if (cpe_model != null) builder.append(", cpe_model=").append(cpe_model);
    if (cpe_firmware_version != null) builder.append(", cpe_firmware_version=").append(cpe_firmware_version);
    if (agent_uptime != null) builder.append(", agent_uptime=").append(agent_uptime);
    if (serial_number != null) builder.append(", serial_number=").append(serial_number);
    if (reboot_number != null) builder.append(", reboot_number=").append(reboot_number);
    if (primary_dns_server != null) builder.append(", primary_dns_server=").append(primary_dns_server);
    if (secondary_dns_server != null) builder.append(", secondary_dns_server=").append(secondary_dns_server);
    if (ip_address != null) builder.append(", ip_address=").append(ip_address);
    if (memory_load != null) builder.append(", memory_load=").append(memory_load);
    if (cpu_load != null) builder.append(", cpu_load=").append(cpu_load);
    if (active_devices != null) builder.append(", active_devices=").append(active_devices);
    if (wifi_devices != null) builder.append(", wifi_devices=").append(wifi_devices);
    if (devices_5ghz != null) builder.append(", devices_5ghz=").append(devices_5ghz);
    if (ethernet_devices != null) builder.append(", ethernet_devices=").append(ethernet_devices);
    if (plc_devices != null) builder.append(", plc_devices=").append(plc_devices);
    if (below_rssi_24ghz != null) builder.append(", below_rssi_24ghz=").append(below_rssi_24ghz);
    if (above_rssi_low_phy_rate_24ghz != null) builder.append(", above_rssi_low_phy_rate_24ghz=").append(above_rssi_low_phy_rate_24ghz);
    if (below_rssi_5ghz != null) builder.append(", below_rssi_5ghz=").append(below_rssi_5ghz);
    if (above_rssi_low_phy_rate_5ghz != null) builder.append(", above_rssi_low_phy_rate_5ghz=").append(above_rssi_low_phy_rate_5ghz);
    if (agent_rate != null) builder.append(", agent_rate=").append(agent_rate);
    if (agent_mcs != null) builder.append(", agent_mcs=").append(agent_mcs);
    if (agent_rssi != null) builder.append(", agent_rssi=").append(agent_rssi);
    if (agent_band != null) builder.append(", agent_band=").append(agent_band);
    return builder.replace(0, 2, "HomeGateway{").append('}').toString();
  }

  /**
   * Mutable counterpart used by decode and newBuilder. The public fields and the setters write the
   * same slots, and build() may be called at any time since no field is required.
   */
  public static final class Builder extends Message.Builder<HomeGateway, Builder> {
    /**
     * All fields start null, which build() passes through as absent fields.
     */
    public StringValue cpe_model;

    public StringValue cpe_firmware_version;

    public Int32Value agent_uptime;

    public StringValue serial_number;

    public Int32Value reboot_number;

    public StringValue primary_dns_server;

    public StringValue secondary_dns_server;

    public StringValue ip_address;

    public DoubleValue memory_load;

    public DoubleValue cpu_load;

    public Int32Value active_devices;

    public Int32Value wifi_devices;

    public Int32Value devices_5ghz;

    public Int32Value ethernet_devices;

    public Int32Value plc_devices;

    public Int32Value below_rssi_24ghz;

    public Int32Value above_rssi_low_phy_rate_24ghz;

    public Int32Value below_rssi_5ghz;

    public Int32Value above_rssi_low_phy_rate_5ghz;

    public Int32Value agent_rate;

    public Int32Value agent_mcs;

    public Int32Value agent_rssi;

    public StringValue agent_band;

    public Builder() {
    }

    /**
     * Every setter just stores the reference, including null to clear a field, and returns this
     * for chaining.
     */
    public Builder cpe_model(StringValue cpe_model) {
      this.cpe_model = cpe_model;
      return this;
    }

    public Builder cpe_firmware_version(StringValue cpe_firmware_version) {
      this.cpe_firmware_version = cpe_firmware_version;
      return this;
    }

    public Builder agent_uptime(Int32Value agent_uptime) {
      this.agent_uptime = agent_uptime;
      return this;
    }

    public Builder serial_number(StringValue serial_number) {
      this.serial_number = serial_number;
      return this;
    }

    public Builder reboot_number(Int32Value reboot_number) {
      this.reboot_number = reboot_number;
      return this;
    }

    public Builder primary_dns_server(StringValue primary_dns_server) {
      this.primary_dns_server = primary_dns_server;
      return this;
    }

    public Builder secondary_dns_server(StringValue secondary_dns_server) {
      this.secondary_dns_server = secondary_dns_server;
      return this;
    }

    public Builder ip_address(StringValue ip_address) {
      this.ip_address = ip_address;
      return this;
    }

    public Builder memory_load(DoubleValue memory_load) {
      this.memory_load = memory_load;
      return this;
    }

    public Builder cpu_load(DoubleValue cpu_load) {
      this.cpu_load = cpu_load;
      return this;
    }

    public Builder active_devices(Int32Value active_devices) {
      this.active_devices = active_devices;
      return this;
    }

    public Builder wifi_devices(Int32Value wifi_devices) {
      this.wifi_devices = wifi_devices;
      return this;
    }

    public Builder devices_5ghz(Int32Value devices_5ghz) {
      this.devices_5ghz = devices_5ghz;
      return this;
    }

    public Builder ethernet_devices(Int32Value ethernet_devices) {
      this.ethernet_devices = ethernet_devices;
      return this;
    }

    public Builder plc_devices(Int32Value plc_devices) {
      this.plc_devices = plc_devices;
      return this;
    }

    public Builder below_rssi_24ghz(Int32Value below_rssi_24ghz) {
      this.below_rssi_24ghz = below_rssi_24ghz;
      return this;
    }

    public Builder above_rssi_low_phy_rate_24ghz(Int32Value above_rssi_low_phy_rate_24ghz) {
      this.above_rssi_low_phy_rate_24ghz = above_rssi_low_phy_rate_24ghz;
      return this;
    }

    public Builder below_rssi_5ghz(Int32Value below_rssi_5ghz) {
      this.below_rssi_5ghz = below_rssi_5ghz;
      return this;
    }

    public Builder above_rssi_low_phy_rate_5ghz(Int32Value above_rssi_low_phy_rate_5ghz) {
      this.above_rssi_low_phy_rate_5ghz = above_rssi_low_phy_rate_5ghz;
      return this;
    }

    public Builder agent_rate(Int32Value agent_rate) {
      this.agent_rate = agent_rate;
      return this;
    }

    public Builder agent_mcs(Int32Value agent_mcs) {
      this.agent_mcs = agent_mcs;
      return this;
    }

    public Builder agent_rssi(Int32Value agent_rssi) {
      this.agent_rssi = agent_rssi;
      return this;
    }

    public Builder agent_band(StringValue agent_band) {
      this.agent_band = agent_band;
      return this;
    }

    @Override
    public HomeGateway build() {
      // Arguments are passed in tag order to the full constructor; buildUnknownFields turns what
      // addUnknownField and addUnknownFields collected into the ByteString the message keeps.
      return new HomeGateway(cpe_model, cpe_firmware_version, agent_uptime, serial_number, reboot_number, primary_dns_server, secondary_dns_server, ip_address, memory_load, cpu_load, active_devices, wifi_devices, devices_5ghz, ethernet_devices, plc_devices, below_rssi_24ghz, above_rssi_low_phy_rate_24ghz, below_rssi_5ghz, above_rssi_low_phy_rate_5ghz, agent_rate, agent_mcs, agent_rssi, agent_band, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_HomeGateway extends ProtoAdapter<HomeGateway> {
    /**
     * LENGTH_DELIMITED makes an enclosing message write HomeGateway as a length-prefixed block,
     * whose length comes from encodedSize.
     */
    ProtoAdapter_HomeGateway() {
      super(FieldEncoding.LENGTH_DELIMITED, HomeGateway.class);
    }

    @Override
    public int encodedSize(HomeGateway value) {
      // Adds the tagged size of each present wrapper and the raw length of the unknown fields,
      // with an absent field adding 0. A key is (tag << 3) | wire type in a varint, so tags 1 to
      // 15 need a one-byte key and tags 16 to 23 need two: tag 15 gives key 122, tag 16 gives 130,
      // which no longer fits in seven bits. The total must equal what encode writes.
      return (value.cpe_model != null ? StringValue.ADAPTER.encodedSizeWithTag(1, value.cpe_model) : 0)
          + (value.cpe_firmware_version != null ? StringValue.ADAPTER.encodedSizeWithTag(2, value.cpe_firmware_version) : 0)
          + (value.agent_uptime != null ? Int32Value.ADAPTER.encodedSizeWithTag(3, value.agent_uptime) : 0)
          + (value.serial_number != null ? StringValue.ADAPTER.encodedSizeWithTag(4, value.serial_number) : 0)
          + (value.reboot_number != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.reboot_number) : 0)
          + (value.primary_dns_server != null ? StringValue.ADAPTER.encodedSizeWithTag(6, value.primary_dns_server) : 0)
          + (value.secondary_dns_server != null ? StringValue.ADAPTER.encodedSizeWithTag(7, value.secondary_dns_server) : 0)
          + (value.ip_address != null ? StringValue.ADAPTER.encodedSizeWithTag(8, value.ip_address) : 0)
          + (value.memory_load != null ? DoubleValue.ADAPTER.encodedSizeWithTag(9, value.memory_load) : 0)
          + (value.cpu_load != null ? DoubleValue.ADAPTER.encodedSizeWithTag(10, value.cpu_load) : 0)
          + (value.active_devices != null ? Int32Value.ADAPTER.encodedSizeWithTag(11, value.active_devices) : 0)
          + (value.wifi_devices != null ? Int32Value.ADAPTER.encodedSizeWithTag(12, value.wifi_devices) : 0)
          + (value.devices_5ghz != null ? Int32Value.ADAPTER.encodedSizeWithTag(13, value.devices_5ghz) : 0)
          + (value.ethernet_devices != null ? Int32Value.ADAPTER.encodedSizeWithTag(14, value.ethernet_devices) : 0)
          + (value.plc_devices != null ? Int32Value.ADAPTER.encodedSizeWithTag(15, value.plc_devices) : 0)
          + (value.below_rssi_24ghz != null ? Int32Value.ADAPTER.encodedSizeWithTag(16, value.below_rssi_24ghz) : 0)
          + (value.above_rssi_low_phy_rate_24ghz != null ? Int32Value.ADAPTER.encodedSizeWithTag(17, value.above_rssi_low_phy_rate_24ghz) : 0)
          + (value.below_rssi_5ghz != null ? Int32Value.ADAPTER.encodedSizeWithTag(18, value.below_rssi_5ghz) : 0)
          + (value.above_rssi_low_phy_rate_5ghz != null ? Int32Value.ADAPTER.encodedSizeWithTag(19, value.above_rssi_low_phy_rate_5ghz) : 0)
          + (value.agent_rate != null ? Int32Value.ADAPTER.encodedSizeWithTag(20, value.agent_rate) : 0)
          + (value.agent_mcs != null ? Int32Value.ADAPTER.encodedSizeWithTag(21, value.agent_mcs) : 0)
          + (value.agent_rssi != null ? Int32Value.ADAPTER.encodedSizeWithTag(22, value.agent_rssi) : 0)
          + (value.agent_band != null ? StringValue.ADAPTER.encodedSizeWithTag(23, value.agent_band) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, HomeGateway value) throws IOException {
      // Fields are written in ascending tag order and nulls are skipped, mirroring encodedSize
      // line for line.
      if (value.cpe_model != null) StringValue.ADAPTER.encodeWithTag(writer, 1, value.cpe_model);
      if (value.cpe_firmware_version != null) StringValue.ADAPTER.encodeWithTag(writer, 2, value.cpe_firmware_version);
      if (value.agent_uptime != null) Int32Value.ADAPTER.encodeWithTag(writer, 3, value.agent_uptime);
      if (value.serial_number != null) StringValue.ADAPTER.encodeWithTag(writer, 4, value.serial_number);
      if (value.reboot_number != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.reboot_number);
      if (value.primary_dns_server != null) StringValue.ADAPTER.encodeWithTag(writer, 6, value.primary_dns_server);
      if (value.secondary_dns_server != null) StringValue.ADAPTER.encodeWithTag(writer, 7, value.secondary_dns_server);
      if (value.ip_address != null) StringValue.ADAPTER.encodeWithTag(writer, 8, value.ip_address);
      if (value.memory_load != null) DoubleValue.ADAPTER.encodeWithTag(writer, 9, value.memory_load);
      if (value.cpu_load != null) DoubleValue.ADAPTER.encodeWithTag(writer, 10, value.cpu_load);
      if (value.active_devices != null) Int32Value.ADAPTER.encodeWithTag(writer, 11, value.active_devices);
      if (value.wifi_devices != null) Int32Value.ADAPTER.encodeWithTag(writer, 12, value.wifi_devices);
      if (value.devices_5ghz != null) Int32Value.ADAPTER.encodeWithTag(writer, 13, value.devices_5ghz);
      if (value.ethernet_devices != null) Int32Value.ADAPTER.encodeWithTag(writer, 14, value.ethernet_devices);
      if (value.plc_devices != null) Int32Value.ADAPTER.encodeWithTag(writer, 15, value.plc_devices);
      if (value.below_rssi_24ghz != null) Int32Value.ADAPTER.encodeWithTag(writer, 16, value.below_rssi_24ghz);
      if (value.above_rssi_low_phy_rate_24ghz != null) Int32Value.ADAPTER.encodeWithTag(writer, 17, value.above_rssi_low_phy_rate_24ghz);
      if (value.below_rssi_5ghz != null) Int32Value.ADAPTER.encodeWithTag(writer, 18, value.below_rssi_5ghz);
      if (value.above_rssi_low_phy_rate_5ghz != null) Int32Value.ADAPTER.encodeWithTag(writer, 19, value.above_rssi_low_phy_rate_5ghz);
      if (value.agent_rate != null) Int32Value.ADAPTER.encodeWithTag(writer, 20, value.agent_rate);
      if (value.agent_mcs != null) Int32Value.ADAPTER.encodeWithTag(writer, 21, value.agent_mcs);
      if (value.agent_rssi != null) Int32Value.ADAPTER.encodeWithTag(writer, 22, value.agent_rssi);
      if (value.agent_band != null) StringValue.ADAPTER.encodeWithTag(writer, 23, value.agent_band);
      // Unknown fields are appended after tag 23 as raw bytes, so their content is kept but not
      // their original position among the known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public HomeGateway decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage starts this nested block and returns a token; nextTag yields -1 once the
      // block's bytes are used up, and endMessage(token) must follow so the enclosing reader
      // resumes at the right place.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each known tag decodes its wrapper through the matching adapter; if a tag appears
          // twice, the later setter call replaces the earlier value.
          case 1: builder.cpe_model(StringValue.ADAPTER.decode(reader)); break;
          case 2: builder.cpe_firmware_version(StringValue.ADAPTER.decode(reader)); break;
          case 3: builder.agent_uptime(Int32Value.ADAPTER.decode(reader)); break;
          case 4: builder.serial_number(StringValue.ADAPTER.decode(reader)); break;
          case 5: builder.reboot_number(Int32Value.ADAPTER.decode(reader)); break;
          case 6: builder.primary_dns_server(StringValue.ADAPTER.decode(reader)); break;
          case 7: builder.secondary_dns_server(StringValue.ADAPTER.decode(reader)); break;
          case 8: builder.ip_address(StringValue.ADAPTER.decode(reader)); break;
          case 9: builder.memory_load(DoubleValue.ADAPTER.decode(reader)); break;
          case 10: builder.cpu_load(DoubleValue.ADAPTER.decode(reader)); break;
          case 11: builder.active_devices(Int32Value.ADAPTER.decode(reader)); break;
          case 12: builder.wifi_devices(Int32Value.ADAPTER.decode(reader)); break;
          case 13: builder.devices_5ghz(Int32Value.ADAPTER.decode(reader)); break;
          case 14: builder.ethernet_devices(Int32Value.ADAPTER.decode(reader)); break;
          case 15: builder.plc_devices(Int32Value.ADAPTER.decode(reader)); break;
          case 16: builder.below_rssi_24ghz(Int32Value.ADAPTER.decode(reader)); break;
          case 17: builder.above_rssi_low_phy_rate_24ghz(Int32Value.ADAPTER.decode(reader)); break;
          case 18: builder.below_rssi_5ghz(Int32Value.ADAPTER.decode(reader)); break;
          case 19: builder.above_rssi_low_phy_rate_5ghz(Int32Value.ADAPTER.decode(reader)); break;
          case 20: builder.agent_rate(Int32Value.ADAPTER.decode(reader)); break;
          case 21: builder.agent_mcs(Int32Value.ADAPTER.decode(reader)); break;
          case 22: builder.agent_rssi(Int32Value.ADAPTER.decode(reader)); break;
          case 23: builder.agent_band(StringValue.ADAPTER.decode(reader)); break;
          default: {
            // Tags outside 1 to 23 are kept rather than dropped: the wire type is peeked, the raw
            // value decoded with the adapter for that type, and both are stored with the tag so
            // encode writes them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fields that never appeared on the wire stay null in the built message.
      return builder.build();
    }

    @Override
    public HomeGateway redact(HomeGateway value) {
      // Works on a copy from newBuilder, so the original message is untouched; each non-null
      // wrapper is replaced by what its own adapter's redact returns, and null fields stay null.
      Builder builder = value.newBuilder();
      if (builder.cpe_model != null) builder.cpe_model = StringValue.ADAPTER.redact(builder.cpe_model);
      if (builder.cpe_firmware_version != null) builder.cpe_firmware_version = StringValue.ADAPTER.redact(builder.cpe_firmware_version);
      if (builder.agent_uptime != null) builder.agent_uptime = Int32Value.ADAPTER.redact(builder.agent_uptime);
      if (builder.serial_number != null) builder.serial_number = StringValue.ADAPTER.redact(builder.serial_number);
      if (builder.reboot_number != null) builder.reboot_number = Int32Value.ADAPTER.redact(builder.reboot_number);
      if (builder.primary_dns_server != null) builder.primary_dns_server = StringValue.ADAPTER.redact(builder.primary_dns_server);
      if (builder.secondary_dns_server != null) builder.secondary_dns_server = StringValue.ADAPTER.redact(builder.secondary_dns_server);
      if (builder.ip_address != null) builder.ip_address = StringValue.ADAPTER.redact(builder.ip_address);
      if (builder.memory_load != null) builder.memory_load = DoubleValue.ADAPTER.redact(builder.memory_load);
      if (builder.cpu_load != null) builder.cpu_load = DoubleValue.ADAPTER.redact(builder.cpu_load);
      if (builder.active_devices != null) builder.active_devices = Int32Value.ADAPTER.redact(builder.active_devices);
      if (builder.wifi_devices != null) builder.wifi_devices = Int32Value.ADAPTER.redact(builder.wifi_devices);
      if (builder.devices_5ghz != null) builder.devices_5ghz = Int32Value.ADAPTER.redact(builder.devices_5ghz);
      if (builder.ethernet_devices != null) builder.ethernet_devices = Int32Value.ADAPTER.redact(builder.ethernet_devices);
      if (builder.plc_devices != null) builder.plc_devices = Int32Value.ADAPTER.redact(builder.plc_devices);
      if (builder.below_rssi_24ghz != null) builder.below_rssi_24ghz = Int32Value.ADAPTER.redact(builder.below_rssi_24ghz);
      if (builder.above_rssi_low_phy_rate_24ghz != null) builder.above_rssi_low_phy_rate_24ghz = Int32Value.ADAPTER.redact(builder.above_rssi_low_phy_rate_24ghz);
      if (builder.below_rssi_5ghz != null) builder.below_rssi_5ghz = Int32Value.ADAPTER.redact(builder.below_rssi_5ghz);
      if (builder.above_rssi_low_phy_rate_5ghz != null) builder.above_rssi_low_phy_rate_5ghz = Int32Value.ADAPTER.redact(builder.above_rssi_low_phy_rate_5ghz);
      if (builder.agent_rate != null) builder.agent_rate = Int32Value.ADAPTER.redact(builder.agent_rate);
      if (builder.agent_mcs != null) builder.agent_mcs = Int32Value.ADAPTER.redact(builder.agent_mcs);
      if (builder.agent_rssi != null) builder.agent_rssi = Int32Value.ADAPTER.redact(builder.agent_rssi);
      if (builder.agent_band != null) builder.agent_band = StringValue.ADAPTER.redact(builder.agent_band);
      // Unknown fields are always removed from the redacted copy, even when every known field is
      // null.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
