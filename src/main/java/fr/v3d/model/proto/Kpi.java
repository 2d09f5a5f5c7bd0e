/*
 * Holds one KPI record as an immutable message of 29 optional fields and converts it to and from
 * protobuf through the nested adapter. Scalar ids sit in Int32Value, Int64Value and StringValue
 * wrappers, so a null field is left off the wire while a present zero is still written; the other
 * fields are nested messages with their own ADAPTER. Records are made through the Builder or
 * newBuilder, then sized and encoded in tag order with unknown fields last, and decoded through a
 * fresh Builder. Every field recurs in the constructors, newBuilder, equals, hashCode, toString,
 * the Builder and all four adapter methods, so these must change together.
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
 * A KPI as spooled and uploaded. Every field may be null, and null means the field is absent from the wire.
 */
public final class Kpi extends Message<Kpi, Kpi.Builder> {
  /**
   * One adapter shared by all instances; the constructor hands it to Message, which uses it to
   * encode and redact this type.
   */
  public static final ProtoAdapter<Kpi> ADAPTER = new ProtoAdapter_Kpi();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_KPI_TYPE = "";

  /**
   * Tag 1 is a plain String rather than a StringValue wrapper, so null is its only absent state.
   * Each tag number in these annotations must equal the literal used for the same field in
   * encodedSize, encode and decode.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String kpi_type;

  /**
   * Wrapped rather than a bare Integer, so a mode of 0 is still written. A null mode_id writes
   * nothing, while new Int32Value(0) writes tag 2, a length byte and a two-byte body.
   */
  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mode_id;

  /**
   * scenario_id is the only id here carried in the 64-bit wrapper; the numeric ids at tags 2 and 4
   * to 8 use Int32Value.
   */
  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value scenario_id;

  /**
   * event_id through group_id (tags 4 to 8) are all Int32Value; like mode_id, each keeps a present
   * 0 apart from absence.
   */
  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value event_id;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value connection_id;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value iteration;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value campaign_id;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value group_id;

  /**
   * From tag 9 on, most fields are nested messages that are laid out by their own classes; Kpi
   * only decides by null whether to write them.
   */
  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.BatteryBegin#ADAPTER"
  )
  public final BatteryBegin battery_begin;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.BatteryEnd#ADAPTER"
  )
  public final BatteryEnd battery_end;

  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.Gps#ADAPTER"
  )
  public final Gps gps;

  @WireField(
      tag = 12,
      adapter = "fr.v3d.model.proto.Activity#ADAPTER"
  )
  public final Activity activity;

  @WireField(
      tag = 13,
      adapter = "fr.v3d.model.proto.Mscore#ADAPTER"
  )
  public final Mscore mscore;

  @WireField(
      tag = 14,
      adapter = "fr.v3d.model.proto.Sim#ADAPTER"
  )
  public final Sim sim;

  /**
   * techno_begin and techno_end share the Techno type but use tags 15 and 16, as the radio and
   * wifi pairs do with 17/18 and 19/20. Swapping a pair's tags would exchange the two values in
   * records already encoded.
   */
  @WireField(
      tag = 15,
      adapter = "fr.v3d.model.proto.Techno#ADAPTER"
  )
  public final Techno techno_begin;

  @WireField(
      tag = 16,
      adapter = "fr.v3d.model.proto.Techno#ADAPTER"
  )
  public final Techno techno_end;

  @WireField(
      tag = 17,
      adapter = "fr.v3d.model.proto.Radio#ADAPTER"
  )
  public final Radio radio_begin;

  @WireField(
      tag = 18,
      adapter = "fr.v3d.model.proto.Radio#ADAPTER"
  )
  public final Radio radio_end;

  @WireField(
      tag = 19,
      adapter = "fr.v3d.model.proto.Wifi#ADAPTER"
  )
  public final Wifi wifi_begin;

  @WireField(
      tag = 20,
      adapter = "fr.v3d.model.proto.Wifi#ADAPTER"
  )
  public final Wifi wifi_end;

  @WireField(
      tag = 21,
      adapter = "fr.v3d.model.proto.Custom#ADAPTER"
  )
  public final Custom custom;

  @WireField(
      tag = 22,
      adapter = "fr.v3d.model.proto.DeviceInformation#ADAPTER"
  )
  public final DeviceInformation device_information;

  @WireField(
      tag = 23,
      adapter = "fr.v3d.model.proto.HomeGateway#ADAPTER"
  )
  public final HomeGateway home_gateway;

  @WireField(
      tag = 24,
      adapter = "fr.v3d.model.proto.FixedLine#ADAPTER"
  )
  public final FixedLine fixed_line;

  /**
   * Uses the same 64-bit wrapper as scenario_id, so a present 0 stays distinct from null.
   */
  @WireField(
      tag = 25,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value created_at_agent_ms;

  /**
   * Kpi only checks these string ids for null and leaves the layout of their body to
   * StringValue.ADAPTER.
   */
  @WireField(
      tag = 26,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue advertising_id;

  @WireField(
      tag = 27,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue v3d_id;

  @WireField(
      tag = 28,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue cluster_id;

  /**
   * Tag 29 is the highest known tag: decode's cases and encode's lines end here, and any larger
   * tag falls to the unknown-field branch.
   */
  @WireField(
      tag = 29,
      adapter = "fr.v3d.model.proto.Boot#ADAPTER"
  )
  public final Boot boot;

  /**
   * Builds a record with no preserved unknown fields. Arguments are positional, and the adjacent
   * Int32Value ids from event_id to group_id can be swapped without a compile error, so the
   * Builder is easier to get right.
   */
  public Kpi(String kpi_type, Int32Value mode_id, Int64Value scenario_id, Int32Value event_id, Int32Value connection_id, Int32Value iteration, Int32Value campaign_id, Int32Value group_id, BatteryBegin battery_begin, BatteryEnd battery_end, Gps gps, Activity activity, Mscore mscore, Sim sim, Techno techno_begin, Techno techno_end, Radio radio_begin, Radio radio_end, Wifi wifi_begin, Wifi wifi_end, Custom custom, DeviceInformation device_information, HomeGateway home_gateway, FixedLine fixed_line, Int64Value created_at_agent_ms, StringValue advertising_id, StringValue v3d_id, StringValue cluster_id, Boot boot) {
    this(kpi_type, mode_id, scenario_id, event_id, connection_id, iteration, campaign_id, group_id, battery_begin, battery_end, gps, activity, mscore, sim, techno_begin, techno_end, radio_begin, radio_end, wifi_begin, wifi_end, custom, device_information, home_gateway, fixed_line, created_at_agent_ms, advertising_id, v3d_id, cluster_id, boot, ByteString.EMPTY);
  }

  /**
   * Stores every argument by reference without checks; null is allowed for every field and means
   * absent.
   */
  public Kpi(String kpi_type, Int32Value mode_id, Int64Value scenario_id, Int32Value event_id, Int32Value connection_id, Int32Value iteration, Int32Value campaign_id, Int32Value group_id, BatteryBegin battery_begin, BatteryEnd battery_end, Gps gps, Activity activity, Mscore mscore, Sim sim, Techno techno_begin, Techno techno_end, Radio radio_begin, Radio radio_end, Wifi wifi_begin, Wifi wifi_end, Custom custom, DeviceInformation device_information, HomeGateway home_gateway, FixedLine fixed_line, Int64Value created_at_agent_ms, StringValue advertising_id, StringValue v3d_id, StringValue cluster_id, Boot boot, ByteString unknownFields) {
    // Message keeps the unknown bytes, which unknownFields() later returns to equals, hashCode,
    // encode and newBuilder.
    super(ADAPTER, unknownFields);
    this.kpi_type = kpi_type;
    this.mode_id = mode_id;
    this.scenario_id = scenario_id;
    this.event_id = event_id;
    this.connection_id = connection_id;
    this.iteration = iteration;
    this.campaign_id = campaign_id;
    this.group_id = group_id;
    this.battery_begin = battery_begin;
    this.battery_end = battery_end;
    this.gps = gps;
    this.activity = activity;
    this.mscore = mscore;
    this.sim = sim;
    this.techno_begin = techno_begin;
    this.techno_end = techno_end;
    this.radio_begin = radio_begin;
    this.radio_end = radio_end;
    this.wifi_begin = wifi_begin;
    this.wifi_end = wifi_end;
    this.custom = custom;
    this.device_information = device_information;
    this.home_gateway = home_gateway;
    this.fixed_line = fixed_line;
    this.created_at_agent_ms = created_at_agent_ms;
    this.advertising_id = advertising_id;
    this.v3d_id = v3d_id;
    this.cluster_id = cluster_id;
    this.boot = boot;
  }

  /**
   * Copies every field reference into a new Builder. Changing that Builder and calling build gives
   * a new Kpi and leaves this one unchanged, since its fields are final.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.kpi_type = kpi_type;
    builder.mode_id = mode_id;
    builder.scenario_id = scenario_id;
    builder.event_id = event_id;
    builder.connection_id = connection_id;
    builder.iteration = iteration;
    builder.campaign_id = campaign_id;
    builder.group_id = group_id;
    builder.battery_begin = battery_begin;
    builder.battery_end = battery_end;
    builder.gps = gps;
    builder.activity = activity;
    builder.mscore = mscore;
    builder.sim = sim;
    builder.techno_begin = techno_begin;
    builder.techno_end = techno_end;
    builder.radio_begin = radio_begin;
    builder.radio_end = radio_end;
    builder.wifi_begin = wifi_begin;
    builder.wifi_end = wifi_end;
    builder.custom = custom;
    builder.device_information = device_information;
    builder.home_gateway = home_gateway;
    builder.fixed_line = fixed_line;
    builder.created_at_agent_ms = created_at_agent_ms;
    builder.advertising_id = advertising_id;
    builder.v3d_id = v3d_id;
    builder.cluster_id = cluster_id;
    builder.boot = boot;
    // The unknown bytes go into the builder's buffer, so build hands them to the new Kpi and
    // encode replays them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Null-tolerant comparison of all 29 fields plus unknown bytes. Nested messages use their own
   * equals, so a record with mode_id set to Int32Value(0) differs from one whose mode_id is null.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Kpi)) return false;
    Kpi o = (Kpi) other;
    // The unknown bytes are compared first, then each field with Internal.equals, which treats two
    // nulls as equal and otherwise calls equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(kpi_type, o.kpi_type)
        && Internal.equals(mode_id, o.mode_id)
        && Internal.equals(scenario_id, o.scenario_id)
        && Internal.equals(event_id, o.event_id)
        && Internal.equals(connection_id, o.connection_id)
        && Internal.equals(iteration, o.iteration)
        && Internal.equals(campaign_id, o.campaign_id)
        && Internal.equals(group_id, o.group_id)
        && Internal.equals(battery_begin, o.battery_begin)
        && Internal.equals(battery_end, o.battery_end)
        && Internal.equals(gps, o.gps)
        && Internal.equals(activity, o.activity)
        && Internal.equals(mscore, o.mscore)
        && Internal.equals(sim, o.sim)
        && Internal.equals(techno_begin, o.techno_begin)
        && Internal.equals(techno_end, o.techno_end)
        && Internal.equals(radio_begin, o.radio_begin)
        && Internal.equals(radio_end, o.radio_end)
        && Internal.equals(wifi_begin, o.wifi_begin)
        && Internal.equals(wifi_end, o.wifi_end)
        && Internal.equals(custom, o.custom)
        && Internal.equals(device_information, o.device_information)
        && Internal.equals(home_gateway, o.home_gateway)
        && Internal.equals(fixed_line, o.fixed_line)
        && Internal.equals(created_at_agent_ms, o.created_at_agent_ms)
        && Internal.equals(advertising_id, o.advertising_id)
        && Internal.equals(v3d_id, o.v3d_id)
        && Internal.equals(cluster_id, o.cluster_id)
        && Internal.equals(boot, o.boot);
  }

  /**
   * Lazy cache in the inherited hashCode field, with 0 meaning not yet computed. Each field folds
   * in as result * 37 + fieldHash, with null counting as 0. The fold uses the same fields as
   * equals, so equal records hash alike, and int overflow simply wraps.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Worked trace: starting from the unknown-fields hash u, a record with only kpi_type set
      // gives u * 37 + kpi_type.hashCode() here, and that sum is then multiplied by 37 once for
      // each of the 28 following null fields.
      result = result * 37 + (kpi_type != null ? kpi_type.hashCode() : 0);
      result = result * 37 + (mode_id != null ? mode_id.hashCode() : 0);
      result = result * 37 + (scenario_id != null ? scenario_id.hashCode() : 0);
      result = result * 37 + (event_id != null ? event_id.hashCode() : 0);
      result = result * 37 + (connection_id != null ? connection_id.hashCode() : 0);
      result = result * 37 + (iteration != null ? iteration.hashCode() : 0);
      result = result * 37 + (campaign_id != null ? campaign_id.hashCode() : 0);
      result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
      result = result * 37 + (battery_begin != null ? battery_begin.hashCode() : 0);
      result = result * 37 + (battery_end != null ? battery_end.hashCode() : 0);
      result = result * 37 + (gps != null ? gps.hashCode() : 0);
      result = result * 37 + (activity != null ? activity.hashCode() : 0);
      result = result * 37 + (mscore != null ? mscore.hashCode() : 0);
      result = result * 37 + (sim != null ? sim.hashCode() : 0);
      result = result * 37 + (techno_begin != null ? techno_begin.hashCode() : 0);
      result = result * 37 + (techno_end != null ? techno_end.hashCode() : 0);
      result = result * 37 + (radio_begin != null ? radio_begin.hashCode() : 0);
      result = result * 37 + (radio_end != null ? radio_end.hashCode() : 0);
      result = result * 37 + (wifi_begin != null ? wifi_begin.hashCode() : 0);
      result = result * 37 + (wifi_end != null ? wifi_end.hashCode() : 0);
      result = result * 37 + (custom != null ? custom.hashCode() : 0);
      result = result * 37 + (device_information != null ? device_information.hashCode() : 0);
      result = result * 37 + (home_gateway != null ? home_gateway.hashCode() : 0);
      result = result * 37 + (fixed_line != null ? fixed_line.hashCode() : 0);
      result = result * 37 + (created_at_agent_ms != null ? created_at_agent_ms.hashCode() : 0);
      result = result * 37 + (advertising_id != null ? advertising_id.hashCode() : 0);
      result = result * 37 + (v3d_id != null ? v3d_id.hashCode() : 0);
      result = result * 37 + (cluster_id != null ? cluster_id.hashCode() : 0);
      result = result * 37 + (boot != null ? boot.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Lists only non-null fields, each with a ", " prefix; nested values use their own toString. For
   * example, kpi_type "x" plus iteration Int32Value(3) prints "Kpi{kpi_type=x,
   * iteration=Int32Value{value=3}}".
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (kpi_type != null) builder.append(", kpi_type=").append(kpi_type);
    if (mode_id != null) builder.append(", mode_id=").append(mode_id);
    if (scenario_id != null) builder.append(", scenario_id=").append(scenario_id);
    if (event_id != null) builder.append(", event_id=").append(event_id);
    if (connection_id != null) builder.append(", connection_id=").append(connection_id);
    if (iteration != null) builder.append(", iteration=").append(iteration);
    if (campaign_id != null) builder.append(", campaign_id=").append(campaign_id);
    if (group_id != null) builder.append(", group_id=").append(group_id);
    if (battery_begin != null) builder.append(", battery_begin=").append(battery_begin);
    if (battery_end != null) builder.append(", battery_end=").append(battery_end);
    if (gps != null) builder.append(", gps=").append(gps);
    if (activity != null) builder.append(", activity=").append(activity);
    if (mscore != null) builder.append(", mscore=").append(mscore);
    if (sim != null) builder.append(", sim=").append(sim);
    if (techno_begin != null) builder.append(", techno_begin=").append(techno_begin);
    if (techno_end != null) builder.append(", techno_end=").append(techno_end);
    if (radio_begin != null) builder.append(", radio_begin=").append(radio_begin);
    if (radio_end != null) builder.append(", radio_end=").append(radio_end);
    if (wifi_begin != null) builder.append(", wifi_begin=").append(wifi_begin);
    if (wifi_end != null) builder.append(", wifi_end=").append(wifi_end);
    if (custom != null) builder.append(", custom=").append(custom);
    if (device_information != null) builder.append(", device_information=").append(device_information);
    if (home_gateway != null) builder.append(", home_gateway=").append(home_gateway);
    if (fixed_line != null) builder.append(", fixed_line=").append(fixed_line);
    if (created_at_agent_ms != null) builder.append(", created_at_agent_ms=").append(created_at_agent_ms);
    if (advertising_id != null) builder.append(", advertising_id=").append(advertising_id);
    if (v3d_id != null) builder.append(", v3d_id=").append(v3d_id);
    if (cluster_id != null) builder.append(", cluster_id=").append(cluster_id);
    if (boot != null) builder.append(", boot=").append(boot);
    // Replacing the first two characters swaps the leading ", " for the header; with every field
    // null the buffer is empty and the result is "Kpi{}".
    return builder.replace(0, 2, "Kpi{").append('}').toString();
  }

  /**
   * Mutable counterpart with public fields and chained setters. Nothing is validated and no field
   * is required, so build succeeds with all fields null.
   */
  public static final class Builder extends Message.Builder<Kpi, Builder> {
    /**
     * Builder fields are public so the adapter's redact can read and replace nested values
     * directly.
     */
    public String kpi_type;

    public Int32Value mode_id;

    public Int64Value scenario_id;

    public Int32Value event_id;

    public Int32Value connection_id;

    public Int32Value iteration;

    public Int32Value campaign_id;

    public Int32Value group_id;

    public BatteryBegin battery_begin;

    public BatteryEnd battery_end;

    public Gps gps;

    public Activity activity;

    public Mscore mscore;

    public Sim sim;

    public Techno techno_begin;

    public Techno techno_end;

    public Radio radio_begin;

    public Radio radio_end;

    public Wifi wifi_begin;

    public Wifi wifi_end;

    public Custom custom;

    public DeviceInformation device_information;

    public HomeGateway home_gateway;

    public FixedLine fixed_line;

    public Int64Value created_at_agent_ms;

    public StringValue advertising_id;

    public StringValue v3d_id;

    public StringValue cluster_id;

    public Boot boot;

    public Builder() {
    }

    /**
     * Each setter stores the reference as given, including null, and returns this for chaining.
     * decode calls these setters, so a value read later for the same tag replaces an earlier one.
     */
    public Builder kpi_type(String kpi_type) {
      this.kpi_type = kpi_type;
      return this;
    }

    /**
     * Takes the wrapper, not an int: pass new Int32Value(n) for a value, or null to leave the
     * field out.
     */
    public Builder mode_id(Int32Value mode_id) {
      this.mode_id = mode_id;
      return this;
    }

    /**
     * Takes an Int64Value even though the other ids take Int32Value, so a Long must be wrapped
     * first, as in new Int64Value(12L).
     */
    public Builder scenario_id(Int64Value scenario_id) {
      this.scenario_id = scenario_id;
      return this;
    }

    public Builder event_id(Int32Value event_id) {
      this.event_id = event_id;
      return this;
    }

    public Builder connection_id(Int32Value connection_id) {
      this.connection_id = connection_id;
      return this;
    }

    public Builder iteration(Int32Value iteration) {
      this.iteration = iteration;
      return this;
    }

    public Builder campaign_id(Int32Value campaign_id) {
      this.campaign_id = campaign_id;
      return this;
    }

    public Builder group_id(Int32Value group_id) {
      this.group_id = group_id;
      return this;
    }

    public Builder battery_begin(BatteryBegin battery_begin) {
      this.battery_begin = battery_begin;
      return this;
    }

    public Builder battery_end(BatteryEnd battery_end) {
      this.battery_end = battery_end;
      return this;
    }

    public Builder gps(Gps gps) {
      this.gps = gps;
      return this;
    }

    public Builder activity(Activity activity) {
      this.activity = activity;
      return this;
    }

    public Builder mscore(Mscore mscore) {
      this.mscore = mscore;
      return this;
    }

    public Builder sim(Sim sim) {
      this.sim = sim;
      return this;
    }

    public Builder techno_begin(Techno techno_begin) {
      this.techno_begin = techno_begin;
      return this;
    }

    public Builder techno_end(Techno techno_end) {
      this.techno_end = techno_end;
      return this;
    }

    public Builder radio_begin(Radio radio_begin) {
      this.radio_begin = radio_begin;
      return this;
    }

    public Builder radio_end(Radio radio_end) {
      this.radio_end = radio_end;
      return this;
    }

    public Builder wifi_begin(Wifi wifi_begin) {
      this.wifi_begin = wifi_begin;
      return this;
    }

    public Builder wifi_end(Wifi wifi_end) {
      this.wifi_end = wifi_end;
      return this;
    }

    public Builder custom(Custom custom) {
      this.custom = custom;
      return this;
    }

    public Builder device_information(DeviceInformation device_information) {
      this.device_information = device_information;
      return this;
    }

    public Builder home_gateway(HomeGateway home_gateway) {
      this.home_gateway = home_gateway;
      return this;
    }

    public Builder fixed_line(FixedLine fixed_line) {
      this.fixed_line = fixed_line;
      return this;
    }

    public Builder created_at_agent_ms(Int64Value created_at_agent_ms) {
      this.created_at_agent_ms = created_at_agent_ms;
      return this;
    }

    public Builder advertising_id(StringValue advertising_id) {
      this.advertising_id = advertising_id;
      return this;
    }

    public Builder v3d_id(StringValue v3d_id) {
      this.v3d_id = v3d_id;
      return this;
    }

    public Builder cluster_id(StringValue cluster_id) {
      this.cluster_id = cluster_id;
      return this;
    }

    public Builder boot(Boot boot) {
      this.boot = boot;
      return this;
    }

    /**
     * Passes the fields in the constructor's positional order, together with the unknown fields
     * collected by addUnknownField during decode or copied in by newBuilder.
     */
    @Override
    public Kpi build() {
      return new Kpi(kpi_type, mode_id, scenario_id, event_id, connection_id, iteration, campaign_id, group_id, battery_begin, battery_end, gps, activity, mscore, sim, techno_begin, techno_end, radio_begin, radio_end, wifi_begin, wifi_end, custom, device_information, home_gateway, fixed_line, created_at_agent_ms, advertising_id, v3d_id, cluster_id, boot, super.buildUnknownFields());
    }
  }

  /**
   * Reads and writes Kpi in protobuf binary form. LENGTH_DELIMITED means an embedded Kpi is framed
   * as tag, byte length, then the body this adapter produces.
   */
  private static final class ProtoAdapter_Kpi extends ProtoAdapter<Kpi> {
    ProtoAdapter_Kpi() {
      super(FieldEncoding.LENGTH_DELIMITED, Kpi.class);
    }

    @Override
    public int encodedSize(Kpi value) {
      // Must add up exactly what encode writes, because the length prefix written before a
      // length-delimited message is taken from it. Worked case: kpi_type "abc" costs 1 tag + 1
      // length + 3 bytes = 5, and mode_id = Int32Value(5) costs 1 tag + 1 length + 2 body bytes =
      // 4, so 9 in all with no unknown fields.
      return (value.kpi_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.kpi_type) : 0)
          + (value.mode_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.mode_id) : 0)
          + (value.scenario_id != null ? Int64Value.ADAPTER.encodedSizeWithTag(3, value.scenario_id) : 0)
          + (value.event_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.event_id) : 0)
          + (value.connection_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.connection_id) : 0)
          + (value.iteration != null ? Int32Value.ADAPTER.encodedSizeWithTag(6, value.iteration) : 0)
          + (value.campaign_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(7, value.campaign_id) : 0)
          + (value.group_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(8, value.group_id) : 0)
          + (value.battery_begin != null ? BatteryBegin.ADAPTER.encodedSizeWithTag(9, value.battery_begin) : 0)
          + (value.battery_end != null ? BatteryEnd.ADAPTER.encodedSizeWithTag(10, value.battery_end) : 0)
          + (value.gps != null ? Gps.ADAPTER.encodedSizeWithTag(11, value.gps) : 0)
          + (value.activity != null ? Activity.ADAPTER.encodedSizeWithTag(12, value.activity) : 0)
          + (value.mscore != null ? Mscore.ADAPTER.encodedSizeWithTag(13, value.mscore) : 0)
          + (value.sim != null ? Sim.ADAPTER.encodedSizeWithTag(14, value.sim) : 0)
          + (value.techno_begin != null ? Techno.ADAPTER.encodedSizeWithTag(15, value.techno_begin) : 0)
          + (value.techno_end != null ? Techno.ADAPTER.encodedSizeWithTag(16, value.techno_end) : 0)
          + (value.radio_begin != null ? Radio.ADAPTER.encodedSizeWithTag(17, value.radio_begin) : 0)
          + (value.radio_end != null ? Radio.ADAPTER.encodedSizeWithTag(18, value.radio_end) : 0)
          + (value.wifi_begin != null ? Wifi.ADAPTER.encodedSizeWithTag(19, value.wifi_begin) : 0)
          + (value.wifi_end != null ? Wifi.ADAPTER.encodedSizeWithTag(20, value.wifi_end) : 0)
          + (value.custom != null ? Custom.ADAPTER.encodedSizeWithTag(21, value.custom) : 0)
          + (value.device_information != null ? DeviceInformation.ADAPTER.encodedSizeWithTag(22, value.device_information) : 0)
          + (value.home_gateway != null ? HomeGateway.ADAPTER.encodedSizeWithTag(23, value.home_gateway) : 0)
          + (value.fixed_line != null ? FixedLine.ADAPTER.encodedSizeWithTag(24, value.fixed_line) : 0)
          + (value.created_at_agent_ms != null ? Int64Value.ADAPTER.encodedSizeWithTag(25, value.created_at_agent_ms) : 0)
          + (value.advertising_id != null ? StringValue.ADAPTER.encodedSizeWithTag(26, value.advertising_id) : 0)
          + (value.v3d_id != null ? StringValue.ADAPTER.encodedSizeWithTag(27, value.v3d_id) : 0)
          + (value.cluster_id != null ? StringValue.ADAPTER.encodedSizeWithTag(28, value.cluster_id) : 0)
          + (value.boot != null ? Boot.ADAPTER.encodedSizeWithTag(29, value.boot) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Kpi value) throws IOException {
      // Writes present fields in ascending tag order. A null field writes nothing at all, so a
      // decoder leaves it null.
      if (value.kpi_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.kpi_type);
      if (value.mode_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.mode_id);
      if (value.scenario_id != null) Int64Value.ADAPTER.encodeWithTag(writer, 3, value.scenario_id);
      if (value.event_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.event_id);
      if (value.connection_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.connection_id);
      if (value.iteration != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.iteration);
      if (value.campaign_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 7, value.campaign_id);
      if (value.group_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.group_id);
      // Nested messages are written as tag, length from their adapter's encodedSize, and body, so
      // each nested adapter's encodedSize has to match what its encode writes.
      if (value.battery_begin != null) BatteryBegin.ADAPTER.encodeWithTag(writer, 9, value.battery_begin);
      if (value.battery_end != null) BatteryEnd.ADAPTER.encodeWithTag(writer, 10, value.battery_end);
      if (value.gps != null) Gps.ADAPTER.encodeWithTag(writer, 11, value.gps);
      if (value.activity != null) Activity.ADAPTER.encodeWithTag(writer, 12, value.activity);
      if (value.mscore != null) Mscore.ADAPTER.encodeWithTag(writer, 13, value.mscore);
      if (value.sim != null) Sim.ADAPTER.encodeWithTag(writer, 14, value.sim);
      if (value.techno_begin != null) Techno.ADAPTER.encodeWithTag(writer, 15, value.techno_begin);
      if (value.techno_end != null) Techno.ADAPTER.encodeWithTag(writer, 16, value.techno_end);
      if (value.radio_begin != null) Radio.ADAPTER.encodeWithTag(writer, 17, value.radio_begin);
      if (value.radio_end != null) Radio.ADAPTER.encodeWithTag(writer, 18, value.radio_end);
      if (value.wifi_begin != null) Wifi.ADAPTER.encodeWithTag(writer, 19, value.wifi_begin);
      if (value.wifi_end != null) Wifi.ADAPTER.encodeWithTag(writer, 20, value.wifi_end);
      if (value.custom != null) Custom.ADAPTER.encodeWithTag(writer, 21, value.custom);
      if (value.device_information != null) DeviceInformation.ADAPTER.encodeWithTag(writer, 22, value.device_information);
      if (value.home_gateway != null) HomeGateway.ADAPTER.encodeWithTag(writer, 23, value.home_gateway);
      if (value.fixed_line != null) FixedLine.ADAPTER.encodeWithTag(writer, 24, value.fixed_line);
      if (value.created_at_agent_ms != null) Int64Value.ADAPTER.encodeWithTag(writer, 25, value.created_at_agent_ms);
      // StringValue fields are written as length-delimited nested messages, not as bare strings;
      // only kpi_type at tag 1 is a bare string.
      if (value.advertising_id != null) StringValue.ADAPTER.encodeWithTag(writer, 26, value.advertising_id);
      if (value.v3d_id != null) StringValue.ADAPTER.encodeWithTag(writer, 27, value.v3d_id);
      if (value.cluster_id != null) StringValue.ADAPTER.encodeWithTag(writer, 28, value.cluster_id);
      if (value.boot != null) Boot.ADAPTER.encodeWithTag(writer, 29, value.boot);
      // Unknown fields are appended after all known ones, so a decoded and re-encoded record keeps
      // them, though after the known fields rather than where they were read.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Kpi decode(ProtoReader reader) throws IOException {
      // A fresh Builder starts with every field null, so tags missing from the input stay null in
      // the result.
      Builder builder = new Builder();
      // beginMessage returns a token that must be handed back to endMessage once nextTag reports
      // -1, which marks the end of this message's bytes.
      long token = reader.beginMessage();
      // Each iteration must consume the whole value for the tag it got, through a field adapter or
      // the default branch, before nextTag is called again.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Fields may arrive in any order; each case decodes one value with the matching adapter
          // and stores it. A repeated tag replaces the earlier value, and nested messages are not
          // merged.
          case 1: builder.kpi_type(ProtoAdapter.STRING.decode(reader)); break;
          // Int32Value.ADAPTER.decode reads the embedded bytes as their own message, so an empty
          // embedded body gives an Int32Value with a null value rather than a null mode_id.
          case 2: builder.mode_id(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.scenario_id(Int64Value.ADAPTER.decode(reader)); break;
          case 4: builder.event_id(Int32Value.ADAPTER.decode(reader)); break;
          case 5: builder.connection_id(Int32Value.ADAPTER.decode(reader)); break;
          case 6: builder.iteration(Int32Value.ADAPTER.decode(reader)); break;
          case 7: builder.campaign_id(Int32Value.ADAPTER.decode(reader)); break;
          case 8: builder.group_id(Int32Value.ADAPTER.decode(reader)); break;
          case 9: builder.battery_begin(BatteryBegin.ADAPTER.decode(reader)); break;
          case 10: builder.battery_end(BatteryEnd.ADAPTER.decode(reader)); break;
          case 11: builder.gps(Gps.ADAPTER.decode(reader)); break;
          case 12: builder.activity(Activity.ADAPTER.decode(reader)); break;
          case 13: builder.mscore(Mscore.ADAPTER.decode(reader)); break;
          case 14: builder.sim(Sim.ADAPTER.decode(reader)); break;
          case 15: builder.techno_begin(Techno.ADAPTER.decode(reader)); break;
          case 16: builder.techno_end(Techno.ADAPTER.decode(reader)); break;
          case 17: builder.radio_begin(Radio.ADAPTER.decode(reader)); break;
          case 18: builder.radio_end(Radio.ADAPTER.decode(reader)); break;
          case 19: builder.wifi_begin(Wifi.ADAPTER.decode(reader)); break;
          case 20: builder.wifi_end(Wifi.ADAPTER.decode(reader)); break;
          case 21: builder.custom(Custom.ADAPTER.decode(reader)); break;
          case 22: builder.device_information(DeviceInformation.ADAPTER.decode(reader)); break;
          case 23: builder.home_gateway(HomeGateway.ADAPTER.decode(reader)); break;
          case 24: builder.fixed_line(FixedLine.ADAPTER.decode(reader)); break;
          case 25: builder.created_at_agent_ms(Int64Value.ADAPTER.decode(reader)); break;
          case 26: builder.advertising_id(StringValue.ADAPTER.decode(reader)); break;
          case 27: builder.v3d_id(StringValue.ADAPTER.decode(reader)); break;
          case 28: builder.cluster_id(StringValue.ADAPTER.decode(reader)); break;
          case 29: builder.boot(Boot.ADAPTER.decode(reader)); break;
          // Any tag outside 1 to 29 is read according to its wire type and kept raw in the
          // builder, so fields this class has no case for survive a decode and re-encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the message scope before building; the built Kpi then carries the collected unknown
      // fields.
      reader.endMessage(token);
      return builder.build();
    }

    /**
     * Builds a copy in which every nested message goes through its own adapter's redact and
     * unknown fields are removed; kpi_type is a plain String and is copied unchanged. For the
     * Int32Value and Int64Value wrappers, redaction keeps the number and only clears unknown
     * fields, so Int32Value(5) stays 5.
     */
    @Override
    public Kpi redact(Kpi value) {
      Builder builder = value.newBuilder();
      // Each null check keeps absent fields absent and avoids passing null to the nested adapters.
      if (builder.mode_id != null) builder.mode_id = Int32Value.ADAPTER.redact(builder.mode_id);
      if (builder.scenario_id != null) builder.scenario_id = Int64Value.ADAPTER.redact(builder.scenario_id);
      if (builder.event_id != null) builder.event_id = Int32Value.ADAPTER.redact(builder.event_id);
      if (builder.connection_id != null) builder.connection_id = Int32Value.ADAPTER.redact(builder.connection_id);
      if (builder.iteration != null) builder.iteration = Int32Value.ADAPTER.redact(builder.iteration);
      if (builder.campaign_id != null) builder.campaign_id = Int32Value.ADAPTER.redact(builder.campaign_id);
      if (builder.group_id != null) builder.group_id = Int32Value.ADAPTER.redact(builder.group_id);
      if (builder.battery_begin != null) builder.battery_begin = BatteryBegin.ADAPTER.redact(builder.battery_begin);
      if (builder.battery_end != null) builder.battery_end = BatteryEnd.ADAPTER.redact(builder.battery_end);
      if (builder.gps != null) builder.gps = Gps.ADAPTER.redact(builder.gps);
      if (builder.activity != null) builder.activity = Activity.ADAPTER.redact(builder.activity);
      if (builder.mscore != null) builder.mscore = Mscore.ADAPTER.redact(builder.mscore);
      if (builder.sim != null) builder.sim = Sim.ADAPTER.redact(builder.sim);
      if (builder.techno_begin != null) builder.techno_begin = Techno.ADAPTER.redact(builder.techno_begin);
      if (builder.techno_end != null) builder.techno_end = Techno.ADAPTER.redact(builder.techno_end);
      if (builder.radio_begin != null) builder.radio_begin = Radio.ADAPTER.redact(builder.radio_begin);
      if (builder.radio_end != null) builder.radio_end = Radio.ADAPTER.redact(builder.radio_end);
      if (builder.wifi_begin != null) builder.wifi_begin = Wifi.ADAPTER.redact(builder.wifi_begin);
      if (builder.wifi_end != null) builder.wifi_end = Wifi.ADAPTER.redact(builder.wifi_end);
      if (builder.custom != null) builder.custom = Custom.ADAPTER.redact(builder.custom);
      if (builder.device_information != null) builder.device_information = DeviceInformation.ADAPTER.redact(builder.device_information);
      if (builder.home_gateway != null) builder.home_gateway = HomeGateway.ADAPTER.redact(builder.home_gateway);
      if (builder.fixed_line != null) builder.fixed_line = FixedLine.ADAPTER.redact(builder.fixed_line);
      if (builder.created_at_agent_ms != null) builder.created_at_agent_ms = Int64Value.ADAPTER.redact(builder.created_at_agent_ms);
      if (builder.advertising_id != null) builder.advertising_id = StringValue.ADAPTER.redact(builder.advertising_id);
      if (builder.v3d_id != null) builder.v3d_id = StringValue.ADAPTER.redact(builder.v3d_id);
      if (builder.cluster_id != null) builder.cluster_id = StringValue.ADAPTER.redact(builder.cluster_id);
      if (builder.boot != null) builder.boot = Boot.ADAPTER.redact(builder.boot);
      // Cleared last, after newBuilder copied them in, so the redacted copy carries no unknown
      // bytes.
      builder.clearUnknownFields();
      // The result equals the input only when the input had no unknown fields and every nested
      // redact returned an equal value.
      return builder.build();
    }
  }
}
