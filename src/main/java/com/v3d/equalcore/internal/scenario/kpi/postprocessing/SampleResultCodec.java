/*
 * Converts KpiSnapshot lists to and from a semicolon-separated text with one line per snapshot.
 * serialize writes an IFS marker, the snapshot's fields in a fixed order with null as an empty
 * field, and a trailing empty field; deserialize splits lines and fields and reads each value back
 * by its position. The timestamp and score at positions 1 and 2 are required, while every other
 * field is optional and becomes null, or a default, when missing or unparsable. One bad line makes
 * deserialize return a failed DeserializeResult that holds no samples.
 */
package com.v3d.equalcore.internal.scenario.kpi.postprocessing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.util.ArrayList;
import java.util.List;

public final class SampleResultCodec {

    /**
     * Each entry yields one line shaped IFS;<sample>;; followed by a newline, so non-empty output
     * ends with a newline and an empty list yields an empty string.
     */
    @NonNull
    public String serialize(List<KpiSnapshot> resultEntries) {
        StringBuilder buffer = new StringBuilder();

        for (KpiSnapshot resultEntry : resultEntries) {
            buffer.append("IFS").append(";");
            buffer.append(serializeSample(resultEntry)).append(";");
            // The empty value leaves a last, empty field after the sample; String.split drops such
            // trailing empty fields when the text is read back.
            buffer.append("");
            buffer.append(";");
            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * deserialize reads values by fixed position, counting the leading IFS marker as index 0, so
     * the timestamp lands at 1, the bandwidth value at 2 and latitude at 3. Inserting, removing or
     * reordering a field here shifts every later position it reads. The bare empty strings hold
     * places, for example position 16 between RSSI at 15 and CQI at 17.
     */
    @NonNull
    private String serializeSample(KpiSnapshot resultEntry) {
        // The line type value is written as the integer code from EnumConverter.lineTypeToCode,
        // the form deserialize turns back with lineTypeFromCode.
        return "" + resultEntry.getTimestampValue() + ";" + resultEntry.getBandwidthValue() + ";" +  // minimum fields
                toText(resultEntry.getLatitude()) + ";" + toText(resultEntry.getLongitude()) + ";" + toText(resultEntry.getAccuracy()) + ";" + toText(resultEntry.getCellName()) + ";" + toText(resultEntry.getNetworkStatusCode()) + ";" + toText(resultEntry.getDataStatusCode()) + ";" + toText(resultEntry.getMcc()) + ";" + toText(resultEntry.getMnc()) + ";" + toText(resultEntry.getCid()) + ";" + toText(resultEntry.getLac()) + ";" + toText(resultEntry.getTechnologyKey()) + ";" + toText(resultEntry.getPscOrPci()) + ";" + toText(resultEntry.getRssiDbm()) + ";" + "" + ";" + toText(resultEntry.getCqi()) + ";" + toText(resultEntry.getServedSignal()) + ";" + "" + ";" + toText(resultEntry.getSpeed()) + ";" + "" + ";" + toText(resultEntry.getAltitude()) + ";" + "" + ";" + toText(resultEntry.getTechnologyLabel()) + ";" + toText(resultEntry.getDeviceLabel()) + ";" + toText(resultEntry.getWifiStatus()) + ";" + toText(resultEntry.getSsid()) + ";" + toText(resultEntry.getBssid()) + ";" + toText(resultEntry.getFrequency()) + ";" + toText(resultEntry.getWifiSpeed()) + ";" + toText(resultEntry.getWifiRssi()) + ";" + toText(resultEntry.getNetworkLabel()) + ";" + toText(resultEntry.getLatitudeExtended()) + ";" + toText(resultEntry.getLongitudeExtended()) + ";" + toText(resultEntry.getAccuracyExtended()) + ";" + toText(resultEntry.getTimestamp()) + ";" + toText(resultEntry.getLineType()) + ";" + toText(resultEntry.getRnc()) + ";" + toText(resultEntry.getTimingAdvance()) + ";" + toText(resultEntry.getBand()) + ";" + toText(resultEntry.getLteBandwidth()) + ";" + toText(resultEntry.getEarfcn()) + ";" + toText(resultEntry.getDistanceFromCell()) + ";" + toText(resultEntry.getSource()) + ";" + toText(resultEntry.isWifiFlag()) + ";" + toText(resultEntry.getBandwidth()) + ";" + toText(resultEntry.getChannel()) + ";" + toText(resultEntry.isMobileFlag()) + ";" + toText(resultEntry.getDistance()) + ";" + toText(resultEntry.getConcurrentAccessPoints()) + ";" + toText(resultEntry.getWifi5GHzBestChannel()) + ";" + toText(resultEntry.getBestConcurrentApSignalLevel()) + ";" + toText(resultEntry.getFree5GChannels()) + ";" + toText(resultEntry.getWifi5GHzBestChannelMargin()) + ";" + toText(resultEntry.getGpsEnabled()) + ";" + toText(resultEntry.getWorstInterfererMargin()) + ";" + toText(resultEntry.getAps24GHz()) + ";" + toText(resultEntry.getAps5GHz()) + ";" + toText(resultEntry.getSinrInterferingAps()) + ";" + toText(resultEntry.getRssiInterferingAps()) + ";" + toText(resultEntry.getRepeaters()) + ";" + toText(resultEntry.getRepeaters24GHz()) + ";" + toText(resultEntry.getRepeaters5GHz()) + ";" + toText(resultEntry.getBestRepeaterMargin()) + ";" + toText(resultEntry.getSerialNumber()) + ";" + toText(resultEntry.getCpeModel()) + ";" + toText(resultEntry.getCpeFirmwareVersion()) + ";" + toText(EnumConverter.lineTypeToCode(resultEntry.getLineTypeValue())) + ";" + toText(resultEntry.getRxBandwidth()) + ";" + toText(resultEntry.getTxBandwidth()) + ";" + toText(resultEntry.getRxLoadPercent()) + ";" + toText(resultEntry.getTxLoadPercent()) + ";" + toText(resultEntry.getRxLineSpeed()) + ";" + toText(resultEntry.getTxLineSpeed()) + ";" + toText(resultEntry.getRxPacketsErrors()) + ";" + toText(resultEntry.getTxPacketsErrors()) + ";" + toText(resultEntry.getRxPacketsDiscards()) + ";" + toText(resultEntry.getTxPacketsDiscards()) + ";" + toText(resultEntry.getPrimaryDns()) + ";" + toText(resultEntry.getSecondaryDns()) + ";" + toText(resultEntry.getMemoryLoad()) + ";" + toText(resultEntry.getAgentUptime()) + ";" + toText(resultEntry.getRebootNumber()) + ";" + toText(resultEntry.getAgentRssi()) + ";" + toText(resultEntry.getAgentRate()) + ";" + toText(resultEntry.getAgentMcs()) + ";" + toText(resultEntry.getAgentBand()) + ";" + toText(resultEntry.getIpAddress()) + ";" + toText(resultEntry.getCpuLoad()) + ";" + toText(resultEntry.getLocalCrc()) + ";" + toText(resultEntry.getRemoteCrc()) + ";" + toText(resultEntry.getLocalHec()) + ";" + toText(resultEntry.getRemoteHec()) + ";" + toText(resultEntry.getActiveDevices()) + ";" + toText(resultEntry.getWifiDevices()) + ";" + toText(resultEntry.getDevices5GHz()) + ";" + toText(resultEntry.getWifiStatusCode()) + ";" + toText(resultEntry.getPlcDevices()) + ";" + toText(resultEntry.getDevices24GHzBelowRssi()) + ";" + toText(resultEntry.getDevices24GHzAboveRssiLowPhyRate()) + ";" + toText(resultEntry.getDevices5GHzBelowRssi()) + ";" + toText(resultEntry.getDevices5GHzAboveRssiLowPhyRate());
    }

    /**
     * Writes null as an empty field and anything else through String.valueOf, so a Boolean becomes
     * true or false, the text parseBoolean reads back.
     */
    @NonNull
    private String toText(@Nullable Object value) {
        if (value == null) return "";
        return String.valueOf(value);
    }

    /**
     * A null or empty input gives a successful result with no samples. Lines are processed in
     * order and the first one that throws stops parsing; samples already parsed are dropped and
     * the exception is returned instead.
     */
    @NonNull
    public DeserializeResult deserialize(@Nullable String csv) {
        ArrayList<KpiSnapshot> parsedCsvResults = new ArrayList<>();

        if (!TextUtils.isEmpty(csv)) {
            // A trailing newline yields no extra line, since split drops trailing empty strings,
            // but a blank line in the middle becomes a line with a single empty field and fails
            // the required timestamp read.
            String[] split = csv.split("\n");

            for (String line : split) {
                // split also drops trailing empty fields, so a line whose last values were null is
                // shorter than a full one, and the optional parsers check the length for this.
                // Example: IFS;5;1.5;; splits into three values, and parseDouble(values, 3)
                // returns null.
                String[] values = line.split(";");

                try {
                    // minimum required values
                    Integer observationTimestamp = parseTrimmedInteger(values, 1);
                    // A missing or non-numeric score throws here, as does a missing, non-numeric
                    // or outside-int-range timestamp above, and either one fails the whole call.
                    Double score = parseTrimmedDouble(values, 2);

                    // The third constructor argument is the current clock time.
                    KpiSnapshot.Builder sampleResultBuilder = new KpiSnapshot.Builder(observationTimestamp, score, System.currentTimeMillis());
                    sampleResultBuilder.setActiveDevices(parseInteger(values, 94));
                    sampleResultBuilder.setLatitude(parseDouble(values, 3));
                    sampleResultBuilder.setLongitude(parseDouble(values, 4));
                    sampleResultBuilder.setAccuracy(parseDouble(values, 5));
                    sampleResultBuilder.setOperatorLabel(parseString(values, 6));
                    sampleResultBuilder.setNetworkStatusCode(parseInteger(values, 7));
                    sampleResultBuilder.setDataStatusCode(parseInteger(values, 8));
                    sampleResultBuilder.setMnc(parseInteger(values, 10));
                    sampleResultBuilder.setMcc(parseInteger(values, 9));
                    sampleResultBuilder.setCid(parseInteger(values, 11));
                    sampleResultBuilder.setLac(parseInteger(values, 12));
                    sampleResultBuilder.setTechnologyKey(parseInteger(values, 13));
                    sampleResultBuilder.setPscOrPci(parseInteger(values, 14));
                    sampleResultBuilder.setRssiDbm(parseInteger(values, 15));
                    sampleResultBuilder.setCqi(parseInteger(values, 17));
                    sampleResultBuilder.setServedSignal(parseTrimmedFloat(values, 18));
                    sampleResultBuilder.setSpeed(parseTrimmedFloat(values, 20));
                    sampleResultBuilder.setAltitude(parseTrimmedFloat(values, 22));
                    sampleResultBuilder.setTechnologyLabel(parseString(values, 24));
                    sampleResultBuilder.setDeviceLabel(parseString(values, 25));
                    sampleResultBuilder.setWifiStatusCode(parseInteger(values, 26));
                    sampleResultBuilder.setSsid(parseString(values, 27));
                    sampleResultBuilder.setBssid(parseString(values, 28));
                    sampleResultBuilder.setFrequency(parseInteger(values, 29));
                    sampleResultBuilder.setWifiSpeed(parseInteger(values, 30));
                    sampleResultBuilder.setWifiRssi(parseInteger(values, 31));
                    sampleResultBuilder.setNetworkLabel(parseString(values, 32));
                    sampleResultBuilder.setTimestamp(parseLong(values, 36));
                    sampleResultBuilder.setRnc(parseInteger(values, 38));
                    sampleResultBuilder.setTimingAdvance(parseInteger(values, 39));
                    sampleResultBuilder.setBand(parseInteger(values, 40));
                    sampleResultBuilder.setLteBandwidth(parseInteger(values, 41));
                    sampleResultBuilder.setEarfcn(parseInteger(values, 42));
                    sampleResultBuilder.setDistanceFromCell(parseInteger(values, 43));
                    sampleResultBuilder.setSource(parseInteger(values, 44));
                    // A missing field leaves the flag false instead of null.
                    Boolean mIsAudio = parseBoolean(values, 45);
                    sampleResultBuilder.setWifiFlag(mIsAudio != null ? mIsAudio : false);
                    sampleResultBuilder.setBandwidth(parseInteger(values, 46));
                    sampleResultBuilder.setChannel(parseInteger(values, 47));
                    // Same false default as the flag above.
                    Boolean b = parseBoolean(values, 48);
                    sampleResultBuilder.setConnected(b != null ? b : false);
                    sampleResultBuilder.setDistance(parseInteger(values, 49));
                    sampleResultBuilder.setConcurrentAccessPoints(parseInteger(values, 50));
                    sampleResultBuilder.setWifi5GHzBestChannel(parseInteger(values, 51));
                    sampleResultBuilder.setBestConcurrentApSignalLevel(parseInteger(values, 52));
                    sampleResultBuilder.setFree5GChannels(parseInteger(values, 53));
                    sampleResultBuilder.setWifi5GHzBestChannelMargin(parseInteger(values, 54));
                    // Unlike the two flags above, this one is passed on as null when the field is
                    // past the end.
                    sampleResultBuilder.setDualBand(parseBoolean(values, 55));
                    sampleResultBuilder.setWorstInterfererMargin(parseInteger(values, 56));
                    sampleResultBuilder.setAps24GHz(parseInteger(values, 57));
                    sampleResultBuilder.setAps5GHz(parseInteger(values, 58));
                    sampleResultBuilder.setSinrInterferingAps(parseInteger(values, 59));
                    sampleResultBuilder.setRssiInterferingAps(parseInteger(values, 60));
                    sampleResultBuilder.setRepeaters(parseInteger(values, 61));
                    sampleResultBuilder.setRepeaters24GHz(parseInteger(values, 62));
                    sampleResultBuilder.setRepeaters5GHz(parseInteger(values, 63));
                    sampleResultBuilder.setBestRepeaterMargin(parseInteger(values, 64));
                    sampleResultBuilder.setSerialNumber(parseString(values, 65));
                    sampleResultBuilder.setCpeModel(parseString(values, 66));
                    sampleResultBuilder.setCpeFirmwareVersion(parseString(values, 67));
                    // A missing or non-integer code gives LineType.UNKNOWN; a present code is
                    // mapped by EnumConverter.lineTypeFromCode.
                    Integer lineType = parseInteger(values, 68);
                    sampleResultBuilder.setLineTypeValue(lineType != null ? EnumConverter.lineTypeFromCode(lineType) : LineType.UNKNOWN);

                    sampleResultBuilder.setRxBandwidth(parseLong(values, 69));
                    sampleResultBuilder.setTxBandwidth(parseLong(values, 70));
                    sampleResultBuilder.setRxLoadPercent(parseDouble(values, 71));
                    sampleResultBuilder.setTxLoadPercent(parseDouble(values, 72));
                    sampleResultBuilder.setRxLineSpeed(parseLong(values, 73));
                    sampleResultBuilder.setTxLineSpeed(parseLong(values, 74));
                    sampleResultBuilder.setRxPacketsErrors(parseLong(values, 75));
                    sampleResultBuilder.setTxPacketsErrors(parseLong(values, 76));
                    sampleResultBuilder.setRxPacketsDiscards(parseLong(values, 77));
                    sampleResultBuilder.setTxPacketsDiscards(parseLong(values, 78));
                    sampleResultBuilder.setPrimaryDns(parseString(values, 79));
                    sampleResultBuilder.setSecondaryDns(parseString(values, 80));
                    sampleResultBuilder.setMemoryLoad(parseDouble(values, 81));
                    sampleResultBuilder.setAgentUptime(parseInteger(values, 82));
                    sampleResultBuilder.setRebootNumber(parseInteger(values, 83));
                    sampleResultBuilder.setAgentRssi(parseInteger(values, 84));
                    sampleResultBuilder.setAgentRate(parseInteger(values, 85));
                    sampleResultBuilder.setAgentMcs(parseInteger(values, 86));
                    sampleResultBuilder.setAgentBand(parseString(values, 87));
                    sampleResultBuilder.setIpAddress(parseString(values, 88));
                    sampleResultBuilder.setCpuLoad(parseDouble(values, 89));

                    sampleResultBuilder.setLocalCrc(parseLong(values, 90));
                    sampleResultBuilder.setRemoteCrc(parseLong(values, 91));
                    sampleResultBuilder.setLocalHec(parseLong(values, 92));
                    sampleResultBuilder.setRemoteHec(parseLong(values, 93));
                    sampleResultBuilder.setActiveDevices(parseInteger(values, 94));
                    sampleResultBuilder.setWifiDevices(parseInteger(values, 95));
                    sampleResultBuilder.setDevices5GHz(parseInteger(values, 96));
                    sampleResultBuilder.setEthernetDevices(parseInteger(values, 97));
                    sampleResultBuilder.setPlcDevices(parseInteger(values, 98));
                    sampleResultBuilder.setDevices24GHzBelowRssi(parseInteger(values, 99));
                    sampleResultBuilder.setDevices24GHzAboveRssiLowPhyRate(parseInteger(values, 100));
                    sampleResultBuilder.setDevices5GHzBelowRssi(parseInteger(values, 101));
                    sampleResultBuilder.setDevices5GHzAboveRssiLowPhyRate(parseInteger(values, 102));
                    // Adding comes after every read, so a line that throws partway leaves no
                    // snapshot in the list.
                    parsedCsvResults.add(sampleResultBuilder.build());
                } catch (Exception deserializationException) {
                    EQLog.w("V3D-KPI-POSTPROCESSING", "Failed to deserialize sample results fo reason = " + deserializationException);
                    return new DeserializeResult(deserializationException, new ArrayList<KpiSnapshot>());
                }
            }
        }

        return new DeserializeResult(null, parsedCsvResults);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the field is past the end and
     * NumberFormatException when it is not a number; both reach the catch in deserialize.
     */
    @NonNull
    private Double parseTrimmedDouble(String[] values, int index) {
        return Double.valueOf(values[index].trim());
    }

    /**
     * Same failure rules as parseTrimmedDouble, plus NumberFormatException outside int range;
     * surrounding spaces are trimmed first, so " 42 " reads as 42.
     */
    @NonNull
    private Integer parseTrimmedInteger(String[] values, int index) {
        return Integer.valueOf(values[index].trim());
    }

    /**
     * Returns null only when the field is past the end; Boolean.valueOf gives true for true in any
     * letter case and false for anything else, including an empty field.
     */
    @Nullable
    private Boolean parseBoolean(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Boolean.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Past the end gives null, as does an empty or non-numeric field, whose NumberFormatException
     * is caught.
     */
    @Nullable
    private Double parseDouble(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Double.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Trims before parsing; otherwise the same null rules as parseDouble.
     */
    @Nullable
    private Float parseTrimmedFloat(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Float.valueOf(values[index].trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Unlike parseTrimmedInteger this does not trim, so " 7" is not a valid integer here and gives
     * null, as do an empty field and values outside int range.
     */
    @Nullable
    private Integer parseInteger(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Integer.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Null when past the end or when the field is empty, not numeric or outside long range.
     */
    @Nullable
    private Long parseLong(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Long.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Returns the field as is, so an empty field stays an empty string rather than null.
     */
    @Nullable
    private String parseString(String[] values, int index) {
        if (values.length <= index) return null;
        return values[index];
    }

    /**
     * Pairs the outcome with the samples: on failure error holds the exception and samples is
     * empty, on success error is null. As a non-static inner class it needs an enclosing
     * SampleResultCodec instance to be constructed.
     */
    public class DeserializeResult {

        @Nullable
        private final Throwable error;
        @NonNull
        private final ArrayList<KpiSnapshot> samples;

        DeserializeResult(@Nullable Throwable error, @NonNull ArrayList<KpiSnapshot> samples) {
            this.error = error;
            this.samples = samples;
        }

        @Nullable
        public Throwable getError() {
            return error;
        }

        /**
         * Returns the list held by the result itself, so changes made by the caller show up in
         * later calls.
         */
        @NonNull
        public ArrayList<KpiSnapshot> getSamples() {
            return samples;
        }

        /**
         * True exactly when no error was stored, which deserialize does only after reading every
         * line.
         */
        public boolean isSuccess() { return error == null; }
    }
}
