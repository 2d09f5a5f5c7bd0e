/*
 * Decides which of a fixed list of emulator build profiles the running device fits, by comparing
 * android.os.Build fields and parsed CPU info text against each profile's criteria.
 * EmulatorChecker holds the profiles, and getMatchingProfiles runs matchesProfile on each one in
 * list order, collecting those that return true. Each BuildProfile counts its non-null criteria
 * once when it is constructed. On every match call it resets and recounts how many of those
 * criteria the device satisfies, storing the tally in matchCount. A profile matches only when the
 * two counts agree, and toJson reports the criteria it was built with.
 */
package com.zallador.talsec.security

import android.os.Build
import java.io.File
import java.util.Scanner
import org.json.JSONException
import org.json.JSONObject

class EmulatorChecker {
    /**
     * Built once per EmulatorChecker instance. Each entry sets one or two criteria plus a brand
     * label. The brand label is neither counted nor compared, so it only names the profile. The
     * entries are shared objects, so matchCount on each reflects the most recent evaluation.
     */
    val profiles = listOf(
        BuildProfile(
            roDevice = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roProduct = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roDevice = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roProduct = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roProduct = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roModel = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roModel = StringDecoder.decode(""),
            roRelease = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roCpuAbi = StringDecoder.decode(""),
            roModel = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roHardware = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roHardware = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roHardware = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roHardware = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roBoard = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        ),
        BuildProfile(
            roBoard = StringDecoder.decode(""),
            cpuInfo = StringDecoder.decode(""),
            assumedEmulatorBrand = StringDecoder.decode("")
        )
    )

    /**
     * Evaluates every profile on each call, so the result follows the device state and file
     * contents at that moment. It returns an empty list when nothing matches, and otherwise the
     * matches in list order. Each call also overwrites matchCount on every profile.
     */
    fun getMatchingProfiles(): List<BuildProfile> {
        val retval = ArrayList<BuildProfile>()
        for (prof in profiles) {
            if (prof.matchesProfile()) {
                retval.add(prof)
            }
        }
        return retval
    }


    /**
     * Each match criterion defaults to null, which means it is not checked. A profile built with
     * only assumedEmulatorBrand has nonNullCount 0 and therefore matches any device.
     */
    class BuildProfile(
        val roProduct: String? = null,
        val roHardware: String? = null,
        val roBoard: String? = null,
        val roCpuAbi: String? = null,
        val roDevice: String? = null,
        val roModel: String? = null,
        val roRelease: String? = null,
        val cpuInfo: String? = null,
        var assumedEmulatorBrand: String? = null
    ) {
        /**
         * Initialized after the constructor properties, so the count sees the passed values. The
         * criteria are val, so the count stays correct for the object's life. assumedEmulatorBrand
         * is var but is not part of the count.
         */
        val nonNullCount = countNonNullFields()
        var matchCount = 0

        /**
         * Counts only the eight criteria fields; for example, a profile with roCpuAbi and roModel
         * gives 2.
         */
        fun countNonNullFields(): Int {
            var retval = 0
            if (roProduct != null) {
                retval++
            }
            if (roHardware != null) {
                retval++
            }
            if (roBoard != null) {
                retval++
            }
            if (roCpuAbi != null) {
                retval++
            }
            if (roDevice != null) {
                retval++
            }
            if (roModel != null) {
                retval++
            }
            if (roRelease != null) {
                retval++
            }
            if (cpuInfo != null) {
                retval++
            }
            return retval
        }

        /**
         * Uses a substring test rather than equality, so a criterion matches any PRODUCT value
         * that contains it. A null PRODUCT or a missing field (NoSuchFieldError) gives false.
         */
        fun productMatches(string: String): Boolean {
            try {
                return Build.PRODUCT?.contains(string) ?: false
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Applies the same substring rule as productMatches, here to Build.HARDWARE, with null or
         * a missing field giving false.
         */
        fun hardwareMatches(hardware: String): Boolean {
            try {
                return Build.HARDWARE?.contains(hardware) ?: false
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Applies the same substring rule to Build.BOARD, with null or a missing field giving
         * false.
         */
        fun boardMatches(string: String): Boolean {
            try {
                return Build.BOARD?.contains(string) ?: false
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * SUPPORTED_ABIS is an array, so contains here tests exact element membership, not
         * substrings. The profile matches when any supported ABI equals the criterion.
         */
        fun abiMatches(string: String): Boolean {
            try {
                return Build.SUPPORTED_ABIS?.contains(string) ?: false
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Uses exact, case-sensitive equality with Build.DEVICE. Unlike the product, hardware and
         * board checks, a partial value does not match.
         */
        fun deviceMatches(string: String): Boolean {
            try {
                return string == Build.DEVICE
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Uses exact equality with Build.MODEL, so a model string that only contains the criterion
         * fails.
         */
        fun modelMatches(string: String): Boolean {
            try {
                return string == Build.MODEL
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Uses exact equality with the release string, so a criterion of "10" does not match
         * "10.0".
         */
        fun releaseMatches(string: String): Boolean {
            try {
                return string == Build.VERSION.RELEASE
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("")
                StringDecoder.decode(StringDecoder.unwrap(""))
                return false
            }
        }

        /**
         * Parses the file into key-to-value pairs. Each line is split on the separator, and the
         * first two pieces are trimmed and kept; lines that yield only one piece are skipped. A
         * later line with the same key overwrites the earlier value, and any text after a second
         * separator is dropped. Any exception ends the read and returns what was parsed so far,
         * which may be an empty map.
         */
        fun readCpuInfo(): Map<String, String> {
            val info = linkedMapOf<String, String>()
            try {
                val sc = Scanner(File(StringDecoder.decode("")))
                while (sc.hasNextLine()) {
                    val splits = sc.nextLine().split(StringDecoder.decode(StringDecoder.unwrap("")))
                    if (splits.size > 1) {
                        info[splits[0].trim()] = splits[1].trim()
                    }
                }
            } catch (e: Exception) {
            }
            return info
        }

        /**
         * Re-reads and re-parses the file on every call. It passes if any of three keys exists and
         * its value contains s. Missing keys count as no match, so an unreadable file makes this
         * false.
         */
        fun cpuInfoMatches(s: String): Boolean {
            val infos = readCpuInfo()
            return infos[StringDecoder.decode("")]?.contains(s) ?: false || infos[StringDecoder.decode(StringDecoder.unwrap(""))]?.contains(s) ?: false || infos[StringDecoder.decode(StringDecoder.unwrap(""))]?.contains(
                s
            ) ?: false
        }

        /**
         * Writes only the non-null criteria, so the number of keys equals nonNullCount;
         * assumedEmulatorBrand is not included. A JSONException stops further puts, and the partly
         * filled object is returned.
         */
        fun toJson(): JSONObject {
            val retval = JSONObject()
            try {
                if (roProduct != null) {
                    retval.put(StringDecoder.decode(""), roProduct)
                }
                if (roHardware != null) {
                    retval.put(StringDecoder.decode(""), roHardware)
                }
                if (roBoard != null) {
                    retval.put(StringDecoder.decode(""), roBoard)
                }
                if (roCpuAbi != null) {
                    retval.put(StringDecoder.decode(""), roCpuAbi)
                }
                if (roDevice != null) {
                    retval.put(StringDecoder.decode(""), roDevice)
                }
                if (roModel != null) {
                    retval.put(StringDecoder.decode(""), roModel)
                }
                if (roRelease != null) {
                    retval.put(StringDecoder.decode(""), roRelease)
                }
                if (cpuInfo != null) {
                    retval.put(StringDecoder.decode(""), cpuInfo)
                }
            } catch (e: JSONException) {
            }
            return retval
        }

        // True when every field set on this profile matches the running device.
        fun matchesProfile(): Boolean {
            // The reset is needed because matchCount is a field. Without it, a second call would
            // add to the previous tally, exceed nonNullCount, and report false for a profile that
            // matches.
            matchCount = 0
            if (roProduct != null) {
                if (productMatches(roProduct)) matchCount++
            }
            if (roHardware != null) {
                if (hardwareMatches(roHardware)) matchCount++
            }
            if (roBoard != null) {
                if (boardMatches(roBoard)) matchCount++
            }
            if (roCpuAbi != null) {
                if (abiMatches(roCpuAbi)) matchCount++
            }
            if (roDevice != null) {
                if (deviceMatches(roDevice)) matchCount++
            }
            if (roModel != null) {
                if (modelMatches(roModel)) matchCount++
            }
            if (roRelease != null) {
                if (releaseMatches(roRelease)) matchCount++
            }
            if (cpuInfo != null) {
                if (cpuInfoMatches(cpuInfo)) matchCount++
            }
            // For example, a profile with roCpuAbi and roModel has nonNullCount 2. If an ABI
            // matches but MODEL differs, matchCount is 1 and the result is false.
            return matchCount == nonNullCount
        }

        /**
         * Evaluated once, when the companion is first initialized, and shared by every
         * BuildProfile instance.
         */
        companion object {
            val lookupKeyM = StringDecoder.decode("")
            val lookupKeyN = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyO = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyP = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyQ = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyR = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyS = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyT = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyU = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyV = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyW = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyX = StringDecoder.decode(StringDecoder.unwrap(""))
            val lookupKeyY = StringDecoder.decode(StringDecoder.unwrap(""))
        }
    }
}
