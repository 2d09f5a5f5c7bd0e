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
  public static final ProtoAdapter<Kpi> ADAPTER = new ProtoAdapter_Kpi();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_KPI_TYPE = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String kpi_type;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mode_id;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value scenario_id;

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

  public Kpi(String kpi_type, Int32Value mode_id, Int64Value scenario_id, Int32Value event_id, Int32Value connection_id, Int32Value iteration, Int32Value campaign_id, Int32Value group_id, BatteryBegin battery_begin, BatteryEnd battery_end, Gps gps, Activity activity, Mscore mscore) {
    this(kpi_type, mode_id, scenario_id, event_id, connection_id, iteration, campaign_id, group_id, battery_begin, battery_end, gps, activity, mscore, ByteString.EMPTY);
  }

  public Kpi(String kpi_type, Int32Value mode_id, Int64Value scenario_id, Int32Value event_id, Int32Value connection_id, Int32Value iteration, Int32Value campaign_id, Int32Value group_id, BatteryBegin battery_begin, BatteryEnd battery_end, Gps gps, Activity activity, Mscore mscore, ByteString unknownFields) {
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
  }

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
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Kpi)) return false;
    Kpi o = (Kpi) other;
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
        && Internal.equals(mscore, o.mscore);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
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
      hashCode = result;
    }
    return result;
  }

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
    return builder.replace(0, 2, "Kpi{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Kpi, Builder> {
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

    public Builder() {
    }

    public Builder kpi_type(String kpi_type) {
      this.kpi_type = kpi_type;
      return this;
    }

    public Builder mode_id(Int32Value mode_id) {
      this.mode_id = mode_id;
      return this;
    }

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

    @Override
    public Kpi build() {
      return new Kpi(kpi_type, mode_id, scenario_id, event_id, connection_id, iteration, campaign_id, group_id, battery_begin, battery_end, gps, activity, mscore, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Kpi extends ProtoAdapter<Kpi> {
    ProtoAdapter_Kpi() {
      super(FieldEncoding.LENGTH_DELIMITED, Kpi.class);
    }

    @Override
    public int encodedSize(Kpi value) {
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
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Kpi value) throws IOException {
      if (value.kpi_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.kpi_type);
      if (value.mode_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.mode_id);
      if (value.scenario_id != null) Int64Value.ADAPTER.encodeWithTag(writer, 3, value.scenario_id);
      if (value.event_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.event_id);
      if (value.connection_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.connection_id);
      if (value.iteration != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.iteration);
      if (value.campaign_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 7, value.campaign_id);
      if (value.group_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.group_id);
      if (value.battery_begin != null) BatteryBegin.ADAPTER.encodeWithTag(writer, 9, value.battery_begin);
      if (value.battery_end != null) BatteryEnd.ADAPTER.encodeWithTag(writer, 10, value.battery_end);
      if (value.gps != null) Gps.ADAPTER.encodeWithTag(writer, 11, value.gps);
      if (value.activity != null) Activity.ADAPTER.encodeWithTag(writer, 12, value.activity);
      if (value.mscore != null) Mscore.ADAPTER.encodeWithTag(writer, 13, value.mscore);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Kpi decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.kpi_type(ProtoAdapter.STRING.decode(reader)); break;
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
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Kpi redact(Kpi value) {
      Builder builder = value.newBuilder();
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
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
