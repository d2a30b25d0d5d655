/*
 * Keeps a process-wide registry that maps each device property, named by an enum constant, to a
 * PropertyHandler with its channel type and numeric code, and turns those entries into command
 * frames and back. The registry is a static map that only the constructor fills, so a
 * PropertyTable must be built before getCmdSet or getCmdGet look anything up. Both builders take
 * the header byte from getCmdByte and the little-endian address from addressToBytes, then append a
 * length byte, an optional payload and the same length byte again. parseFlags and parseResponse
 * read that layout in the other direction and return PropertyFlags and ResponseFrame instances.
 */
package app.ble.property;

import memcache.types.ChannelType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Class that enumerates all BLE mProperties.
 * Used also to centralizing mProperties parsing and casting.
 *
 */


public class PropertyTable {

    /**
     * One map is shared by every PropertyTable and by the static builders, and each constructor
     * call puts the same pairs again, replacing the earlier handlers. Keys are enum constants, so
     * like-named constants of different enum types, such as StorageProperties.enableStream and
     * StreamProperties.enableStream, are separate keys. A constant that was never put makes get
     * return null, and the builders then throw NullPointerException on the field access.
     */
    public static final HashMap<Enum, PropertyHandler> properties = new HashMap<Enum, PropertyHandler>();

    /**
     * Stream entries use codes 1280 to 1286. enableStream and disableStream here map to 1283 and
     * 1284, while the like-named StorageProperties constants map to 1554 and 1555.
     */
    public enum StreamProperties {
        samplingIntervalMs,
        liveStreaming,
        streamSelectionLive,
        enableStream,
        disableStream,
        liveStreamingIntervalToSamplingIntervalRatio,
        subsampledPlaybackRatio
    }

    /**
     * utc is registered as a charArray, not as a number, so its bytes come from that channel
     * type's codec. offsetMs is an Int32 entry.
     */
    public enum TimeProperties {
        utc,
        offsetMs,
        isUtcSet
    }

    public enum ConnectionProperties {
        numberOfLostResponses,
        registerToPushNotifications
    }

    /**
     * Storage codes run from 1536 to 1545 and go on at 1552. All of them exceed 255, so each needs
     * a two-byte address; 1536 is 0x0600, for example.
     */
    public enum StorageProperties {
        recording,
        playback,
        erase,
        isErasing,
        isStorageFull,
        isNewDataAvailable,
        writeAddress,
        readAddress,
        storageSize,
        endReadAddress,
        readProgress,
        streamSelectionRecord,
        enableStream,
        disableStream
    }

    /**
     * hashedDeviceId, challenge and challengeResponse sit at codes 0, 1 and 2, which
     * addressToBytes and getCmdByte reduce to a single address byte. The remaining entries start
     * at 768, which needs two bytes.
     */
    public enum NodeProperties {
        hashedDeviceId,
        challenge,
        challengeResponse,
        peerVerified,
        nodePowerStatus,
        nodeTypeAndId,
        nodeSystemStatus,
        customBleName,
        bootloaderVersion,
        lastErrorCode,
        lastErrorMsg,
        resetErrorQueue
    }


    public enum SupplyProperties {
        ownSupplyVoltageMv,
        extSupplyVoltageMv,
        radioPowerDbm,
        reset,
        syncMode
    }

    /**
     * ControlProperties.reset (6912) and SupplyProperties.reset (259) are distinct keys despite
     * the shared name, so the caller picks the code by choosing the enum.
     */
    public enum ControlProperties {
        reset,
        storeCalibData,
        retrieveCalibData,
        switchoffDelay
    }


    public enum VoltageProperties {
        maxVoltageMv,
        lowVoltageMv
    }

    public enum LightProperties {
        lightThreshold
    }

    public enum GpsProperties {
        generateEvents,
        proxRssiCutOff,
        proxOnWindow,
        gpsAcqPeriod,
        gpsAcqOn,
        gpsTrackPeriod,
        gpsTrackOn,
        gpsMaxHdop,
        proxOffWindow,
        lastFix,
        forceGpsOn,
    }


    public enum AdvertisingProperties {
        advIntervalMs,
        alternatingIntervalMs
    }

    /**
     * streamRawData and streamEventData appear here at 4098 and 4099 and also in
     * CalibrationControlProperties at 5376 and 5377. Which code is used depends only on the enum
     * type of the key.
     */
    public enum SamplingProperties {
        samplingIntervalHighFrequencyMs,
        samplingHighFrequency,
        streamRawData,
        streamEventData,
        streamFeatures
    }

    public enum ImuProperties {
        streamImuTimestamps,
        streamImuRawData,
        streamImuQuat,
        imuDelaySwitchOff,
        advQuatIntervalMs,
        advQuat
    }

    public enum CalibrationControlProperties {
        streamRawData,
        streamEventData,
        calibrateInclination,
        deleteCalibration
    }

    /**
     * MotionProperties and AmplitudeProperties share noMotionToMotionThreshold,
     * noMotionToMotionThresholdHysteresis, windowAnalysisMs and currentState. Their codes fall in
     * 5632 to 5637 and in 4352 to 4359 respectively.
     */
    public enum MotionProperties {
        validAccRanges,
        noMotionToMotionThreshold,
        noMotionToMotionThresholdHysteresis,
        windowAnalysisMs,
        timePercentage,
        currentState
    }

    /**
     * AudioGainResistanceConfig and AudioGainConfig are put with identical arguments at codes 5121
     * and 5122, so either enum yields the same command frames.
     */
    public enum AudioGainResistanceConfig {
        maxAudioGainResistance,
        audioGainResistance
    }

    public enum AudioGainConfig {
        maxAudioGainResistance,
        audioGainResistance
    }

    public enum CalibrationProperties {
        calibrationData,
        maxCalibrationDataLenPerBank,
        lastCalibrationUtc,
        erase,
        bankNumber,
        numberOfAvailableBanks
    }

    /**
     * DigpotResistanceProperties uses codes 4609 to 4617, while the like-named DigpotProperties
     * constants use 6656 to 6659, so the two enums address different codes.
     */
    public enum DigpotResistanceProperties {
        digpotMaxResistance,
        digpotFsrResistance0,
        digpotFsrResistance1,
        digpotFsrResistance2,
        digpotFsrResistance3,
        digpotFsrResistance4,
        digpotFsrResistance5,
        digpotFsrResistance6,
        digpotAudioGainResistance
    }

    public enum DigpotProperties {
        digpotMaxResistance,
        digpotFsrResistance0,
        digpotFsrResistance1,
        digpotFsrResistance2
    }

    public enum AmplitudeProperties {
        currentAmplitudeLowFrequencySignal,
        currentAmplitudeHighFrequencySignalAfterIir,
        currentAmplitudeHighFrequencySignal,
        noMotionToMotionThreshold,
        noMotionToMotionThresholdHysteresis,
        motionToVibrationAmplitudeRatioThreshold,
        windowAnalysisMs,
        currentState
    }

    /**
     * All eleven battery entries, codes 5888 to 5898, carry the ".sdk" group string. The first six
     * end with the integer 2 and the last five end with 6.
     */
    public enum BatteryProperties {
        remainingCharge,
        estimatedActiveTimeRemaining,
        estimatedStandbyTimeRemaining,
        alpha,
        beta,
        gamma,
        stateMachine,
        timeSpentStandbySinceFullCharge,
        timeSpentActiveSinceFullCharge,
        timeSpentStandbySinceEver,
        timeSpentActiveSinceEver
    }

    /**
     * RawDataProperties occupies codes 6400 to 6403. The two stream switches are Bool, and the two
     * current readings are charArray.
     */
    public enum RawDataProperties {
        streamTHRawData,
        streamHeatFluxRawData,
        currentTHRawData,
        currentHeatFluxRawData
    }

    /**
     * Fills the shared static map, and until one instance exists getCmdSet and getCmdGet find no
     * handler. Every later construction re-puts all entries with new PropertyHandler objects, so a
     * handler fetched earlier is no longer the one stored.
     */
    public PropertyTable() {

        // ----------------------------------------------------------
        // ------------- Battery ----------------
        properties.put(BatteryProperties.remainingCharge, new PropertyHandler(ChannelType.UInt8, 5888, true, false, ".sdk", 2));
        // Each handler receives a channel type, a numeric code, two flags, a group string and a
        // final integer. getCmdSet and getCmdGet read the handler's index field as the address and
        // its readable and writable fields as the access check.
        properties.put(BatteryProperties.estimatedActiveTimeRemaining, new PropertyHandler(ChannelType.UInt32, 5889, true, false, ".sdk", 2));
        properties.put(BatteryProperties.estimatedStandbyTimeRemaining, new PropertyHandler(ChannelType.UInt32, 5890, true, false, ".sdk", 2));
        properties.put(BatteryProperties.alpha, new PropertyHandler(ChannelType.Int16, 5891, true, false, ".sdk", 2));
        properties.put(BatteryProperties.beta, new PropertyHandler(ChannelType.Int16, 5892, true, false, ".sdk", 2));
        properties.put(BatteryProperties.gamma, new PropertyHandler(ChannelType.Int16, 5893, true, false, ".sdk", 2));
        properties.put(BatteryProperties.stateMachine, new PropertyHandler(ChannelType.UInt32, 5894, true, false, ".sdk", 6));
        properties.put(BatteryProperties.timeSpentStandbySinceFullCharge, new PropertyHandler(ChannelType.UInt32, 5895, true, false, ".sdk", 6));
        properties.put(BatteryProperties.timeSpentActiveSinceFullCharge, new PropertyHandler(ChannelType.UInt32, 5896, true, false, ".sdk", 6));
        properties.put(BatteryProperties.timeSpentStandbySinceEver, new PropertyHandler(ChannelType.UInt32, 5897, true, false, ".sdk", 6));
        properties.put(BatteryProperties.timeSpentActiveSinceEver, new PropertyHandler(ChannelType.UInt32, 5898, true, false, ".sdk", 6));

        // ----------------------------------------------------------
        // ------------- CalibrationControl ----------------
        properties.put(CalibrationControlProperties.streamRawData, new PropertyHandler(ChannelType.Bool, 5376, true, true, ".firmware", 0));
        properties.put(CalibrationControlProperties.streamEventData, new PropertyHandler(ChannelType.Bool, 5377, true, true, ".firmware", 0));
        // Void entries such as this one carry no data. Calling getCmdSet with a null value leaves
        // the payload empty, so the frame holds only the header, the address and two length bytes.
        properties.put(CalibrationControlProperties.calibrateInclination, new PropertyHandler(ChannelType.Void, 5378, false, true, ".firmware", 0));
        properties.put(CalibrationControlProperties.deleteCalibration, new PropertyHandler(ChannelType.Void, 5379, false, true, ".firmware", 0));

        // ------------------------------------------------------
        // ------------- DigpotResistance ----------------
        properties.put(DigpotResistanceProperties.digpotMaxResistance, new PropertyHandler(ChannelType.UInt32, 4609, true, false, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance0, new PropertyHandler(ChannelType.UInt32, 4610, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance1, new PropertyHandler(ChannelType.UInt32, 4611, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance2, new PropertyHandler(ChannelType.UInt32, 4612, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance3, new PropertyHandler(ChannelType.UInt32, 4613, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance4, new PropertyHandler(ChannelType.UInt32, 4614, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance5, new PropertyHandler(ChannelType.UInt32, 4615, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotFsrResistance6, new PropertyHandler(ChannelType.UInt32, 4616, true, true, ".firmware", 0));
        properties.put(DigpotResistanceProperties.digpotAudioGainResistance, new PropertyHandler(ChannelType.UInt32, 4617, true, true, ".firmware", 0));

        // ----------------------------------------------------------
        // ------------- Storage ----------------
        properties.put(StorageProperties.recording, new PropertyHandler(ChannelType.Bool, 1536, true, true, ".sdk", 0));
        properties.put(StorageProperties.playback, new PropertyHandler(ChannelType.Bool, 1537, true, true, ".sdk", 0));
        // Worked frame, with an index of 1538 (0x0602) and no extra flag: getCmdSet with a null
        // value gives header 0x81, address bytes 0x02 0x06 and length byte 5 twice, five bytes in
        // all.
        properties.put(StorageProperties.erase, new PropertyHandler(ChannelType.Void, 1538, false, true, ".sdk", 0));
        properties.put(StorageProperties.isErasing, new PropertyHandler(ChannelType.Bool, 1539, true, false, ".sdk", 0));
        properties.put(StorageProperties.isStorageFull, new PropertyHandler(ChannelType.Bool, 1540, true, false, ".sdk", 0));
        properties.put(StorageProperties.isNewDataAvailable, new PropertyHandler(ChannelType.Bool, 1541, true, true, ".sdk", 0));
        properties.put(StorageProperties.writeAddress, new PropertyHandler(ChannelType.UInt32, 1542, true, false, ".sdk", 0));
        properties.put(StorageProperties.readAddress, new PropertyHandler(ChannelType.UInt32, 1543, true, true, ".sdk", 0));
        properties.put(StorageProperties.storageSize, new PropertyHandler(ChannelType.UInt32, 1544, true, false, ".sdk", 0));
        properties.put(StorageProperties.endReadAddress, new PropertyHandler(ChannelType.UInt32, 1545, true, true, ".sdk", 0));
        properties.put(StorageProperties.readProgress, new PropertyHandler(ChannelType.UInt32, 1552, true, false, ".sdk", 0));
        properties.put(StorageProperties.streamSelectionRecord, new PropertyHandler(ChannelType.charArray, 1553, true, true, ".sdk", 0));
        properties.put(StorageProperties.enableStream, new PropertyHandler(ChannelType.UInt8, 1554, false, true, ".sdk", 0));
        properties.put(StorageProperties.disableStream, new PropertyHandler(ChannelType.UInt8, 1555, false, true, ".sdk", 0));


        // ---------------------------------------------------------------
        // ------------- ConnectionProperties ----------------
        properties.put(ConnectionProperties.numberOfLostResponses, new PropertyHandler(ChannelType.UInt32, 1792, true, false, ".sdk", 0));
        properties.put(ConnectionProperties.registerToPushNotifications, new PropertyHandler(ChannelType.Bool, 1793, true, true, ".sdk", 14));

        // ---------------------------------------------------------------
        // ------------- TimeProperties ----------------
        properties.put(TimeProperties.utc, new PropertyHandler(ChannelType.charArray, 1024, true, true, ".sdk", 0));
        properties.put(TimeProperties.offsetMs, new PropertyHandler(ChannelType.Int32, 1025, false, true, ".sdk", 0));
        properties.put(TimeProperties.isUtcSet, new PropertyHandler(ChannelType.Bool, 1026, true, false, ".sdk", 0));

        // -----------------------------------------------------------------------------
        // ------------- AudioGainResistanceConfig ----------------
        properties.put(AudioGainResistanceConfig.maxAudioGainResistance, new PropertyHandler(ChannelType.UInt32, 5121, true, false, ".firmware", 515));
        properties.put(AudioGainResistanceConfig.audioGainResistance, new PropertyHandler(ChannelType.UInt32, 5122, true, true, ".firmware", 515));

        // ---------------------------------------------------------------------
        // ------------- MotionProperties ----------------
        properties.put(MotionProperties.validAccRanges, new PropertyHandler(ChannelType.charArray, 5632, true, true, ".firmware", 0));
        properties.put(MotionProperties.noMotionToMotionThreshold, new PropertyHandler(ChannelType.UInt32, 5633, true, true, ".firmware", 0));
        properties.put(MotionProperties.noMotionToMotionThresholdHysteresis, new PropertyHandler(ChannelType.UInt32, 5634, true, true, ".firmware", 0));
        properties.put(MotionProperties.windowAnalysisMs, new PropertyHandler(ChannelType.UInt32, 5635, true, true, ".firmware", 0));
        properties.put(MotionProperties.timePercentage, new PropertyHandler(ChannelType.UInt8, 5636, true, true, ".firmware", 0));
        properties.put(MotionProperties.currentState, new PropertyHandler(ChannelType.UInt8, 5637, true, false, ".firmware", 0));
        
        // ---------------------------------------------------------------------
        // ------------- ImuProperties ----------------
        properties.put(ImuProperties.streamImuTimestamps, new PropertyHandler(ChannelType.Bool, 4864, true, true, ".firmware", 0));
        properties.put(ImuProperties.streamImuRawData, new PropertyHandler(ChannelType.Bool, 4865, true, true, ".firmware", 0));
        properties.put(ImuProperties.streamImuQuat, new PropertyHandler(ChannelType.Bool, 4866, true, true, ".firmware", 0));
        properties.put(ImuProperties.imuDelaySwitchOff, new PropertyHandler(ChannelType.UInt32, 4867, true, true, ".firmware", 0));
        properties.put(ImuProperties.advQuatIntervalMs, new PropertyHandler(ChannelType.UInt16, 4868, true, true, ".firmware", 515));
        properties.put(ImuProperties.advQuat, new PropertyHandler(ChannelType.Bool, 4869, true, true, ".firmware", 515));

        // ---------------------------------------------------------------------
        // ------------- ControlProperties ----------------
        properties.put(ControlProperties.reset, new PropertyHandler(ChannelType.Void, 6912, false, true, ".sdk", 8));
        properties.put(ControlProperties.storeCalibData, new PropertyHandler(ChannelType.Void, 6913, false, true, ".sdk", 8));
        properties.put(ControlProperties.retrieveCalibData, new PropertyHandler(ChannelType.Void, 6914, false, true, ".sdk", 8));
        properties.put(ControlProperties.switchoffDelay, new PropertyHandler(ChannelType.UInt32, 6915, true, true, ".sdk", 12));

        // ----------------------------------------------------------------------
        // ------------- DigpotProperties ----------------
        properties.put(DigpotProperties.digpotMaxResistance, new PropertyHandler(ChannelType.UInt32, 6656, true, false, ".firmware", 0));
        properties.put(DigpotProperties.digpotFsrResistance0, new PropertyHandler(ChannelType.UInt32, 6657, true, true, ".firmware", 0));
        properties.put(DigpotProperties.digpotFsrResistance1, new PropertyHandler(ChannelType.UInt32, 6658, true, true, ".firmware", 0));
        properties.put(DigpotProperties.digpotFsrResistance2, new PropertyHandler(ChannelType.UInt32, 6659, true, true, ".firmware", 0));

        // ---------------------------------------------------------------------
        // ------------- SupplyProperties ---------------
        properties.put(SupplyProperties.ownSupplyVoltageMv, new PropertyHandler(ChannelType.UInt16, 256, true, false, ".sdk", 0));
        properties.put(SupplyProperties.extSupplyVoltageMv, new PropertyHandler(ChannelType.UInt16, 257, true, false, ".sdk", 0));
        properties.put(SupplyProperties.radioPowerDbm, new PropertyHandler(ChannelType.Int8, 258, true, true, ".sdk", 0));
        properties.put(SupplyProperties.reset, new PropertyHandler(ChannelType.Void, 259, false, true, ".sdk", 0));
        properties.put(SupplyProperties.syncMode, new PropertyHandler(ChannelType.UInt8, 260, true, true, ".sdk", 9));

        // ---------------------------------------------------------------------
        // ------------- NodeProperties ---------------
        properties.put(NodeProperties.hashedDeviceId, new PropertyHandler(ChannelType.charArray, 0, true, false, ".sdk", 0));
        // Code 1 fits in one address byte: getCmdByte puts 0 in the count bits and addressToBytes
        // returns {0x01}.
        properties.put(NodeProperties.challenge, new PropertyHandler(ChannelType.charArray, 1, true, false, ".sdk", 0));
        properties.put(NodeProperties.challengeResponse, new PropertyHandler(ChannelType.charArray, 2, false, true, ".sdk", 0));
        properties.put(NodeProperties.peerVerified, new PropertyHandler(ChannelType.Bool, 768, true, false, ".sdk", 0));
        properties.put(NodeProperties.nodePowerStatus, new PropertyHandler(ChannelType.charArray, 769, true, false, ".sdk", 0));
        properties.put(NodeProperties.nodeTypeAndId, new PropertyHandler(ChannelType.charArray, 770, true, false, ".sdk", 0));
        properties.put(NodeProperties.nodeSystemStatus, new PropertyHandler(ChannelType.charArray, 771, true, false, ".sdk", 0));
        properties.put(NodeProperties.customBleName, new PropertyHandler(ChannelType.charArray, 772, true, true, ".sdk", 0));
        properties.put(NodeProperties.bootloaderVersion, new PropertyHandler(ChannelType.UInt16, 773, true, false, ".sdk", 3));
        properties.put(NodeProperties.lastErrorCode, new PropertyHandler(ChannelType.charArray, 774, true, false, ".sdk", 10));
        properties.put(NodeProperties.lastErrorMsg, new PropertyHandler(ChannelType.charArray, 775, true, false, ".sdk", 10));
        properties.put(NodeProperties.resetErrorQueue, new PropertyHandler(ChannelType.Void, 776, false, true, ".sdk", 15));

        // -------------------------------------------------------------------------
        // ------------- StreamProperties ---------------
        properties.put(StreamProperties.samplingIntervalMs, new PropertyHandler(ChannelType.UInt32, 1280, true, true, ".sdk", 0));
        properties.put(StreamProperties.liveStreaming, new PropertyHandler(ChannelType.Bool, 1281, true, true, ".sdk", 0));
        properties.put(StreamProperties.streamSelectionLive, new PropertyHandler(ChannelType.charArray, 1282, true, true, ".sdk", 0));
        properties.put(StreamProperties.enableStream, new PropertyHandler(ChannelType.UInt8, 1283, false, true, ".sdk", 0));
        properties.put(StreamProperties.disableStream, new PropertyHandler(ChannelType.UInt8, 1284, false, true, ".sdk", 0));
        properties.put(StreamProperties.liveStreamingIntervalToSamplingIntervalRatio, new PropertyHandler(ChannelType.UInt32, 1285, true, true, ".sdk", 5));
        properties.put(StreamProperties.subsampledPlaybackRatio, new PropertyHandler(ChannelType.UInt32, 1286, true, true, ".sdk", 13));

        // -------------------------------------------------------------------------
        // ------------- LightProperties ---------------
        properties.put(LightProperties.lightThreshold, new PropertyHandler(ChannelType.Int32, 7424, true, true, ".firmware", 0));

        // ----------------------------------------------------------------------------------
        // ------------- CalibrationProperties ---------------
        properties.put(CalibrationProperties.calibrationData, new PropertyHandler(ChannelType.charArray, 2048, true, true, ".sdk", 0));
        properties.put(CalibrationProperties.maxCalibrationDataLenPerBank, new PropertyHandler(ChannelType.UInt8, 2049, true, false, ".sdk", 0));
        properties.put(CalibrationProperties.lastCalibrationUtc, new PropertyHandler(ChannelType.UInt32, 2050, true, false, ".sdk", 0));
        properties.put(CalibrationProperties.erase, new PropertyHandler(ChannelType.Void, 2051, false, true, ".sdk", 0));
        properties.put(CalibrationProperties.bankNumber, new PropertyHandler(ChannelType.UInt8, 2052, true, true, ".sdk", 0));
        properties.put(CalibrationProperties.numberOfAvailableBanks, new PropertyHandler(ChannelType.UInt8, 2053, true, false, ".sdk", 0));

        // --------------------------------------------------------------------
        // ------------- VoltageProperties ---------------
        properties.put(VoltageProperties.maxVoltageMv, new PropertyHandler(ChannelType.UInt16, 512, true, false, ".sdk", 0));
        properties.put(VoltageProperties.lowVoltageMv, new PropertyHandler(ChannelType.UInt16, 513, true, false, ".sdk", 0));

        // -----------------------------------------------------------------------------
        // ------------- RawDataProperties ---------------
        properties.put(RawDataProperties.streamTHRawData, new PropertyHandler(ChannelType.Bool, 6400, true, true, ".firmware", 0));
        properties.put(RawDataProperties.streamHeatFluxRawData, new PropertyHandler(ChannelType.Bool, 6401, true, true, ".firmware", 0));
        properties.put(RawDataProperties.currentTHRawData, new PropertyHandler(ChannelType.charArray, 6402, true, false, ".firmware", 0));
        properties.put(RawDataProperties.currentHeatFluxRawData, new PropertyHandler(ChannelType.charArray, 6403, true, false, ".firmware", 0));

        // ----------------------------------------------------------------------------------------------------------------
        // ------------- AmplitudeProperties ---------------
        properties.put(AmplitudeProperties.currentAmplitudeLowFrequencySignal, new PropertyHandler(ChannelType.UInt32, 4352, true, false, ".firmware", 0));
        properties.put(AmplitudeProperties.currentAmplitudeHighFrequencySignalAfterIir, new PropertyHandler(ChannelType.UInt32, 4353, true, false, ".firmware", 0));
        properties.put(AmplitudeProperties.currentAmplitudeHighFrequencySignal, new PropertyHandler(ChannelType.UInt32, 4354, true, false, ".firmware", 0));
        properties.put(AmplitudeProperties.noMotionToMotionThreshold, new PropertyHandler(ChannelType.UInt32, 4355, true, true, ".firmware", 0));
        properties.put(AmplitudeProperties.noMotionToMotionThresholdHysteresis, new PropertyHandler(ChannelType.UInt32, 4356, true, true, ".firmware", 0));
        properties.put(AmplitudeProperties.motionToVibrationAmplitudeRatioThreshold, new PropertyHandler(ChannelType.UInt8, 4357, true, true, ".firmware", 0));
        properties.put(AmplitudeProperties.windowAnalysisMs, new PropertyHandler(ChannelType.UInt32, 4358, true, true, ".firmware", 0));
        properties.put(AmplitudeProperties.currentState, new PropertyHandler(ChannelType.UInt8, 4359, true, false, ".firmware", 0));

        // ----------------------------------------------------------------------------------
        // ------------------- GPS --------------------------------------------------------
        properties.put(GpsProperties.generateEvents, new PropertyHandler(ChannelType.Bool, 7168, true, true, ".firmware", 0));
        properties.put(GpsProperties.proxRssiCutOff, new PropertyHandler(ChannelType.Int8, 7169, true, true, ".firmware", 0));
        properties.put(GpsProperties.proxOnWindow, new PropertyHandler(ChannelType.Int16, 7170, true, true, ".firmware", 0));
        properties.put(GpsProperties.gpsAcqPeriod, new PropertyHandler(ChannelType.Int16, 7171, true, true, ".firmware", 0));
        properties.put(GpsProperties.gpsAcqOn, new PropertyHandler(ChannelType.Int16, 7172, true, true, ".firmware", 0));
        properties.put(GpsProperties.gpsTrackPeriod, new PropertyHandler(ChannelType.Int16, 7173, true, true, ".firmware", 0));
        properties.put(GpsProperties.gpsTrackOn, new PropertyHandler(ChannelType.Int16, 7174, true, true, ".firmware", 0));
        properties.put(GpsProperties.gpsMaxHdop, new PropertyHandler(ChannelType.Int32, 7175, true, true, ".firmware", 0));
        properties.put(GpsProperties.proxOffWindow, new PropertyHandler(ChannelType.Int16, 7176, true, true, ".firmware", 0));
        properties.put(GpsProperties.lastFix, new PropertyHandler(ChannelType.charArray, 7177, true, false, ".firmware", 0));
        properties.put(GpsProperties.forceGpsOn, new PropertyHandler(ChannelType.Bool, 7178, true, true, ".firmware", 2));

        // -----------------------------------------------------------------------
        // ------------- AdvertisingProperties ---------------
        properties.put(AdvertisingProperties.advIntervalMs, new PropertyHandler(ChannelType.UInt16, 6144, false, true, ".firmware", 0));
        properties.put(AdvertisingProperties.alternatingIntervalMs, new PropertyHandler(ChannelType.UInt16, 6145, true, true, ".firmware", 258));

        // -----------------------------------------------------------------------------
        // ------------- AudioGainConfig ---------------
        properties.put(AudioGainConfig.maxAudioGainResistance, new PropertyHandler(ChannelType.UInt32, 5121, true, false, ".firmware", 515));
        // These repeat codes 5121 and 5122, already put for AudioGainResistanceConfig above, so
        // both keys produce the same frames.
        properties.put(AudioGainConfig.audioGainResistance, new PropertyHandler(ChannelType.UInt32, 5122, true, true, ".firmware", 515));

        // ---------------------------------------------------------------------------
        // ------------- SamplingProperties ---------------
        properties.put(SamplingProperties.samplingIntervalHighFrequencyMs, new PropertyHandler(ChannelType.UInt32, 4096, true, true, ".firmware", 0));
        properties.put(SamplingProperties.samplingHighFrequency, new PropertyHandler(ChannelType.Bool, 4097, true, true, ".firmware", 0));
        properties.put(SamplingProperties.streamRawData, new PropertyHandler(ChannelType.Bool, 4098, true, true, ".firmware", 0));
        properties.put(SamplingProperties.streamEventData, new PropertyHandler(ChannelType.Bool, 4099, true, true, ".firmware", 0));
        properties.put(SamplingProperties.streamFeatures, new PropertyHandler(ChannelType.Bool, 4100, true, true, ".firmware", 0));
    }

    /**
     * Compute the first byte in the BLE-command packet for targeting a property exposed by the device
     * @param address Byte-address of the mProperties
     * @param isGet Boolean for get operation
     * @param isSet Boolean for set operation
     * @param hasExtraFlag Boolean for setting the extra flag bit
     * @return The byte to be used as first element of the BLE-command
     * @throws Throwable if get and set are both or neither requested, or the address is too long
     */
    public static byte getCmdByte(int address, boolean isGet, boolean isSet, boolean hasExtraFlag) throws Throwable {

        // Exactly one of get or set must be requested. Equal flags, both true or both false, end
        // in this Throwable.
        if (isSet == isGet)
            throw new Throwable("Properties::getCmdByte attempted to run set and get operations simultaneously on a property!");

        // A set sets bit 7, and a clear bit 7 means a get. Bit 6 carries the extra flag.
        int setFlag = (isSet ? (1 << 7) : 0);
        int extraFlag = (hasExtraFlag ? (1 << 6) : 0);

        // The low six bits hold the address byte count minus one, taken as floor(log base 256 of
        // address). 255 gives about 0.999 and so 0, one byte; 1536 gives about 1.32 and so 1, two
        // bytes. For address 0 the logarithm is negative infinity and the cast yields
        // Integer.MIN_VALUE, whose low byte is zero, so the count bits come out as 0.
        double tempByte8Count = Math.log(address) / Math.log(256);
        int byte8Count = (int) tempByte8Count;
        // The count must fit in the six bits left beside the two flag bits, and 0x3F is the
        // largest value they hold.
        if (byte8Count > 0x3F) {
            throw new Throwable("Properties::getCmdByte mProperties with addresses more than 63 bytes long are not supported!");
        }

        // Worked example: a set with no extra flag on address 1536 gives 0x80 | 0x00 | 0x01 =
        // 0x81.
        int result = setFlag | extraFlag | byte8Count;
        // Writing the int little-endian puts its lowest byte first, so res[0] equals result &
        // 0xFF. Higher bits are dropped, including the sign bit from the address-0 case.
        byte[] res = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(result).array();

        return res[0];
    }

    /**
     * Utility that converts an address int to bytes
     * @param address Byte-address of the properties
     * @return Array of bytes representing the input address
     */
    public static byte[] addressToBytes(int address) {

        // an address of 0 still takes one byte
        int neededLength = Math.max(1, (int) (Math.log(address) / Math.log(256)) + 1);
        // Writes the address little-endian and keeps the first neededLength bytes, which are the
        // low-order ones. 1536 (0x0600) becomes {0x00, 0x06}, and 5 becomes {0x05}. The length is
        // the count getCmdByte encodes plus one, the same rule parseResponse uses to size the
        // address.
        byte[] result = java.util.Arrays.copyOfRange(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(address).array(), 0, neededLength);

        return result;
    }

    /**
     * Utility that compute the command-packet sent as BLE mProperties write function to the device
     * @param identifier Unique enum identifier of the mProperties
     * @param value Object to be converted to bytes and set
     * @param hasExtraFlag Boolean for setting the extra flag bit
     * @return The expected command packet as bytes
     * @throws Throwable if the property cannot be written
     */
    public static byte[] getCmdSet(Enum identifier, Object value, boolean hasExtraFlag) throws Throwable {

        // Only handlers whose writable field is true get past this check; the others throw before
        // any encoding happens. A key missing from the map throws NullPointerException here.
        if (!properties.get(identifier).writable) {
            throw new Throwable("Properties::getCmdSet cannot write property " + identifier.toString() + ": property cannot be written!");
        }
        // Stays empty when value is null, and the frame then carries no payload.
        byte[] payloadBytes = new byte[]{};
        // Keeps 0 if getCmdByte throws. That exception is printed below and not rethrown.
        byte firstElement = 0;


        // If the codec throws, the failure is printed and passed on, so no frame is built.
        try {
            if (value != null)
                payloadBytes = properties.get(identifier).codec.encode(value);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw throwable;
        }

        // The handler's index serves as the address both here and in the header byte's count bits.
        byte[] addressBytes = addressToBytes(properties.get(identifier).index);


        try {
            firstElement = getCmdByte(properties.get(identifier).index, false, true, hasExtraFlag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The byte counts every frame byte: the header, the address, the payload and its own two
        // copies. A two-byte address with a four-byte payload gives 3 + 4 + 2 = 9, matching the
        // nine bytes written. The cast keeps only the low eight bits, so a count above 255 wraps.
        byte checksum = (byte) (3 + payloadBytes.length + addressBytes.length);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Frame order is header, little-endian address, length byte, payload, then the same
            // length byte as trailer. parseResponse reads this layout and compares the byte after
            // the address with the last byte.
            outputStream.write(firstElement);
            outputStream.write(addressBytes);
            outputStream.write(checksum);
            outputStream.write(payloadBytes);
            outputStream.write(checksum);
        } catch (IOException e) {
            // ByteArrayOutputStream inherits write(byte[]) from OutputStream, which declares
            // IOException, hence this catch. On that path the method returns null instead of a
            // frame.
            e.printStackTrace();
            return null;
        }

        return outputStream.toByteArray();

    }

    /**
     * Utility that compute the command-packet sent as BLE mProperties read function to the device
     * @param identifier Unique enum identifier of the mProperties
     * @param hasExtraFlag Boolean for setting the extra flag bit
     * @return The expected command packet as bytes, or null if the property cannot be read
     */
    public static byte[] getCmdGet(Enum identifier, boolean hasExtraFlag) {

        // Unlike getCmdSet, which throws, this method reports an unreadable property on standard
        // output and returns null, so callers must check for null.
        if (!properties.get(identifier).readable) {
            System.out.println("Properties::getCmdGet cannot read property " + identifier.toString() + ": property cannot be read!");
            return null;
        }

        byte[] addressBytes = addressToBytes(properties.get(identifier).index);
        byte firstElement = 0;
        try {
            // Requests a get, so bit 7 stays clear and the byte is either 0x40 or 0 combined with
            // the address count bits.
            firstElement = getCmdByte(properties.get(identifier).index, true, false, hasExtraFlag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // With no payload, the length byte is 3 plus the address bytes. For address 1544 (0x0608)
        // without the extra flag, the frame is 0x01, 0x08, 0x06, 0x05, 0x05.
        byte checksum = (byte) (3 + addressBytes.length);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(firstElement);
            outputStream.write(addressBytes);
            outputStream.write(checksum);
            // The length byte is written twice in a row because no payload lies between the
            // leading copy and the trailer.
            outputStream.write(checksum);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputStream.toByteArray();

    }

    /**
     * Inner, non-static class: instances need an enclosing PropertyTable. isRead and isWrite are not
     * checked for consistency here, but parseFlags always sets exactly one.
     */
    public class PropertyFlags {
        /**
         * Taken from bit 6 of the header byte.
         */
        public boolean hasExtraFlag;
        public boolean isRead;
        public boolean isWrite;

        /**
         * Arguments come in the order get, set, extra flag, while the fields are declared with the
         * extra flag first; parseFlags passes them in constructor order.
         */
        public PropertyFlags(boolean get, boolean set, boolean extraFlag) {
            this.hasExtraFlag = extraFlag;
            this.isRead = get;
            this.isWrite = set;
        }
    }

    /**
     * Reads the two flag bits of a header byte in the layout getCmdByte writes. It ignores the six
     * address-count bits. Because PropertyFlags is an inner class, this must run on a
     * PropertyTable instance.
     */
    public PropertyFlags parseFlags(byte propertyHeader) {

        // The byte is sign-extended to int before the shift, so a header such as 0x81 shifts to
        // -1. Masking with 1 keeps just bit 7, giving 1.
        int isSet = (propertyHeader >> 7) & 1;
        int extraFlag = (propertyHeader >> 6) & 1;

        // Header 0x41 yields isRead true, isWrite false and hasExtraFlag true. Header 0x81 yields
        // isWrite true and hasExtraFlag false.
        PropertyFlags result = new PropertyFlags(isSet == 0, isSet != 0, extraFlag != 0);
        return result;
    }

    /**
     * Filled by parseResponse. header is the raw first byte, address is the little-endian address
     * widened to int, and data holds the bytes between the leading length byte and the trailer.
     * checksum is the leading length byte sign-extended to int, so 0x85 is stored as -123.
     */
    public class ResponseFrame {
        public byte header;
        public byte[] data;
        public int address;
        public int checksum;
    }

    /**
     * Utility that parses a response from a property exposed by the device.
     * @param byteStream List of bytes to be parsed (as it comes from the bluetooth characteristic)
     * @return The structure with the little-endian attributes of the response.
     */
    public ResponseFrame parseResponse(LinkedList<Byte> byteStream) {

        // Four bytes is the smallest frame: the header, one address byte, the length byte and the
        // trailer.
        if (byteStream.size() < 4) {
            return null;
        }

        ResponseFrame propertyStream = new ResponseFrame();

        int index = 0;
        propertyStream.header = byteStream.get(index);

        // As in getCmdByte, the low six bits of the header give the address length minus one. The
        // mask drops both flags and any sign extension of the byte.
        int addrSize = (propertyStream.header & 0x3F) + 1;
        // The buffer is zero-filled, so an address shorter than four bytes keeps zeros in its high
        // positions and the little-endian read yields the plain value.
        byte[] addrBuffer = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
        // An address longer than four bytes cannot fit an int, and a frame shorter than header,
        // address, length byte and trailer cannot be split. Both cases return null.
        if (addrSize > addrBuffer.length || byteStream.size() < addrSize + 3) {
            return null;
        }
        // index is pre-incremented, so the address comes from positions 1 through addrSize, and
        // index is left on the last address byte.
        for (int i = 0; i < addrSize; i++) {
            addrBuffer[i] = byteStream.get(++index);
        }
        // Example: header 0x01 followed by bytes 0x08 0x06 gives addrSize 2 and address 0x0608,
        // which is 1544.
        propertyStream.address = ByteBuffer.wrap(addrBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Steps to the leading length byte, which sits right after the address.
        ++index;
        // Both bytes unbox from Byte and sign-extend in the same way, so this compares raw byte
        // values. Only the two copies are compared with each other; their value is not checked
        // against the frame size.
        int responseChecksum = byteStream.get(index);
        int receivedChecksum = byteStream.get(byteStream.size() - 1);
        if (responseChecksum != receivedChecksum) {
            return null;
        }
        propertyStream.checksum = responseChecksum;
        // The payload is whatever lies between the leading length byte and the trailer. For the
        // six-byte frame 0x01, 0x08, 0x06, 0x06, 0x2A, 0x06 that is 6 - 2 - 3 = 1 byte, 0x2A. A
        // frame of exactly addrSize + 3 bytes gives empty data.
        propertyStream.data = new byte[byteStream.size() - addrSize - 3];

        // Pre-increment continues from the length byte, so reading stops just before the trailer
        // at position size - 1.
        for (int i = 0; i < byteStream.size() - addrSize - 3; i++) {
            propertyStream.data[i] = byteStream.get(++index);
        }
        return propertyStream;
    }
}
