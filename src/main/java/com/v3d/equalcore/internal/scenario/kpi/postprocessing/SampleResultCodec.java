package com.v3d.equalcore.internal.scenario.kpi.postprocessing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts KpiSnapshot lists to and from ';'-separated text, one line per snapshot.
 */
public final class SampleResultCodec {

    @NonNull
    public String serialize(List<KpiSnapshot> resultEntries) {
        StringBuilder buffer = new StringBuilder();

        for (KpiSnapshot resultEntry : resultEntries) {
            // "IFS" occupies index 0, which the reader skips. Dropping it would shift every column
            // by one on read.
            buffer.append("IFS").append(";");
            buffer.append(serializeSample(resultEntry)).append(";");
            buffer.append("");
            buffer.append(";");
            buffer.append("\n");
        }

        return buffer.toString();
    }

    @NonNull
    private String serializeSample(KpiSnapshot resultEntry) {
        // Columns 1 and 2 are written as-is and are the only fields the reader requires. Slots 16,
        // 19, 21 and 23 are written empty to keep later columns at their indices, and slot 68
        // carries the line-type code. Values are not escaped, so a string containing ';' or a
        // newline shifts the following columns when read back.
        return "" + resultEntry.getColumn1() + ";" + resultEntry.getColumn2() + ";" +  // minimum fields
                toText(resultEntry.getColumn3()) + ";" + toText(resultEntry.getColumn4()) + ";" + toText(resultEntry.getColumn5()) + ";" + toText(resultEntry.getColumn6()) + ";" + toText(resultEntry.getColumn7()) + ";" + toText(resultEntry.getColumn8()) + ";" + toText(resultEntry.getColumn9()) + ";" + toText(resultEntry.getColumn10()) + ";" + toText(resultEntry.getColumn11()) + ";" + toText(resultEntry.getColumn12()) + ";" + toText(resultEntry.getColumn13()) + ";" + toText(resultEntry.getColumn14()) + ";" + toText(resultEntry.getColumn15()) + ";" + "" + ";" + toText(resultEntry.getColumn17()) + ";" + toText(resultEntry.getColumn18()) + ";" + "" + ";" + toText(resultEntry.getColumn20()) + ";" + "" + ";" + toText(resultEntry.getColumn22()) + ";" + "" + ";" + toText(resultEntry.getColumn24()) + ";" + toText(resultEntry.getColumn25()) + ";" + toText(resultEntry.getColumn26()) + ";" + toText(resultEntry.getColumn27()) + ";" + toText(resultEntry.getColumn28()) + ";" + toText(resultEntry.getColumn29()) + ";" + toText(resultEntry.getColumn30()) + ";" + toText(resultEntry.getColumn31()) + ";" + toText(resultEntry.getColumn32()) + ";" + toText(resultEntry.getColumn33()) + ";" + toText(resultEntry.getColumn34()) + ";" + toText(resultEntry.getColumn35()) + ";" + toText(resultEntry.getColumn36()) + ";" + toText(resultEntry.getColumn37()) + ";" + toText(resultEntry.getColumn38()) + ";" + toText(resultEntry.getColumn39()) + ";" + toText(resultEntry.getColumn40()) + ";" + toText(resultEntry.getColumn41()) + ";" + toText(resultEntry.getColumn42()) + ";" + toText(resultEntry.getColumn43()) + ";" + toText(resultEntry.getColumn44()) + ";" + toText(resultEntry.getColumn45()) + ";" + toText(resultEntry.getColumn46()) + ";" + toText(resultEntry.getColumn47()) + ";" + toText(resultEntry.getColumn48()) + ";" + toText(resultEntry.getColumn49()) + ";" + toText(resultEntry.getColumn50()) + ";" + toText(resultEntry.getColumn51()) + ";" + toText(resultEntry.getColumn52()) + ";" + toText(resultEntry.getColumn53()) + ";" + toText(resultEntry.getColumn54()) + ";" + toText(resultEntry.getColumn55()) + ";" + toText(resultEntry.getColumn56()) + ";" + toText(resultEntry.getColumn57()) + ";" + toText(resultEntry.getColumn58()) + ";" + toText(resultEntry.getColumn59()) + ";" + toText(resultEntry.getColumn60()) + ";" + toText(resultEntry.getColumn61()) + ";" + toText(resultEntry.getColumn62()) + ";" + toText(resultEntry.getColumn63()) + ";" + toText(resultEntry.getColumn64()) + ";" + toText(resultEntry.getColumn65()) + ";" + toText(resultEntry.getColumn66()) + ";" + toText(resultEntry.getColumn67()) + ";" + toText(EnumConverter.lineTypeToCode(resultEntry.getLineType())) + ";" + toText(resultEntry.getColumn69()) + ";" + toText(resultEntry.getColumn70()) + ";" + toText(resultEntry.getColumn71()) + ";" + toText(resultEntry.getColumn72()) + ";" + toText(resultEntry.getColumn73()) + ";" + toText(resultEntry.getColumn74()) + ";" + toText(resultEntry.getColumn75()) + ";" + toText(resultEntry.getColumn76()) + ";" + toText(resultEntry.getColumn77()) + ";" + toText(resultEntry.getColumn78()) + ";" + toText(resultEntry.getColumn79()) + ";" + toText(resultEntry.getColumn80()) + ";" + toText(resultEntry.getColumn81()) + ";" + toText(resultEntry.getColumn82()) + ";" + toText(resultEntry.getColumn83()) + ";" + toText(resultEntry.getColumn84()) + ";" + toText(resultEntry.getColumn85()) + ";" + toText(resultEntry.getColumn86()) + ";" + toText(resultEntry.getColumn87()) + ";" + toText(resultEntry.getColumn88()) + ";" + toText(resultEntry.getColumn89()) + ";" + toText(resultEntry.getColumn90()) + ";" + toText(resultEntry.getColumn91()) + ";" + toText(resultEntry.getColumn92()) + ";" + toText(resultEntry.getColumn93()) + ";" + toText(resultEntry.getColumn94()) + ";" + toText(resultEntry.getColumn95()) + ";" + toText(resultEntry.getColumn96()) + ";" + toText(resultEntry.getColumn97()) + ";" + toText(resultEntry.getColumn98()) + ";" + toText(resultEntry.getColumn99()) + ";" + toText(resultEntry.getColumn100()) + ";" + toText(resultEntry.getColumn101()) + ";" + toText(resultEntry.getColumn102());
    }

    @NonNull
    private String toText(@Nullable Object value) {
        if (value == null) return "";
        return String.valueOf(value);
    }

    @NonNull
    public DeserializeResult deserialize(@Nullable String csv) {
        ArrayList<KpiSnapshot> parsedCsvResults = new ArrayList<>();

        if (!TextUtils.isEmpty(csv)) {
            // A blank line between records splits into a single empty field and fails on the
            // required column 1.
            String[] split = csv.split("\n");

            for (String line : split) {
                // String.split drops trailing empty strings, so a line whose final columns are
                // empty yields a shorter array. The optional parsers return null past its end.
                String[] values = line.split(";");

                try {
                    // minimum required values
                    Integer observationTimestamp = parseTrimmedInteger(values, 1);
                    Double score = parseTrimmedDouble(values, 2);

                    KpiSnapshot.Builder sampleResultBuilder = new KpiSnapshot.Builder(observationTimestamp, score, System.currentTimeMillis());
                    sampleResultBuilder.setColumn94(parseInteger(values, 94));
                    sampleResultBuilder.setColumn3(parseDouble(values, 3));
                    sampleResultBuilder.setColumn4(parseDouble(values, 4));
                    sampleResultBuilder.setColumn5(parseDouble(values, 5));
                    sampleResultBuilder.setColumn6(parseString(values, 6));
                    sampleResultBuilder.setColumn7(parseInteger(values, 7));
                    sampleResultBuilder.setColumn8(parseInteger(values, 8));
                    sampleResultBuilder.setColumn10(parseInteger(values, 10));
                    sampleResultBuilder.setColumn9(parseInteger(values, 9));
                    sampleResultBuilder.setColumn11(parseInteger(values, 11));
                    sampleResultBuilder.setColumn12(parseInteger(values, 12));
                    sampleResultBuilder.setColumn13(parseInteger(values, 13));
                    sampleResultBuilder.setColumn14(parseInteger(values, 14));
                    sampleResultBuilder.setColumn15(parseInteger(values, 15));
                    sampleResultBuilder.setColumn17(parseInteger(values, 17));
                    sampleResultBuilder.setColumn18(parseTrimmedFloat(values, 18));
                    sampleResultBuilder.setColumn20(parseTrimmedFloat(values, 20));
                    sampleResultBuilder.setColumn22(parseTrimmedFloat(values, 22));
                    sampleResultBuilder.setColumn24(parseString(values, 24));
                    sampleResultBuilder.setColumn25(parseString(values, 25));
                    sampleResultBuilder.setColumn26(parseInteger(values, 26));
                    sampleResultBuilder.setColumn27(parseString(values, 27));
                    sampleResultBuilder.setColumn28(parseString(values, 28));
                    sampleResultBuilder.setColumn29(parseInteger(values, 29));
                    sampleResultBuilder.setColumn30(parseInteger(values, 30));
                    sampleResultBuilder.setColumn31(parseInteger(values, 31));
                    sampleResultBuilder.setColumn32(parseString(values, 32));
                    sampleResultBuilder.setColumn36(parseLong(values, 36));
                    sampleResultBuilder.setColumn38(parseInteger(values, 38));
                    sampleResultBuilder.setColumn39(parseInteger(values, 39));
                    sampleResultBuilder.setColumn40(parseInteger(values, 40));
                    sampleResultBuilder.setColumn41(parseInteger(values, 41));
                    sampleResultBuilder.setColumn42(parseInteger(values, 42));
                    sampleResultBuilder.setColumn43(parseInteger(values, 43));
                    sampleResultBuilder.setColumn44(parseInteger(values, 44));
                    Boolean mIsAudio = parseBoolean(values, 45);
                    // A missing column reads as false here rather than null.
                    sampleResultBuilder.setColumn45(mIsAudio != null ? mIsAudio : false);
                    sampleResultBuilder.setColumn46(parseInteger(values, 46));
                    sampleResultBuilder.setColumn47(parseInteger(values, 47));
                    Boolean b = parseBoolean(values, 48);
                    sampleResultBuilder.setColumn48(b != null ? b : false);
                    sampleResultBuilder.setColumn31(parseInteger(values, 49));
                    sampleResultBuilder.setColumn50(parseInteger(values, 50));
                    sampleResultBuilder.setColumn51(parseInteger(values, 51));
                    sampleResultBuilder.setColumn52(parseInteger(values, 52));
                    sampleResultBuilder.setColumn53(parseInteger(values, 53));
                    sampleResultBuilder.setColumn54(parseInteger(values, 54));
                    // Unlike columns 45 and 48, this flag stays null when the column is absent.
                    sampleResultBuilder.setColumn55(parseBoolean(values, 55));
                    sampleResultBuilder.setColumn56(parseInteger(values, 56));
                    sampleResultBuilder.setColumn57(parseInteger(values, 57));
                    sampleResultBuilder.setColumn58(parseInteger(values, 58));
                    sampleResultBuilder.setColumn59(parseInteger(values, 59));
                    sampleResultBuilder.setColumn60(parseInteger(values, 60));
                    sampleResultBuilder.setColumn61(parseInteger(values, 61));
                    sampleResultBuilder.setColumn62(parseInteger(values, 62));
                    sampleResultBuilder.setColumn63(parseInteger(values, 63));
                    sampleResultBuilder.setColumn64(parseInteger(values, 64));
                    sampleResultBuilder.setColumn65(parseString(values, 65));
                    sampleResultBuilder.setColumn66(parseString(values, 66));
                    sampleResultBuilder.setColumn67(parseString(values, 67));
                    Integer lineType = parseInteger(values, 68);
                    // A missing or non-integer code maps to LineType.UNKNOWN. Any other code goes
                    // through EnumConverter.
                    sampleResultBuilder.setLineType(lineType != null ? EnumConverter.lineTypeFromCode(lineType) : LineType.UNKNOWN);

                    sampleResultBuilder.setColumn69(parseLong(values, 69));
                    sampleResultBuilder.setColumn70(parseLong(values, 70));
                    sampleResultBuilder.setColumn71(parseDouble(values, 71));
                    sampleResultBuilder.setColumn72(parseDouble(values, 72));
                    sampleResultBuilder.setColumn73(parseLong(values, 73));
                    sampleResultBuilder.setColumn74(parseLong(values, 74));
                    sampleResultBuilder.setColumn75(parseLong(values, 75));
                    sampleResultBuilder.setColumn76(parseLong(values, 76));
                    sampleResultBuilder.setColumn77(parseLong(values, 77));
                    sampleResultBuilder.setColumn78(parseLong(values, 78));
                    sampleResultBuilder.setColumn79(parseString(values, 79));
                    sampleResultBuilder.setColumn80(parseString(values, 80));
                    sampleResultBuilder.setColumn81(parseDouble(values, 81));
                    sampleResultBuilder.setColumn82(parseInteger(values, 82));
                    sampleResultBuilder.setColumn83(parseInteger(values, 83));
                    sampleResultBuilder.setColumn84(parseInteger(values, 84));
                    sampleResultBuilder.setColumn85(parseInteger(values, 85));
                    sampleResultBuilder.setColumn86(parseInteger(values, 86));
                    sampleResultBuilder.setColumn87(parseString(values, 87));
                    sampleResultBuilder.setColumn24(parseString(values, 88));
                    sampleResultBuilder.setColumn89(parseDouble(values, 89));

                    sampleResultBuilder.setColumn90(parseLong(values, 90));
                    sampleResultBuilder.setColumn91(parseLong(values, 91));
                    sampleResultBuilder.setColumn92(parseLong(values, 92));
                    sampleResultBuilder.setColumn93(parseLong(values, 93));
                    sampleResultBuilder.setColumn94(parseInteger(values, 94));
                    sampleResultBuilder.setColumn94(parseInteger(values, 95));
                    sampleResultBuilder.setColumn96(parseInteger(values, 96));
                    sampleResultBuilder.setColumn97(parseInteger(values, 97));
                    sampleResultBuilder.setColumn98(parseInteger(values, 98));
                    sampleResultBuilder.setColumn99(parseInteger(values, 99));
                    sampleResultBuilder.setColumn100(parseInteger(values, 100));
                    sampleResultBuilder.setColumn101(parseInteger(values, 101));
                    sampleResultBuilder.setColumn102(parseInteger(values, 102));
                    parsedCsvResults.add(sampleResultBuilder.build());
                } catch (Exception deserializationException) {
                    // Samples already parsed from earlier lines are discarded along with this one.
                    EQLog.w("V3D-KPI-POSTPROCESSING", "Failed to deserialize sample results fo reason = " + deserializationException);
                    return new DeserializeResult(deserializationException, new ArrayList<KpiSnapshot>());
                }
            }
        }

        return new DeserializeResult(null, parsedCsvResults);
    }

    @NonNull
    private Double parseTrimmedDouble(String[] values, int index) {
        return Double.valueOf(values[index].trim());
    }

    @NonNull
    private Integer parseTrimmedInteger(String[] values, int index) {
        return Integer.valueOf(values[index].trim());
    }

    @Nullable
    private Boolean parseBoolean(String[] values, int index) {
        // Boolean.valueOf never throws. Any text other than "true" (in any case) gives false,
        // including an empty field.
        if (values.length <= index) return null;

        try {
            return Boolean.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Nullable
    private Double parseDouble(String[] values, int index) {
        // Double.valueOf tolerates surrounding whitespace, while an empty or malformed field gives
        // null.
        if (values.length <= index) return null;

        try {
            return Double.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Nullable
    private Float parseTrimmedFloat(String[] values, int index) {
        if (values.length <= index) return null;

        try {
            return Float.valueOf(values[index].trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Nullable
    private Integer parseInteger(String[] values, int index) {
        // Unlike the trimmed variants, surrounding whitespace makes Integer.valueOf fail, so " 5"
        // reads as null.
        if (values.length <= index) return null;

        try {
            return Integer.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Nullable
    private Long parseLong(String[] values, int index) {
        // Surrounding whitespace or an empty field gives null, as in parseInteger.
        if (values.length <= index) return null;

        try {
            return Long.valueOf(values[index]);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Nullable
    private String parseString(String[] values, int index) {
        // An empty field comes back as "", not null. Only a missing index gives null.
        if (values.length <= index) return null;
        return values[index];
    }

    /**
     * Non-static, so each result keeps a reference to the codec that created it.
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

        @NonNull
        public ArrayList<KpiSnapshot> getSamples() {
            return samples;
        }

        /**
         * Success only means no error was recorded, so an empty samples list can still be a
         * success.
         */
        public boolean isSuccess() { return error == null; }
    }
}
