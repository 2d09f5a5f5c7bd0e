/*
 * Checks the radio and SIM extraction pipelines under Robolectric. A RadioKpiProcessor tries its
 * extractors in order and keeps the first value that converts and passes its validator.
 * RadioProcessorRepository builds such processors for CellInfo and CellLocation sources, and
 * ExceptionExtractorFactory swaps in per-manufacturer and per-model rules. SimExtractorRepository
 * reads SIM data through a TelephonyManagerWrapper and drops the IMSI unless the anonymous filter
 * exempts it. Telephony state comes from Robolectric's shadow builders and ShadowTelephonyManager.
 */
package com.v3d.android.library.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter;
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor;
import com.v3d.android.library.core.reflection.ReflectionFactory;
import com.v3d.android.library.core.reflection.ReflectionHelper;
import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.Generation;
import com.v3d.android.library.radio.radio.model.NetworkType;
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor;
import com.v3d.android.library.radio.radio.processing.factory.ExceptionExtractorFactory;
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository;
import com.v3d.android.library.radio.radio.processing.sources.CellInfoSource;
import com.v3d.android.library.radio.radio.processing.sources.CellLocationSource;
import com.v3d.android.library.radio.radio.processing.validators.gsm.GsmRssiDbmValidator;
import com.v3d.android.library.radio.radio.processing.validators.wcdma.WcdmaRssiDbmValidator;
import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmGwHuaweiValidator;
import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmS7Validator;
import com.v3d.android.library.radio.sim.SimInformation;
import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.android.library.radio.sim.SimStatus;
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper;
import com.v3d.android.library.radio.sim.processing.extractors.reflection.PhoneCountReflectionExtractor;
import com.v3d.android.library.radio.sim.processing.factory.SimExtractorRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

/**
 * Extract, convert and validate rules of the radio and SIM pipelines, per technology.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioPipelineRulesTest {

    @Test
    public void processorKeepsTheFirstValidValueWithTheConverterOfItsSlot() {
        // Four extractor slots: one yields null, one an out-of-range 99, one throws
        // NumberFormatException on the text "gsm", and the last yields 20.
        IndicatorExtractor<String, Integer> missing = source -> null;
        IndicatorExtractor<String, Integer> outOfRange = source -> 99;
        IndicatorExtractor<String, Integer> failing = source -> Integer.parseInt(source);
        IndicatorExtractor<String, Integer> asu = source -> 20;
        // Converts an ASU reading to dBm: 20 gives -113 + 40 = -73.
        IndicatorConverter<String, Integer, Integer> toDbm = (value, source) -> -113 + 2 * value;
        // The converter list is indexed like the extractor list, so only the fourth slot's value
        // is converted.
        RadioKpiProcessor<String, Integer, Integer> processor = new RadioKpiProcessor<>(
                Arrays.asList(missing, outOfRange, failing, asu),
                Arrays.asList(null, null, null, toDbm),
                new GsmRssiDbmValidator<>());

        // 99 is refused, the parse error is skipped, the last slot's converter gives -73
        assertEquals(Integer.valueOf(-73), processor.process("gsm"));
        // getValue returns the value kept by the last process call.
        assertEquals(Integer.valueOf(-73), processor.getValue());
        // A null source yields null, and getValue loses the earlier -73, so the kept value is
        // replaced on each process call.
        assertNull(processor.process(null));
        assertNull(processor.getValue());
    }

    @Test
    public void cellInfoIndicatorsAreConvertedAndValidatedPerTechnology() {
        RadioProcessorRepository repository = new RadioProcessorRepository(new ReflectionFactory());

        // A registered GSM cell with operator codes and a location area but no cell id, reported
        // with network type EDGE.
        CellInformation gsm = repository.getCellInfoSourceProcessor().getCellInformation(new CellInfoSource(
                CellInfoGsmBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("208").setMnc("10").setLac(12).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).setTimingAdvance(3).build())
                        .build(), null, null, NetworkType.NETWORK_TYPE_EDGE));
        // The generation follows the cell info's technology, and EDGE is kept because it belongs
        // to 2G.
        assertEquals(Generation.GENERATION_2G, gsm.getGeneration());
        assertEquals(NetworkType.NETWORK_TYPE_EDGE, gsm.getNetworkType());
        // The GSM RSSI of -73 passes validation unchanged, and the timing advance of 3 is copied
        // as well.
        assertEquals(Integer.valueOf(-73), gsm.getRssiDbm());
        assertEquals(Integer.valueOf(3), gsm.getTimingAdvance());
        // The unavailable cell id is refused, so the cell is not valid
        assertNull(gsm.getCid());
        assertFalse(gsm.isValid());

        // The WCDMA cell id packs the RNC above the low 16 bits: 0x1230045 splits into RNC 0x123
        // and cell id 0x45.
        CellInformation wcdma = repository.getCellInfoSourceProcessor().getCellInformation(new CellInfoSource(
                CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("208").setMnc("10")
                                .setCid(0x1230045).setLac(12).setPsc(300).build())
                        .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-81).setEcno(-10).build())
                        .build(), null, null, NetworkType.NETWORK_TYPE_LTE));
        assertEquals(Generation.GENERATION_3G, wcdma.getGeneration());
        // A network type of another generation is not attached
        assertNull(wcdma.getNetworkType());
        assertEquals(Integer.valueOf(0x45), wcdma.getCid());
        assertEquals(Integer.valueOf(0x123), wcdma.getRnc());
        assertEquals(Integer.valueOf(300), wcdma.getPsc());
        assertEquals(Integer.valueOf(-81), wcdma.getRssiDbm());
        // The Ec/No of -10 is reported as the served quality.
        assertEquals(Integer.valueOf(-10), wcdma.getServedQuality());
        // With cell id, operator codes and signal all present, the WCDMA cell passes validation.
        assertTrue(wcdma.isValid());
    }

    @Test
    public void cellLocationSplitsTheOperatorCodeAndTheUmtsCellIdentity() {
        RadioProcessorRepository repository = new RadioProcessorRepository(new ReflectionFactory());
        GsmCellLocation location = new GsmCellLocation();
        // Holds the same packed UMTS identity as above, now read from a GsmCellLocation.
        location.setLacAndCid(12, 0x1230045);
        SignalStrength signalStrength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-81).build())).build();

        // The operator string "20810" splits into MCC "208" and the remaining "10" as MNC. The
        // result is tagged as coming from cell location plus signal strength.
        CellInformation cell = repository.getCellLocationSourceProcessor().getCellInformation(
                new CellLocationSource(location, signalStrength, null, "20810", Generation.GENERATION_3G));
        assertEquals("208", cell.getMcc());
        assertEquals("10", cell.getMnc());
        assertEquals(Integer.valueOf(0x45), cell.getCid());
        assertEquals(Integer.valueOf(0x123), cell.getRnc());
        assertEquals(Integer.valueOf(12), cell.getLac());
        assertEquals(CellInformation.Source.CELL_LOCATION_SIGNAL_STRENGTH, cell.getSource());
        assertTrue(cell.isValid());

        // A three-digit operator code has no MNC
        CellInformation noOperator = repository.getCellLocationSourceProcessor().getCellInformation(
                new CellLocationSource(location, signalStrength, null, "208", Generation.GENERATION_3G));
        // Without an MNC the MCC is not set either, so the cell fails validation.
        assertNull(noOperator.getMcc());
        assertFalse(noOperator.isValid());
    }

    @Test
    public void deviceExceptionsPickTheirOwnRules() {
        // Huawei goes first, then the S7 model, then the default range (-113 to -51)
        assertTrue(ExceptionExtractorFactory.INSTANCE.getCellInfoWcdmaRssiDbmValidator("HUAWEI", "SM-G930F") instanceof WcdmaRssiDbmGwHuaweiValidator);
        assertTrue(ExceptionExtractorFactory.INSTANCE.getCellInfoWcdmaRssiDbmValidator("samsung", "SM-G930F") instanceof WcdmaRssiDbmS7Validator);
        assertTrue(ExceptionExtractorFactory.INSTANCE.getCellInfoWcdmaRssiDbmValidator("Google", "Pixel") instanceof WcdmaRssiDbmValidator);
        // -30 dBm lies above the default ceiling of -51, so only the S7 validator accepts it.
        assertTrue(new WcdmaRssiDbmS7Validator<Object>().isValid(-30, null));
        assertFalse(new WcdmaRssiDbmValidator<Object>().isValid(-30, null));
        // Huawei reports dBm already: no converter; the Sony XZ gets no SNR extractor
        assertNull(ExceptionExtractorFactory.INSTANCE.getSignalStrengthGsmRssiDbmIndicatorConverter("HUAWEI"));
        assertNull(ExceptionExtractorFactory.INSTANCE.getSignalStrengthLteSnrStringIndicatorExtractor("Sony", "F8331"));
        // The S7 model's LTE RSSI converter returns -60 unchanged, while the default converter
        // turns -40 into -100.
        assertEquals(Integer.valueOf(-60), ExceptionExtractorFactory.INSTANCE.getLteRssiDbmConverter("SM-G930F").convert(-60, null));
        assertEquals(Integer.valueOf(-100), ExceptionExtractorFactory.INSTANCE.getLteRssiDbmConverter("Pixel").convert(-40, null));
    }

    @Test
    public void phoneCountIsReadByReflection() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow reports two phones, and the extractor must reach that count through
        // reflection and return 2.
        shadowOf(tm).setPhoneCount(2);
        TelephonyManagerWrapper wrapper = new TelephonyManagerWrapper(tm, null, new SimInformation(3, 0, "208", "10"), 1);

        assertEquals(Integer.valueOf(2), new PhoneCountReflectionExtractor(RuntimeEnvironment.getApplication(), new ReflectionHelper<>()).extract(wrapper));
    }

    @Test
    public void simIsReadFromTelephonyAndImsiFollowsTheAnonymousFilter() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so the telephony reads behind the SIM extractor are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager stm = shadowOf(tm);
        stm.setSimOperator("20810");
        // SIM_STATE_PIN_REQUIRED must come out as SimStatus.PIN_REQUIRE in the extracted result.
        stm.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        stm.setSubscriberId("208101234567890");
        TelephonyManagerWrapper wrapper = new TelephonyManagerWrapper(tm, null, new SimInformation(3, 0, "208", "10"), 1);

        // With the anonymous filter on and no exemptions, the IMSI is left null while MCC, MNC,
        // subscription identifier and status are still filled.
        SimInformationExtended anonymous = new SimExtractorRepository(app, 1, new KpiAnonymousFilter(true, Collections.emptyList()),
                new ReflectionFactory()).getSimSourceExtractor().getSimInformationExtended(wrapper);
        assertEquals("208", anonymous.getMcc());
        assertEquals("10", anonymous.getMnc());
        // Subscription identifier 3 comes from the SimInformation handed to the wrapper.
        assertEquals(Integer.valueOf(3), anonymous.getSubscriptionIdentifier());
        assertEquals(SimStatus.PIN_REQUIRE, anonymous.getSimStatus());
        assertNull(anonymous.getImsi());

        // Listing "imsi" as exempt lets the subscriber id set on the shadow come through
        // unchanged.
        SimInformationExtended exempted = new SimExtractorRepository(app, 1, new KpiAnonymousFilter(true, Collections.singletonList("imsi")),
                new ReflectionFactory()).getSimSourceExtractor().getSimInformationExtended(wrapper);
        assertEquals("208101234567890", exempted.getImsi());
    }
}
