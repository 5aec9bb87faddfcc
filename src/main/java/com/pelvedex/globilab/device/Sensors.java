/*
 * Maps integer sensor IDs to display metadata and turns raw bytes from a device into physical
 * values. getSensorData switches on an ID to build a Bundle of name, unit, range, typical value,
 * precision, icon and split count, reading localized strings through the static ctx. The small
 * getters, format and convert's AIRPRESSURE clamp all rebuild that Bundle on each call. Readings
 * flow from getPhysicalValue, which takes one big-endian word, or four bytes for latitude and
 * longitude, and hands words to convert; its per-ID formulas or table interpolations yield the
 * value that format then renders as text. ctx must be set before any known ID is looked up.
 */
package com.pelvedex.globilab.device;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pelvedex.globilab.R;

/**
 * All members are static and the class keeps no instance state; the only mutable statics are ctx
 * and the two force offsets.
 */
public class Sensors {
    /**
     * NO_SENS converts to 0 in convert and takes 0 bytes in getNBytes; getSensorData has no case
     * for it, so it gets the default metadata with a null name and unit.
     */
    public static final int NO_SENS=0;
    public static final int UV=1;
    public static final int PH=2;
    public static final int CO=3;
    public static final int BAROMETER=4;
    public static final int IR_TEMP=5;
    public static final int HUMIDITY=6;
    public static final int GPS=7;
    public static final int GPS_LAT=8;
    public static final int GPS_LONG=9;
    public static final int GPS_SPEED=10;
    public static final int GPS_ANGLE=11;
    public static final int AMB_TEMP=12;
    public static final int EXT_TEMP=13;
    public static final int COLORIMETER=14;
    public static final int COLORIMETER_R=15;
    public static final int COLORIMETER_G=16;
    public static final int COLORIMETER_B=17;
    public static final int AMB_TEMP_NTC=18;
    public static final int EXT_TEMP_NTC=19;
    public static final int LIGHT=20;
    public static final int SOUND=21;
    public static final int HEARTRATE=22;
    public static final int HEARTRATE_RATE=23;
    public static final int HEARTRATE_WAVE=24;
    public static final int DISTANCE=25;
    public static final int AIRPRESSURE=26;
    public static final int VOLTAGE=27;
    public static final int CURRENT=28;
    public static final int HUMIDITY_ANALOG=29;
    public static final int AMB_TEMP_NTC_CALC=30;
    public static final int TURBIDITY=31;
    public static final int EXTERNAL=32;//external analog
    public static final int MICROPHONE=33;
    public static final int VOLTAGE_LOW=34;
    public static final int ACCELERATION=35;
    public static final int ACCELERATION_X=36;
    public static final int ACCELERATION_Y=37;
    public static final int ACCELERATION_Z=38;
    public static final int EXTERNAL_B=39;//external analog
    public static final int DISSOLVED_OXYGEN=40;
    public static final int CONDUCTIVITY=41;
    public static final int THERMOCOUPLE=42;
    /**
     * IDs 43 through 46 have no constant. BAROMETER_KPA shares its display name with BAROMETER,
     * but convert divides its word by 100 instead of 10.
     */
    public static final int BAROMETER_KPA=47;
    /**
     * ION has no case in getSensorData, so it gets the default metadata; convert divides its word
     * by 10.
     */
    public static final int ION=48;
    public static final int MINI_VOLTAGE=49;
    public static final int MINI_CURRENT=50;

    /**
     * Range marker only; it equals PELVEDEX_CURRENT, and PELVEDEX_LAST equals
     * PELVEDEX_HEARTRATE_RATE. isExternal treats every ID from 101 to 114 inclusive as external,
     * so a new PELVEDEX ID must fall inside this range, or the markers must move.
     */
    public static final int PELVEDEX_FIRST=101;
    /**
     * The PELVEDEX IDs are declared out of numeric order, but each value from 101 to 114 is taken
     * exactly once, so the range test in isExternal covers exactly these sensors.
     */
    public static final int PELVEDEX_VOLTAGE30 =   110;
    public static final int PELVEDEX_VOLTAGE =     103;
    public static final int PELVEDEX_CURRENT =     101;
    public static final int PELVEDEX_CURRENT12 =   109;
    public static final int PELVEDEX_RESPIRATION = 102;
    public static final int PELVEDEX_MAGNETIC10 =  104;
    public static final int PELVEDEX_MAGNETIC02 =  105;
    public static final int PELVEDEX_HEARTRATE =   106;
    public static final int PELVEDEX_HEARTRATE_RATE = 114;
    public static final int PELVEDEX_TEMPERATURE = 107;
    public static final int PELVEDEX_CO2 =         108;
    public static final int PELVEDEX_THERMOCOUPLE = 111;
    public static final int PELVEDEX_PHOTOGATE =   112;
    public static final int PELVEDEX_PHOTOGATE_HEART =   113;
    public static final int PELVEDEX_LAST=114;

    public static final int VERNIER_CODE =299;
    /**
     * VERNIER_FIRST and VERNIER_LAST bound 300..337 and share their values with VERNIER_3DACC and
     * VERNIER_VOLTAGE; as duplicates they cannot also be case labels in a switch that already
     * names those sensors.
     */
    public static final int VERNIER_FIRST=300;
    public static final int VERNIER_3DACC=300;
    public static final int VERNIER_ANEMOMETER=301;
    public static final int VERNIER_BAROMETER=302;
    public static final int VERNIER_BLOOD_PRESSURE=303;
    public static final int VERNIER_CHARGE100=304;
    public static final int VERNIER_CO2_10000=305;
    public static final int VERNIER_CO2_100000=306;
    public static final int VERNIER_COLORIMETER=307;
    public static final int VERNIER_CONDUCTIVITY200=308;
    public static final int VERNIER_CONDUCTIVITY2000=309;
    public static final int VERNIER_CONDUCTIVITY20000=310;
    public static final int VERNIER_CURRENT=311;
    public static final int VERNIER_DISSOLVED_OXYGEN=312;
    public static final int VERNIER_EKG=313;
    public static final int VERNIER_ELECTRODE_AMPLIFIER=314;
    public static final int VERNIER_FLOW_RATE=315;
    public static final int VERNIER_FORCE10=316;
    public static final int VERNIER_FORCE50=317;
    public static final int VERNIER_GAS_PRESSURE=318;
    public static final int VERNIER_LIGHT600=319;
    public static final int VERNIER_LIGHT6000=320;
    public static final int VERNIER_LIGHT150000=321;
    public static final int VERNIER_MAGNETIC_FIELD_03=322;
    public static final int VERNIER_MAGNETIC_FIELD_64=323;
    public static final int VERNIER_MICROPHONE=324;
    public static final int VERNIER_O2_GAS_SENSOR=325;
    public static final int VERNIER_ORP=326;
    public static final int VERNIER_PH=327;
    public static final int VERNIER_PHOTOGATE=328;
    public static final int VERNIER_RELATIVE_HUMIDITY=329;
    public static final int VERNIER_RESPIRATION=330;
    public static final int VERNIER_SALINITY=331;
    public static final int VERNIER_SPIROMETER=332;
    public static final int VERNIER_SOUND_LEVEL=333;
    public static final int VERNIER_SOIL_MOISTURE=334;
    public static final int VERNIER_UVA=335;
    public static final int VERNIER_UVB=336;
    public static final int VERNIER_VOLTAGE=337;
    public static final int VERNIER_LAST=337;

    /**
     * ANDROID_FIRST equals ANDROID_LIGHT, so isAndroid counts the light sensor as an Android
     * sensor.
     */
    public static final int ANDROID_LIGHT=90;
    public static final int ANDROID_FIRST=90;
    public static final int ANDROID_TEMPERATURE=91;
    public static final int ANDROID_MIC_LEVEL=92;
    public static final int ANDROID_MIC_PITCH=93;
    public static final int ANDROID_ACCELERATION_X=94;
    public static final int ANDROID_ACCELERATION_Y=95;
    public static final int ANDROID_ACCELERATION_Z=96;
    /**
     * ANDROID_LAST is 97, one above ANDROID_ACCELERATION_Z, and isAndroid includes it, so its
     * range 90..97 holds eight IDs.
     */
    public static final int ANDROID_LAST=97;


    /**
     * The SIM IDs have no case in getSensorData or convert, so they get the default metadata (null
     * name and unit, range 0..100) and a word divided by 100.
     */
    public static final int SIM_DISTANCE=200;
    public static final int SIM_SPEED=201;
    public static final int SIM_ENERGY=202;
    public static final int SIM_ANGLE=203;

    /**
     * FA_FORCE50 and FA_FORCE5 readings are offset, scaled and clamped in convert using the _LIMIT
     * and _OFFSET fields below.
     */
    public static final int FA_FORCE50=250;
    /**
     * Clamp bound in convert: results stay within plus or minus this value, so a word far above
     * the offset still reads 50.
     */
    public static final double FA_FORCE50_LIMIT=50;
    public static final int FA_FORCE5=251;
    public static final double FA_FORCE5_LIMIT=5;
    public static final int FA_ACC_X=252;
    public static final int FA_ACC_Y=253;
    public static final int FA_ACC_Z=254;
    /**
     * Raw-word zero points subtracted in convert before scaling. They are mutable statics shared
     * by all callers and read on every conversion, so a change applies from the next reading on.
     * With the default 0, a word of 570 reads 20.0 on FA_FORCE50 and 2.0 on FA_FORCE5.
     */
    public static int FA_FORCE5_OFFSET=0, FA_FORCE50_OFFSET=0;

    /**
     * Source of every localized name and unit string. Every case of getSensorData except default,
     * and the temperature alt-unit lookup, dereferences it, so it must be assigned before a known
     * ID is looked up or a NullPointerException follows. Being static, one Context is shared by
     * every caller.
     */
    public static Context ctx = null;

    /**
     * Builds a new Bundle of display metadata for one sensor ID on each call: the switch fills the
     * locals, then they are copied under fixed string keys that callers must match exactly.
     * Unknown IDs fall to the default case and still return a full Bundle. Nothing is cached, so
     * each getter below repeats the whole switch and its string lookups.
     */
    public static Bundle getSensorData(int sensorID){

        String unit=null;
        String name=null;
        String alt_unit=null; // optional
        // Left unassigned here; Java's definite-assignment rule forces every case, including
        // default, to assign all three, so a new case that omits one will not compile.
        double min, max, val_typical;
        // Stored as prec and used by format as the number of decimals; cases that do not set it,
        // such as IR_TEMP, keep 1.
        int resolution = 1; //number of digits after point
        boolean isTemperature=false; //is a temperature sensor (adding alt_unit and altname_unit)
        int iconID = R.drawable.sensor_general_input;
        // Nonzero only for the composite IDs ACCELERATION (3), GPS (4), COLORIMETER (3) and
        // HEARTRATE (2); getSplitCount reads it back.
        int splitCount = 0;


        // Several IDs share a case by falling through, so they get identical metadata even where
        // convert treats them differently.
        switch (sensorID) {
            case UV: //******************************************* UV
                name=ctx.getString(R.string.sensor_name_uv);
                unit=ctx.getString(R.string.sensor_unit_uv);
                min=0;
                max=12.5;
                val_typical=1.5;
                resolution=2;
                iconID = R.drawable.sensor_uv;
                break;
            case PH: //******************************************* PH
                name=ctx.getString(R.string.sensor_name_ph);
                unit=ctx.getString(R.string.sensor_unit_ph);
                min=0;
                max=14;
                val_typical=7;
                resolution=2;
                iconID = R.drawable.sensor_ph;
                break;
            case TURBIDITY: //******************************************* TURBIDITY
                name=ctx.getString(R.string.sensor_name_turbidity);
                unit=ctx.getString(R.string.sensor_unit_turbidity);
                min=0;
                max=200;
                val_typical=5;
                resolution=1;
                iconID = R.drawable.sensor_turbidity;
                break;
            case DISSOLVED_OXYGEN: //******************************************* DO2
                name=ctx.getString(R.string.sensor_name_dissolved_oxygen);
                unit=ctx.getString(R.string.sensor_unit_dissolved_oxygen);
                min=0;
                max=100;
                val_typical=21;
                resolution=1;
                iconID = R.drawable.sensor_do2;
                break;
            case CONDUCTIVITY: //******************************************* Conductivity
                name=ctx.getString(R.string.sensor_name_conductivity);
                unit=ctx.getString(R.string.sensor_unit_conductivity);
                min=0;
                max=24;
                val_typical=10;
                resolution=1;
                iconID = R.drawable.sensor_conductivity;
                break;

            case THERMOCOUPLE: //******************************************* Thermocouple
                name=ctx.getString(R.string.sensor_name_thermocouple);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                resolution = 1;
                isTemperature=true;
                min = -200;
                max = 1300;
                val_typical=25;
                iconID = R.drawable.sensor_thermocouple;
                break;


            // Composite entry: unit is null and splitCount is 3. The bracketed name strings built
            // after the switch therefore read [null], because Java string concatenation renders
            // null as the text null.
            case ACCELERATION: //************************************* ACCELERATION
                name=ctx.getString(R.string.sensor_name_acceleration);
                unit=null;
                min=0;
                max=100;
                val_typical=50;
                resolution=2;
                splitCount=3;
                iconID = R.drawable.sensor_acceleration;
                break;
            // The three hardware axes use 3 decimals while the FA axes below use 2; otherwise both
            // sets share names, unit, range and icon.
            case ACCELERATION_X:
                name=ctx.getString(R.string.sensor_name_acceleration_x);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;
            case ACCELERATION_Y:
                name=ctx.getString(R.string.sensor_name_acceleration_y);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;
            case ACCELERATION_Z:
                name=ctx.getString(R.string.sensor_name_acceleration_z);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;

            case FA_ACC_X: //************************************* FA ACCELERATION
                name=ctx.getString(R.string.sensor_name_acceleration_x);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=2;
                iconID = R.drawable.sensor_acceleration;
                break;
            case FA_ACC_Y:
                name=ctx.getString(R.string.sensor_name_acceleration_y);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=2;
                iconID = R.drawable.sensor_acceleration;
                break;
            case FA_ACC_Z:
                name=ctx.getString(R.string.sensor_name_acceleration_z);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-8;
                max=8;
                val_typical=1;
                resolution=2;
                iconID = R.drawable.sensor_acceleration;
                break;

            // BAROMETER_KPA and BAROMETER share a name and icon; their ranges 50..115 and
            // 500..1150 differ by a factor of ten, matching convert dividing the word by 100 and
            // by 10 respectively.
            case BAROMETER_KPA:
                name=ctx.getString(R.string.sensor_name_barometer);
                unit=ctx.getString(R.string.sensor_unit_barometer_kpa);
                min=50;
                max=115;
                val_typical=100;
                resolution=2;
                iconID=R.drawable.sensor_air_pressure;
                break;
            case BAROMETER: //******************************************* BAROMETER
                name=ctx.getString(R.string.sensor_name_barometer);
                unit=ctx.getString(R.string.sensor_unit_barometer);
                min=500;
                max=1150;
                val_typical=1000;
                resolution=1;
                iconID=R.drawable.sensor_air_pressure;
                break;
            // No resolution is set, so IR_TEMP keeps the default of 1 decimal; isTemperature adds
            // the alternative unit keys.
            case IR_TEMP: //******************************************* IR_TEMP
                name=ctx.getString(R.string.sensor_name_ir);
                unit=ctx.getString(R.string.sensor_unit_ir);
                min=-70;
                max=380;
                val_typical=22.5;
                isTemperature = true;
                iconID = R.drawable.sensor_ir;
                break;

            case HUMIDITY: //******************************************* HUMIDITY
                name=ctx.getString(R.string.sensor_name_humidity);
                unit=ctx.getString(R.string.sensor_unit_humidity);
                min=0;
                max=100;
                val_typical=50;
                resolution=1;
                iconID = R.drawable.sensor_rh;
                break;

            // Composite GPS entry with four parts and a null unit; its coordinate parts are
            // decoded and printed specially by getPhysicalValue and format.
            case GPS: //******************************************* GPS
                name=ctx.getString(R.string.sensor_name_gps);
                unit=null;
                min=0;
                max=100;
                val_typical=50;
                resolution=2;
                splitCount=4;
                iconID = R.drawable.sensor_gps;
                break;
            case GPS_LAT: //******************************************* GPS LATITUDE
                name=ctx.getString(R.string.sensor_name_gps_latitude);
                unit=ctx.getString(R.string.sensor_unit_gps_longlat);
                min=-90;
                max=90;
                val_typical=32;
                // Eight decimals are stored as prec, but format renders latitude and longitude as
                // degrees, minutes and seconds and never uses prec for them.
                resolution=8;
                iconID = R.drawable.sensor_general_input;
                break;
            case GPS_LONG: //******************************************* GPS LONGITUDE
                name=ctx.getString(R.string.sensor_name_gps_longitude);
                unit=ctx.getString(R.string.sensor_unit_gps_longlat);
                min=-180;
                max=180;
                val_typical=34;
                resolution=8;
                iconID = R.drawable.sensor_general_input;
                break;
            case GPS_SPEED: //******************************************* GPS SPEED
                name=ctx.getString(R.string.sensor_name_gps_speed);
                unit=ctx.getString(R.string.sensor_unit_gps_speed);
                min=0;
                max=200;
                val_typical=10;
                resolution=1;
                iconID = R.drawable.sensor_general_input;
                break;
            case GPS_ANGLE: //******************************************* GPS ANGLE
                name=ctx.getString(R.string.sensor_name_gps_angle);
                unit=ctx.getString(R.string.sensor_unit_gps_angle);
                min=0;
                max=360;
                val_typical=0;
                resolution=1;
                iconID = R.drawable.sensor_general_input;
                break;

            // Three ambient IDs share this metadata, yet convert takes a different route for each:
            // a linear formula, a calibration table, and a division by 10.
            case AMB_TEMP: //******************************************* AMB TEMP
            case AMB_TEMP_NTC:
            case AMB_TEMP_NTC_CALC:
                name=ctx.getString(R.string.sensor_name_amb_temp);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                resolution = 1;
                isTemperature=true;
                min = -10;
                max = 50;
                val_typical=23;
                iconID = R.drawable.sensor_tmp_int;
                break;

            // EXT_TEMP and EXT_TEMP_NTC share metadata but use two different calibration tables in
            // convert.
            case EXT_TEMP: //******************************************* EXT TEMP
            case EXT_TEMP_NTC:
                name=ctx.getString(R.string.sensor_name_ext_temp);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                resolution = 1;
                isTemperature=true;
                min = -20;
                max = 125;
                val_typical=30;
                iconID = R.drawable.sensor_tmp_ext;
                break;

            // Composite colorimeter entry of three parts with a null unit; getNBytes gives it 6
            // bytes.
            case COLORIMETER: //******************************************* COLORIMETER
                name=ctx.getString(R.string.sensor_name_colorimeter);
                unit=null;
                min=0;
                max=100;
                val_typical=50;
                resolution=2;
                splitCount=3;
                iconID = R.drawable.sensor_prisma;
                break;
            case COLORIMETER_R://******************************************* COLORIMETER R
                name=ctx.getString(R.string.sensor_name_colorimeter_red);
                unit=ctx.getString(R.string.sensor_unit_colorimeter);
                min=0;
                max=100;
                val_typical=50;
                resolution=1;
                iconID = R.drawable.sensor_general_input;
                break;
            case COLORIMETER_G: //******************************************* COLORIMETER G
                name=ctx.getString(R.string.sensor_name_colorimeter_green);
                unit=ctx.getString(R.string.sensor_unit_colorimeter);
                min=0;
                max=100;
                val_typical=50;
                resolution=1;
                iconID = R.drawable.sensor_general_input;
                break;
            case COLORIMETER_B: //******************************************* COLORIMETER B
                name=ctx.getString(R.string.sensor_name_colorimeter_blue);
                unit=ctx.getString(R.string.sensor_unit_colorimeter);
                min=0;
                max=100;
                val_typical=50;
                resolution=1;
                iconID = R.drawable.sensor_general_input;
                break;
            case LIGHT: //******************************************* LIGHT SENSOR
                name=ctx.getString(R.string.sensor_name_light);
                unit=ctx.getString(R.string.sensor_unit_light);
                min=0;
                max=55000;
                val_typical=10000;
                resolution=0;
                iconID = R.drawable.sensor_light;
                break;
            // Same range and unit as LIGHT. isAndroid is true for this ID, and convert has no case
            // for it, so a word passed there is divided by 100.
            case ANDROID_LIGHT: //******************************************* ANDROID LIGHT SENSOR
                name=ctx.getString(R.string.sensor_name_android_light);
                unit=ctx.getString(R.string.sensor_unit_light);
                min=0;
                max=55000;
                val_typical=10000;
                resolution=0;
                iconID = R.drawable.sensor_light;
                break;

            case CO:
                name=ctx.getString(R.string.sensor_name_co);
                unit=ctx.getString(R.string.sensor_unit_co);
                min=0;
                max=30;
                val_typical=5;
                resolution=2;
                iconID = R.drawable.sensor_co;
                break;


            case SOUND://******************************************* SOUND
                name=ctx.getString(R.string.sensor_name_sound);
                unit=ctx.getString(R.string.sensor_unit_sound);
                min=35;
                max=110;
                val_typical=20;
                resolution=1;
                iconID = R.drawable.sensor_mic;
                break;

            // Composite pulse entry of two parts with a null unit, for which getNBytes returns 4.
            case HEARTRATE://*******************************************HEARTRATE
                name=ctx.getString(R.string.sensor_name_pulse);
                unit=null;
                min=0;
                max=100;
                val_typical=50;
                resolution=2;
                splitCount=2;
                iconID = R.drawable.sensor_ekg;
                break;

            case HEARTRATE_RATE: //******************************************* HEARTRATE_RATE
                name=ctx.getString(R.string.sensor_name_heart_rate);
                unit=ctx.getString(R.string.sensor_unit_heart_rate);
                min=0;
                max=200;
                val_typical=80;
                resolution=0;
                iconID = R.drawable.sensor_general_input;
                break;
            // Same metadata as HEARTRATE_RATE except the icon; convert handles both IDs with one
            // case.
            case PELVEDEX_HEARTRATE_RATE: //******************************************* PELVEDEX_HEARTRATE_RATE
                name=ctx.getString(R.string.sensor_name_heart_rate);
                unit=ctx.getString(R.string.sensor_unit_heart_rate);
                min=0;
                max=200;
                val_typical=80;
                resolution=0;
                iconID = R.drawable.sensor_ekg;
                break;
            case HEARTRATE_WAVE: //******************************************* HEARTRATE_WAVE
                name=ctx.getString(R.string.sensor_name_heart_wave);
                unit=ctx.getString(R.string.sensor_unit_heart_wave);
                min=0;
                max=3.3;
                val_typical=1.5;
                resolution=3;
                iconID = R.drawable.sensor_ekg;
                break;
            // The 0..10 range matches convert's result, a word divided by 1000 and reset to 0
            // above 10000.
            case DISTANCE: //******************************************* DISTANCE
                name=ctx.getString(R.string.sensor_name_distance);
                unit=ctx.getString(R.string.sensor_unit_distance);
                min=0;
                max=10;
                val_typical=50;
                resolution=2;
                iconID = R.drawable.sensor_distance;
                break;

            case HUMIDITY_ANALOG: //******************************************* HUMIDITY ANALOG
                name=ctx.getString(R.string.sensor_name_humidity);
                unit=ctx.getString(R.string.sensor_unit_humidity);
                min=0;
                max=100;
                val_typical=20;
                resolution=1;
                iconID = R.drawable.sensor_rh;
                break;
            // max here is not only for display: convert clamps AIRPRESSURE results to getMax, so
            // changing 300 changes the largest value convert can return.
            case AIRPRESSURE: //******************************************* AIRPRESSURE
                name=ctx.getString(R.string.sensor_name_air_pressure);
                unit=ctx.getString(R.string.sensor_unit_air_pressure);
                min=0;
                max=300;
                val_typical=2;
                resolution=1;
                iconID = R.drawable.sensor_baromatic;
                break;

            case VOLTAGE_LOW: //*******************************************  VOLTAGE_LOW
                name=ctx.getString(R.string.sensor_name_voltage_low);
                unit=ctx.getString(R.string.sensor_unit_voltage);
                min=-500;
                max=500;
                val_typical=100;
                resolution=1;
                iconID = R.drawable.sensor_v_x10;
                break;

            case MICROPHONE : //******************************************* MICROPHONE
                name=ctx.getString(R.string.sensor_name_microphone);
                unit=ctx.getString(R.string.sensor_unit_microphone);
                min=0;
                max=3.3;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_mic_v;
                break;

            // The two external analog inputs share metadata; isExternal is true for both, and
            // convert scales both like the PELVEDEX photogate and heart channels.
            case EXTERNAL_B : //******************************************* EXTERNAL_B
            case EXTERNAL : //******************************************* EXTERNAL
                name=ctx.getString(R.string.sensor_name_external_analog);
                unit=ctx.getString(R.string.sensor_unit_external_analog);
                min=0;
                max=5;
                val_typical=2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;


            case PELVEDEX_MAGNETIC10: //******************************************* PELVEDEX_MAGNETIC10
                name=ctx.getString(R.string.sensor_name_magnetic_field_10);
                unit=ctx.getString(R.string.sensor_unit_magnetic_field);
                min=-10;
                max=10;
                resolution=2;
                val_typical=1.5;
                iconID = R.drawable.sensor_magnet;
                break;

            case PELVEDEX_MAGNETIC02: //******************************************* PELVEDEX_MAGNETIC02
                name=ctx.getString(R.string.sensor_name_magnetic_field_0_2);
                unit=ctx.getString(R.string.sensor_unit_magnetic_field);
                min=-0.3;
                max=0.3;
                val_typical=0.1;
                resolution=4;
                iconID = R.drawable.sensor_magnet;
                break;

            case PELVEDEX_CURRENT12: //************************************* PELVEDEX_CURRENT12
                name=ctx.getString(R.string.sensor_name_current12);
                unit=ctx.getString(R.string.sensor_unit_current12);
                min=-12;
                max=12;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_current;
                break;

            case PELVEDEX_CURRENT: //************************************* PELVEDEX_CURRENT
                name=ctx.getString(R.string.sensor_name_current);
                unit=ctx.getString(R.string.sensor_unit_current);
                min=-250;
                max=250;
                resolution=1;
                val_typical=100;
                iconID = R.drawable.sensor_current;
                break;

            // CURRENT and MINI_CURRENT share everything but the lower bound, which the next line
            // picks by ID: 0 for MINI_CURRENT, -1 for CURRENT.
            case CURRENT:
            case MINI_CURRENT:
                name=ctx.getString(R.string.sensor_name_current);
                unit=ctx.getString(R.string.sensor_unit_current);
                if (sensorID==MINI_CURRENT) min=0; else min=-1;
                resolution=3;
                max=1;
                val_typical=0.1;
                iconID = R.drawable.sensor_current;
                break;

            case PELVEDEX_VOLTAGE30: //************************************* PELVEDEX_VOLTAGE30
                name=ctx.getString(R.string.sensor_name_voltage);
                unit=ctx.getString(R.string.sensor_unit_voltage);
                min=-30;
                max=30;
                val_typical=5;
                resolution=1;
                iconID = R.drawable.sensor_v;
                break;

            case PELVEDEX_VOLTAGE: //************************************* PELVEDEX_VOLTAGE
                name=ctx.getString(R.string.sensor_name_voltage);
                unit=ctx.getString(R.string.sensor_unit_voltage);
                min=-10;
                max=10;
                val_typical=5;
                resolution=2;
                iconID = R.drawable.sensor_v;
                break;

            // VOLTAGE and MINI_VOLTAGE share a plus or minus 30 display range although convert
            // scales their words with different factors.
            case VOLTAGE: //************************************* VOLTAGE
            case MINI_VOLTAGE:
                name=ctx.getString(R.string.sensor_name_voltage);
                unit=ctx.getString(R.string.sensor_unit_voltage);
                min=-30;
                max=30;
                val_typical=5;
                resolution=2;
                iconID = R.drawable.sensor_v;
                break;


            case PELVEDEX_THERMOCOUPLE: //************************************* PELVEDEX_THERMOCOUPLE
                name=ctx.getString(R.string.sensor_name_thermocouple);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                min=-50;
                max=950;
                val_typical=25;
                resolution=1;
                isTemperature=true;
                iconID = R.drawable.sensor_thermocouple;
                break;

            case PELVEDEX_TEMPERATURE: //************************************* PELVEDEX_TEMPERATURE
                name=ctx.getString(R.string.sensor_name_temperature);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                min=-10;
                max=110;
                val_typical=23;
                resolution=1;
                isTemperature=true;
                iconID = R.drawable.sensor_tmp_int;
                break;
            case PELVEDEX_RESPIRATION: //************************************* PELVEDEX_RESPIRATION
                name=ctx.getString(R.string.sensor_name_respiration);
                unit=ctx.getString(R.string.sensor_unit_respiration);
                min=-220;
                max=220;
                val_typical=123;
                resolution=1;
                iconID = R.drawable.sensor_respiration;
                break;

            case PELVEDEX_HEARTRATE: //************************************* PELVEDEX_HEARTRATE
                name=ctx.getString(R.string.sensor_name_heart_wave);
                unit=ctx.getString(R.string.sensor_unit_heart_wave);
                min=0;
                max=5;
                val_typical=2;
                resolution=2;
                iconID = R.drawable.sensor_ekg;
                break;

            // Both photogate IDs share metadata, and convert gives them the same scale as the
            // external analog inputs.
            case PELVEDEX_PHOTOGATE: //************************************* PELVEDEX_PHOTOGATE
            case PELVEDEX_PHOTOGATE_HEART:
                name=ctx.getString(R.string.sensor_name_photogate);
                unit=ctx.getString(R.string.sensor_unit_photogate);
                min=0;
                max=5;
                resolution=2;
                iconID = R.drawable.sensor_photogate;
                val_typical=2;
                break;

            // The 5000 maximum equals the cap convert applies with its own literal, so changing
            // one does not change the other.
            case PELVEDEX_CO2: //************************************* PELVEDEX_CO2
                name=ctx.getString(R.string.sensor_name_co2);
                unit=ctx.getString(R.string.sensor_unit_co2);
                min=0;
                max=5000;
                val_typical=123;
                iconID = R.drawable.sensor_co2;
                resolution=0;
                break;


            // The plus or minus 5 and 50 ranges of the two FA force sensors equal FA_FORCE5_LIMIT
            // and FA_FORCE50_LIMIT, but are written here as literals.
            case FA_FORCE5: //************************************* FA_FORCE5
                name=ctx.getString(R.string.sensor_name_force_5);
                unit=ctx.getString(R.string.sensor_unit_force);
                min=-5;
                max=5;
                val_typical=1;
                resolution=2;
                iconID = R.drawable.sensor_force;
                break;

            case FA_FORCE50: //************************************* FA_FORCE50
                name=ctx.getString(R.string.sensor_name_force_50);
                unit=ctx.getString(R.string.sensor_unit_force);
                min=-50;
                max=50;
                val_typical=1;
                resolution=1;
                iconID = R.drawable.sensor_force_x10;
                break;


            // ********************************************** FOR VERNIER ***********************

            case VERNIER_ANEMOMETER: //************************************* VERNIER_ANEMOMETER
                // None of the VERNIER IDs has a case in convert, so their words are only divided
                // by 100 there; the bounds set in these cases serve display.
                name=ctx.getString(R.string.sensor_name_anemometer);
                unit=ctx.getString(R.string.sensor_unit_anemometer);
                max=40;
                min=-10;
                val_typical=5;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;


            case VERNIER_FORCE10: //************************************* VERNIER_FORCE10
                name=ctx.getString(R.string.sensor_name_force_10);
                unit=ctx.getString(R.string.sensor_unit_force);
                min=-12.25;
                max=12.25;
                val_typical=10;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_FORCE50: //************************************* VERNIER_FORCE50
                name=ctx.getString(R.string.sensor_name_force_50);
                unit=ctx.getString(R.string.sensor_unit_force);
                min=-61.25;
                max=61.25;
                val_typical=10;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_FLOW_RATE: //************************************* VERNIER_FLOW_RATE
                name=ctx.getString(R.string.sensor_name_flow_rate);
                unit=ctx.getString(R.string.sensor_unit_flow_rate);
                min=0;
                max=5;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_MICROPHONE: //************************************* VERNIER_MICROPHONE
                name=ctx.getString(R.string.sensor_name_microphone);
                unit=ctx.getString(R.string.sensor_unit_microphone);
                min=0;
                max=5;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_ORP: //************************************* VERNIER_ORP
                name=ctx.getString(R.string.sensor_name_ORP);
                unit=ctx.getString(R.string.sensor_unit_ORP);
                min=-559.793;
                max=1774.582;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_PHOTOGATE: //************************************* VERNIER_PHOTOGATE
                name=ctx.getString(R.string.sensor_name_photogate);
                unit=ctx.getString(R.string.sensor_unit_photogate);
                min=0;
                max=5;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_EKG: //************************************* VERNIER_EKG
                name=ctx.getString(R.string.sensor_name_ekg);
                unit=ctx.getString(R.string.sensor_unit_ekg);
                min=0;
                max=5;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CO2_10000: //************************************* VERNIER_CO2_10000
                name=ctx.getString(R.string.sensor_name_co2_10000);
                unit=ctx.getString(R.string.sensor_unit_co2_ppm);
                min=0;
                max=12500;
                val_typical=350;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CO2_100000: //************************************* VERNIER_CO2_100000
                name=ctx.getString(R.string.sensor_name_co2_100000);
                unit=ctx.getString(R.string.sensor_unit_co2_ppm);
                min=0;
                max=125000;
                val_typical=350;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_DISSOLVED_OXYGEN: //************************************* VERNIER_DISSOLVED_OXYGEN
                name=ctx.getString(R.string.sensor_name_dissolved_oxygen);
                unit=ctx.getString(R.string.sensor_unit_dissolved_oxygen_mg_L);
                min=-0.327;
                max=0.327;
                val_typical=0.1;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_PH: //************************************* VERNIER_PH
                name=ctx.getString(R.string.sensor_name_ph);
                unit=ctx.getString(R.string.sensor_unit_ph);
                min=-5.47;
                max=13.72;
                val_typical=7;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_UVA: //************************************* VERNIER_UVA
                name=ctx.getString(R.string.sensor_name_uva);
                unit=ctx.getString(R.string.sensor_unit_uv_vernier);
                min=0;
                max=19700;
                val_typical=1234;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_UVB: //************************************* VERNIER_UVB
                name=ctx.getString(R.string.sensor_name_uvb);
                unit=ctx.getString(R.string.sensor_unit_uv_vernier);
                min=0;
                max=1020;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;
            case VERNIER_LIGHT600: //************************************* VERNIER_LIGHT600
                name=ctx.getString(R.string.sensor_name_light_600);
                unit=ctx.getString(R.string.sensor_unit_light_lux);
                min=0;
                max=770;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_LIGHT6000: //************************************* VERNIER_LIGHT6000
                name=ctx.getString(R.string.sensor_name_light_6000);
                unit=ctx.getString(R.string.sensor_unit_light_lux);
                min=0;
                max=8460;
                val_typical=1234;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_LIGHT150000: //************************************* VERNIER_LIGHT150000
                name=ctx.getString(R.string.sensor_name_light_15000);
                unit=ctx.getString(R.string.sensor_unit_light_lux);
                min=0;
                max=192120;
                val_typical=12345;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_BLOOD_PRESSURE: //************************************* VERNIER_BLOOD_PRESSURE
                name=ctx.getString(R.string.sensor_name_blood_pressure);
                unit=ctx.getString(R.string.sensor_unit_blood_pressure);
                min=0;
                max=280.55;
                val_typical=90;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_COLORIMETER: //************************************* VERNIER_COLORIMETER
                name=ctx.getString(R.string.sensor_name_colorimeter);
                unit=ctx.getString(R.string.sensor_unit_colorimeter);
                min=0;
                max=142.855;
                val_typical=34;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_3DACC: //************************************* VERNIER_3DACC
                name=ctx.getString(R.string.sensor_name_3d_accelerometer);
                unit=ctx.getString(R.string.sensor_unit_3d_accelerometer);
                min=-76.62;
                max=75.68;
                val_typical=10;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CHARGE100: //************************************* VERNIER_CHARGE100
                name=ctx.getString(R.string.sensor_name_charge_100);
                unit=ctx.getString(R.string.sensor_unit_charge_100);
                min=-82.5;
                max=82.5;
                val_typical=10;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CONDUCTIVITY200: //************************************* VERNIER_CONDUCTIVITY200
                name=ctx.getString(R.string.sensor_name_conductivity_200);
                unit=ctx.getString(R.string.sensor_unit_conductivity_us);
                min=0;
                max=328.5;
                val_typical=100;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CONDUCTIVITY2000: //************************************* VERNIER_CONDUCTIVITY2000
                name=ctx.getString(R.string.sensor_name_conductivity_2000);
                unit=ctx.getString(R.string.sensor_unit_conductivity_us);
                min=0;
                max=4800;
                val_typical=100;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CONDUCTIVITY20000: //************************************* VERNIER_CONDUCTIVITY20000
                name=ctx.getString(R.string.sensor_name_conductivity_20000);
                unit=ctx.getString(R.string.sensor_unit_conductivity_us);
                min=0;
                max=45000;
                val_typical=100;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_CURRENT: //************************************* VERNIER_CURRENT
                name=ctx.getString(R.string.sensor_name_current);
                unit=ctx.getString(R.string.sensor_unit_current);
                min=-0.625;
                max=0.625;
                val_typical=0.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_ELECTRODE_AMPLIFIER: //************************************* VERNIER_ELECTRODE_AMPLIFIER
                name=ctx.getString(R.string.sensor_name_electrode_amplifier);
                unit=ctx.getString(R.string.sensor_unit_electrode_amplifier);
                min=-559.793;
                max=1774.582;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_GAS_PRESSURE: //************************************* VERNIER_GAS_PRESSURE
                name=ctx.getString(R.string.sensor_name_gas_pressure);
                unit=ctx.getString(R.string.sensor_unit_gas_pressure);
                min=-25.86;
                max=232.69;
                val_typical=10;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_MAGNETIC_FIELD_03: //************************************* VERNIER_MAGNETIC_FIELD_03
                name=ctx.getString(R.string.sensor_name_magnetic_field_0_3);
                unit=ctx.getString(R.string.sensor_unit_magnetic_field);
                min=-0.32;
                max=0.48;
                val_typical=0.1;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_MAGNETIC_FIELD_64: //************************************* VERNIER_MAGNETIC_FIELD_64
                name=ctx.getString(R.string.sensor_name_magnetic_field_6_4);
                unit=ctx.getString(R.string.sensor_unit_magnetic_field);
                min=0;
                max=8.062;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_O2_GAS_SENSOR: //************************************* VERNIER_O2_GAS_SENSOR
                name=ctx.getString(R.string.sensor_name_O2_gas);
                unit=ctx.getString(R.string.sensor_unit_O2_gas);
                min=0;
                max=32.8125;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_RELATIVE_HUMIDITY: //************************************* VERNIER_RELATIVE_HUMIDITY
                name=ctx.getString(R.string.sensor_name_relative_humidity);
                unit=ctx.getString(R.string.sensor_unit_humidity);
                min=-25.81;
                max=126.34;
                val_typical=50;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_RESPIRATION: //************************************* VERNIER_RESPIRATION
                name=ctx.getString(R.string.sensor_name_respiration);
                unit=ctx.getString(R.string.sensor_unit_respiration);
                min=0;
                max=1935;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_SPIROMETER: //************************************* VERNIER_SPIROMETER
                name=ctx.getString(R.string.sensor_name_spirometer);
                unit=ctx.getString(R.string.sensor_unit_spirometer);
                min=-17.9672;
                max=17.9673;
                val_typical=5;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_SALINITY: //************************************* VERNIER_SALINITY
                name=ctx.getString(R.string.sensor_name_salnity);
                unit=ctx.getString(R.string.sensor_unit_salinity);
                min=0;
                max=81.5;
                val_typical=40;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_SOIL_MOISTURE: //************************************* VERNIER_SOIL_MOISTURE
                name=ctx.getString(R.string.sensor_name_soil_moisture);
                unit=ctx.getString(R.string.sensor_unit_soil_moisture);
                min=-42;
                max=498;
                val_typical=123;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_SOUND_LEVEL: //************************************* VERNIER_SOUND_LEVEL
                name=ctx.getString(R.string.sensor_name_sound_level);
                unit=ctx.getString(R.string.sensor_unit_sound);
                min=0;
                max=500;
                val_typical=50;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            case VERNIER_BAROMETER:
                name=ctx.getString(R.string.sensor_name_barometer); //************************************* VERNIER_BAROMETER
                unit=ctx.getString(R.string.sensor_unit_barometer_atm);
                min=0.809;
                max=1.194;
                val_typical=1;
                resolution=2;
                iconID=R.drawable.sensor_general_input;
                break;

            case VERNIER_VOLTAGE: //************************************* VERNIER_VOLTAGE
                name=ctx.getString(R.string.sensor_name_voltage);
                unit=ctx.getString(R.string.sensor_unit_voltage);
                min=0;
                max=6.25;
                val_typical=1.2;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
                break;

            // ********************************************** ANDROID SENSORS ******************

            case ANDROID_TEMPERATURE:
                // The ANDROID IDs have no case in convert either; isAndroid is true for each of
                // them.
                name=ctx.getString(R.string.sensor_name_android_temperature);
                unit=ctx.getString(R.string.sensor_unit_temperature);
                min=-10;
                max=50;
                val_typical=23;
                resolution=1;
                iconID = R.drawable.sensor_tmp_ext;
                break;

            case ANDROID_MIC_LEVEL:
                name=ctx.getString(R.string.sensor_name_android_sound_level);
                unit=ctx.getString(R.string.sensor_unit_sound);
                min=40;
                max=100;
                val_typical=50;
                resolution=1;
                iconID = R.drawable.sensor_mic;
                break;

            case ANDROID_MIC_PITCH:
                name=ctx.getString(R.string.sensor_name_android_pitch);
                unit=ctx.getString(R.string.sensor_unit_android_pitch);
                min=100;
                max=1200;
                val_typical=20;
                resolution=1;
                iconID = R.drawable.sensor_mic;
                break;

            case ANDROID_ACCELERATION_X:
                name=ctx.getString(R.string.sensor_name_android_acceleration_x);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-2;
                max=2;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;
            case ANDROID_ACCELERATION_Y:
                name=ctx.getString(R.string.sensor_name_android_acceleration_y);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-2;
                max=2;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;
            case ANDROID_ACCELERATION_Z:
                name=ctx.getString(R.string.sensor_name_android_acceleration_z);
                unit=ctx.getString(R.string.sensor_unit_acceleration);
                min=-2;
                max=2;
                val_typical=1;
                resolution=3;
                iconID = R.drawable.sensor_acceleration;
                break;

            // Unknown IDs, and known ones without a case here such as NO_SENS, ION and the SIM
            // IDs, end here. This branch never reads ctx, so it works before ctx is set, and it
            // leaves name and unit null.
            default:
                name=null;
                unit=null;
                min=0;
                max=100;
                val_typical=50;
                resolution=2;
                iconID = R.drawable.sensor_general_input;
        }

        // The Bundle is created per call, so a caller may modify it without affecting other
        // lookups.
        Bundle b = new Bundle();
        b.putDouble("min",min);
        b.putDouble("max",max);
        b.putDouble("typical",val_typical);
        b.putString("name",name);
        b.putString("unit",unit);
        // Two combined labels are precomputed: name with the unit in brackets, and the same with a
        // newline before the bracket. For the default case both parts are null, giving the text
        // null [null].
        b.putString("name [unit]",name+" ["+unit+"]");
        b.putString("name<nl>[unit]",name+"\n"+"["+unit+"]");
        b.putInt("iconID",iconID);
        b.putInt("splitCount",splitCount);
        b.putInt("prec",resolution);
        // isAndroid is a pure range test on the ID, independent of the switch.
        b.putBoolean("isAndroid",isAndroid(sensorID));
        b.putBoolean("isTemperature",isTemperature);
        // ID echoes the argument, so a consumer holding only the Bundle can still call convert or
        // format.
        b.putInt("ID", sensorID);
        // Only temperature sensors get the altunit keys; for any other sensor getString on those
        // keys returns null, as Bundle does for an absent key.
        if (isTemperature) {
            alt_unit = ctx.getString(R.string.sensor_altunit_temperature);
            b.putString("altunit", alt_unit);
            b.putString("name [altunit]", name + " [" + alt_unit + "]");
            b.putString("name<nl>[altunit]", name + "\n" + "[" + alt_unit + "]");
        }
        return b;
    }

    /**
     * Each getter below runs the full getSensorData switch and keeps one field, so it also needs
     * ctx for known IDs; getName returns null for IDs that reach the default case.
     */
    public static String getName(int sensorID){
        return getSensorData(sensorID).getString("name");
    }

    /**
     * Also used by convert to clamp AIRPRESSURE; IDs that reach the default case give 100.
     */
    public static double getMax(int sensorID){
        return getSensorData(sensorID).getDouble("max");
    }

    public static int getSplitCount(int sensorID){ //is SplitCount means that it returns more than 1 value
        return getSensorData(sensorID).getInt("splitCount");
    }

    /**
     * IDs with no case fall back to the general-input drawable.
     */
    public static int getIconID(int sensorID){
        return getSensorData(sensorID).getInt("iconID");
    }

    public static boolean isTemperature(int sensorID) { //temperature sensors also get an alternative unit
        return getSensorData(sensorID).getBoolean("isTemperature");
    }

    /**
     * Reads data[idx] as the high byte and data[idx+1] as the low byte; masking with 0xff turns
     * Java's signed bytes into 0..255, so the result lies in 0..65535. Example: bytes 0x12 and
     * 0x34 give 18*256+52 = 4660.
     */
    public static int getWordFrom2Bytes(byte[] data, int idx){ //from 2 bytes get the word (MSB first)
        int ans = 0;

        // If either index is outside the array, the exception is printed and the method returns
        // the 0 it started with, so a short buffer reads as a zero word instead of failing.
        try {
            ans= (data[idx] & 0xff)*256+(data[idx+1] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ans;
    }


    /**
     * Decodes one reading at data[idx]: latitude and longitude take four bytes, every other ID
     * takes one two-byte word that is passed to convert. The caller must supply the right idx;
     * getNBytes gives how many bytes each ID spans.
     */
    public static double getPhysicalValue(byte[] data, int idx, int sensorID){
        if (sensorID==GPS_LAT||sensorID==GPS_LONG){
            // Logs the four coordinate bytes at debug level on every call. This line and the two
            // below index data directly, so the buffer must hold at least idx+4 bytes or
            // ArrayIndexOutOfBoundsException is thrown.
            Log.d("SensorDebug",String.format("ID=%d. [%02x %02x %02x %02x]",
                    sensorID, data[idx],data[idx+1],data[idx+2], data[idx+3]));
            // The first byte is whole degrees (0..255), and the next word divided by 1000 and then
            // by 60 is added as a fraction. Example: bytes 32, 0x75, 0x30 give 32 + 30000/1000/60
            // = 32.5.
            double ret = ((data[idx] & 0xff))+getWordFrom2Bytes(data,idx+1)/1000.0/60;
            // Any other fourth byte, such as 'N' or 'E', leaves the value positive.
            if (data[idx+3]=='S'||data[idx+3]=='W') ret=-ret; //southern and western hemispheres are negative
            return ret;
        }
        // Words for all other IDs, composite ones included, go straight to convert.
        return convert(getWordFrom2Bytes(data, idx),sensorID);
    }

    /**
     * Renders a value as text: latitude and longitude as degrees, minutes and seconds with a
     * hemisphere letter, all other IDs with prec decimals from getSensorData. String.format here
     * uses the default locale, so the decimal separator follows the device settings.
     */
    public static String format(int sensorID, double value){
        // Read before the coordinate test, so latitude and longitude need ctx here too although
        // they never use the precision.
        int resolution = getSensorData(sensorID).getInt("prec");
        if (sensorID==GPS_LONG||sensorID==GPS_LAT){
            // A value of exactly 0, latitude or longitude alike, prints as four dashes instead of
            // a coordinate.
            if (value==0) return "----";
            int letter=' ';
            // Positive latitudes get N and negative ones S, positive longitudes E and negative
            // ones W; the sign is then dropped and carried only by the letter.
            if (sensorID==GPS_LAT) letter=(value>0)?'N':'S';
            else if (sensorID==GPS_LONG) letter=(value>0)?'E':'W';
            value=Math.abs(value);
            // Worked example: longitude -34.5125 gives a1 = 34, frac = 0.5125*60 = 30.75, a2 = 30,
            // a3 = 0.75*60 = 45.0, printed as 34 30'45.0''W.
            int a1=(int)Math.floor(value);
            double frac=(value-a1)*60;
            int a2=(int)Math.floor(frac);
            double a3=(frac-a2)*60;
            // Degrees and minutes print as integers and seconds with one decimal; two single
            // quotes stand for the seconds mark.
            String v_fmt="%d %d'%.1f''%c";
            return String.format(v_fmt,a1,a2,a3,(char)letter);
        }
        // The precision is spliced into the pattern, so prec 2 gives %.2f and 7.126 prints as
        // 7.13; prec 0 prints no decimal point, so 7.126 prints as 7.
        return String.format("%."+resolution+"f", value);
    }


    /**
     * Turns a raw word into a physical value with a per-ID formula, a calibration table, or, for
     * IDs with no case, division by 100. Words from getPhysicalValue lie in 0..65535. Every case
     * returns, so none falls through to the final line. Only AIRPRESSURE calls back into
     * getSensorData, so it alone needs ctx.
     */
    public static double convert(int i_val, int sensorID){

        switch (sensorID){
            // NO_SENS reads 0 whatever the word.
            case NO_SENS:   return 0;

            case CO:
            // Thousandths: 7000 gives 7.0.
            case PH:        return (double) i_val / 1000;

            case UV:
                // Words at or below 21845 clamp to 0; 31845 gives 10000*458*150/1000000/100 =
                // 6.87.
                return Math.max(0,
                        (double)(i_val-21845)*458*150/1000000/100);

            case BAROMETER:
            case HUMIDITY:
                // Tenths: 10132 gives 1013.2.
                return (double) i_val/10;

            case IR_TEMP:
                // Fiftieths of a kelvin shifted to Celsius: 14825/50 = 296.5, minus 273.15 gives
                // 23.35.
                return (double)i_val/50-273.15;

            case GPS_SPEED:
            case GPS_ANGLE:
                return (double)i_val/10;

            case AMB_TEMP:
                // Linear: 6270*0.01 - 39.7 = 23.0, and a word of 0 gives -39.7.
                return (double)i_val*0.01 - 39.7;

            case EXT_TEMP:
                // EXT_TEMP and the two NTC cases below hand the word to calibration tables instead
                // of a formula.
                return calibrateExtTemp(i_val);

            case COLORIMETER_R:
            case COLORIMETER_G:
            case COLORIMETER_B:
                // Hundredths: 5000 gives 50.0.
                return (double)i_val/100;

            case AMB_TEMP_NTC:
                return calibrateAmbTempNTC(i_val);

            case EXT_TEMP_NTC:
                return calibrateExtTempNTC(i_val);

            case LIGHT:
                // Light uses an ascending table that saturates at 55000.
                return calibrateLight(i_val);

            case SOUND:
                return (double)i_val/10;

            case HEARTRATE_RATE:
            case PELVEDEX_HEARTRATE_RATE:
                // Words above 1000 read as 0 and all others pass through unchanged, so 72 gives
                // 72.0.
                return (i_val>1000)?0:(double)i_val;

            case HEARTRATE_WAVE:
                // Scales 0..65535 onto 0 to just under 3.3; 32768 gives 1.65.
                return (double)i_val*3.3/65536;

            case DISTANCE:
                // Thousandths with a cut-off: 2500 gives 2.5, and any word above 10000 gives 0
                // rather than a distance.
                return (i_val>10000)?0:(double)i_val/1000;

            case AIRPRESSURE:
                // Tenths capped at the max from getSensorData, 300: 2000 gives 200.0 and 3500
                // gives 300. This is the only place convert calls getSensorData, so it needs ctx.
                return Math.min((double)i_val/10,getMax(sensorID));

            case VOLTAGE:
                // Offset binary around 32768: 42768 gives 10000*1740/10000/100 = 17.4, and 22768
                // gives -17.4.
                return (double)(i_val-32768)*1740/10000/100;

            case CURRENT:
                // Same zero point: 42768 gives 10000*542/10000/1000 = 0.542.
                return (double)(i_val-32768)*542/10000/1000;

            case HUMIDITY_ANALOG:
                // The word is clamped to 12288..56848 before 12288 is subtracted, so results stay
                // between 0 and 44560*224/10000/10 = 99.81; 34568 gives 22280*224/10000/10 =
                // 49.91.
                return (Math.min(56848, Math.max(12288, (double)i_val))-12288)*224/10000/10;

            case AMB_TEMP_NTC_CALC:
            case TURBIDITY:
                // Tenths, like BAROMETER: 235 gives 23.5.
                return (double)i_val/10;

            case EXTERNAL:
            case EXTERNAL_B:
            case PELVEDEX_HEARTRATE:
            case PELVEDEX_PHOTOGATE:
            case PELVEDEX_PHOTOGATE_HEART:
                // Five IDs share one scale: 10000 gives 10000*92/10000/100 = 0.92, and the top
                // word 65535 gives about 6.03.
                return (double)i_val*92/10000/100;

            case MICROPHONE:
                // 65535 gives exactly 3.3 and 0 gives 0.
                return (double)i_val*3.3/65535;

            case VOLTAGE_LOW:
                // Offset binary: 42768 gives 10000*2840/10000/10 = 284.0, and 32768 gives 0.
                return (double)(i_val-32768)*2840/10000/10;

            // Axis words are masked to 12 bits, so higher bits are ignored. Examples: 0x100 gives
            // 256*3.9/1000 = 0.9984, and 0x805 gives (-7987 + 5*3.9)/1000 = -7.9675.
            case ACCELERATION_X:
            case ACCELERATION_Y:
            case ACCELERATION_Z:
            case FA_ACC_X:
            case FA_ACC_Y:
            case FA_ACC_Z:
                // 12 bit value: bit 11 is the sign, the lower 11 bits count 3.9 milli-g each
                return (((i_val & 0x800)!=0?-7987.0:0)+(i_val & 0x7ff)*3.9)/1000;

            case DISSOLVED_OXYGEN:
            case CONDUCTIVITY:
                // Hundredths: 2100 gives 21.0.
                return (double)i_val/100;

            case THERMOCOUPLE:
            case PELVEDEX_THERMOCOUPLE:
                // Tenths: 250 gives 25.0.
                return (double)i_val/10;

            case BAROMETER_KPA:
                // Hundredths: 10132 gives 101.32.
                return (double)i_val/100;

            case ION:
                return (double)i_val/10;

            case MINI_VOLTAGE:
                // Offset binary: 42768 gives 10000*1084/10000/100 = 10.84.
                return (double)(i_val-32768)*1084/10000/100;

            case MINI_CURRENT:
                // No offset: 28558 gives 0.5, and 65535 gives about 1.147.
                return (double)i_val*0.5/28558;

            // The PELVEDEX bipolar sensors share the zero point 27306 and differ only in scale.
            // For 37306 (10000 above zero): current 116.1, respiration 80.5, voltage 4.15,
            // magnetic10 4.58, magnetic02 0.077, current12 5.05, voltage30 11.9. The 27306.0
            // literal makes the arithmetic double.
            case PELVEDEX_CURRENT:
                return (i_val-27306.0)*1161/10000/10;

            case PELVEDEX_RESPIRATION:
                return (i_val-27306.0)*805/10000/10;

            case PELVEDEX_VOLTAGE:
                return (i_val-27306.0)*415/10000/100;

            case PELVEDEX_MAGNETIC10:
                return (i_val-27306.0)*458/10000/100;

            case PELVEDEX_MAGNETIC02:
                return (i_val-27306.0)*77/10000/1000;

            case PELVEDEX_TEMPERATURE:
                // Temperature comes from its own descending table.
                return calibratePelvedexTemp(i_val);

            case PELVEDEX_CO2:
                // Linear with a ceiling: 10000 gives 1830.0, and anything above about 27322 gives
                // 5000.
                return (Math.min(5000,(double) i_val*0.183));

            case PELVEDEX_CURRENT12:
                return (i_val-27306.0)*505/10000/100;

            case PELVEDEX_VOLTAGE30:
                return (i_val-27306.0)*119/10000/10;

            case FA_FORCE50:
                // Subtracts the current FA_FORCE50_OFFSET, divides by 28.5 and clamps to plus or
                // minus FA_FORCE50_LIMIT; with offset 2000, a word of 2570 gives 20.0 and a word
                // of 0 gives -50.
                return Math.max(
                        Math.min(((double)i_val-FA_FORCE50_OFFSET)/28.5, FA_FORCE50_LIMIT),
                        -FA_FORCE50_LIMIT
                );

            case FA_FORCE5:
                // Ten times finer scale than FA_FORCE50: with offset 0, 570 gives 2.0, and 2000
                // gives 7.02, which is clamped to 5.
                return Math.max(
                        Math.min(((double)i_val-FA_FORCE5_OFFSET)/285.0, FA_FORCE5_LIMIT),
                        -FA_FORCE5_LIMIT
                );
        }
        // Reached by every ID without a case above, including all VERNIER, ANDROID and SIM IDs and
        // composite IDs such as GPS: 1234 gives 12.34.
        return (double)i_val/100; // default scaling
    }

    /**
     * Maps an ADC reading to temperature by piecewise-linear interpolation over a table sorted by
     * descending reading. Readings at or above the first entry give -40, readings below the
     * trailing single entry 5376 give 120, and anything between is interpolated from the nearest
     * row whose reading is strictly above it.
     */
    private static double calibrateExtTemp(int iADCRead) {
        double[] calibTable={
                // rows of: ADC reading, temperature, slope per digit
                62587	,	-40	,	0.0056201,
                61698	,	-35	,	0.0046082,
                60613	,	-30	,	0.0038338,
                59309	,	-25	,	0.0032394,
                57765	,	-20	,	0.0027826,
                55968	,	-15	,	0.0024331,
                53913	,	-10	,	0.0021680,
                51607	,	-5	,	0.0019704,
                49069	,	0	,	0.0018274,
                46333	,	5	,	0.0017310,
                43445	,	10	,	0.0016739,
                40458	,	15	,	0.0016514,
                37430	,	20	,	0.0016621,
                34422	,	25	,	0.0017029,
                31486	,	30	,	0.0017738,
                28667	,	35	,	0.0018773,
                26003	,	40	,	0.0020116,
                23518	,	45	,	0.0021819,
                21226	,	50	,	0.0023894,
                19134	,	55	,	0.0026435,
                17242	,	60	,	0.0029314,
                15537	,	65	,	0.0032898,
                14017	,	70	,	0.0036839,
                12659	,	75	,	0.0041677,
                11460	,	80	,	0.0046932,
                10394	,	85	,	0.0053328,
                9457	,	90	,	0.0060505,
                8630	,	95	,	0.0068394,
                7899	,	100	,	0.0078301,
                7261	,	105	,	0.0088086,
                6693	,	110	,	0.0101603,
                6201	,	115	,	0.0114695,
                5765	,	120	,	0.0128549,
                5376
        };

        int iStep=0;
        double ret;
        // The loop in the else branch runs at least once because the reading is below the first
        // entry, so iStep - 1 is never negative.
        if (iADCRead>=calibTable[0]){
            ret=calibTable[0*3+1];
        }else if (iADCRead<calibTable[calibTable.length-1]){
            ret=calibTable[calibTable.length-3]; //temperature of the last full row
        }else{
            while (calibTable[iStep*3]>iADCRead) iStep++;
            // Temperature of the row above plus the digits between that row and the reading times
            // its slope. Example: 36000 stops the loop at the 34422 row, so row 37430 gives 20 +
            // 1430*0.0016621 = 22.38. A reading of exactly 5376 stops on the trailing entry and
            // gives 120 + 389*0.0128549 = 125.0.
            ret=calibTable[(iStep-1)*3+1]+(calibTable[(iStep-1)*3+0]-iADCRead)*calibTable[(iStep-1)*3+2];
        }
        return ret;
    }

    /**
     * Same descending-table interpolation as calibrateExtTemp, covering -10 to 45, but slopes are
     * stored as integers scaled by 1e7 and divided back when used.
     */
    private static double calibrateAmbTempNTC(int iVal) {
        double ret;

        double[] calibTable={
                // rows of: ADC reading, temperature, slope per digit (x 1e-7)
                53873,-10,20202,
                51398,-5,18245,
                48657,0,16857,
                45691,5,15931,
                42552,10,15403,
                39306,15,15221,
                36021,20,15366,
                32769,25,15817,
                29606,30,16576,
                26590,35,17652,
                23757,40,19091,
                21135,45,20858,
                18738
        };
        int iStep=0;
        // Readings at or above 53873 give -10, and readings below 18738 give 45.
        if (iVal>=calibTable[0]){
            ret=calibTable[0*3+1];
        }else if (iVal<calibTable[calibTable.length-1]){
            ret=calibTable[calibTable.length-3]; //temperature of the last full row
        }else{
            while (calibTable[iStep*3]>iVal) iStep++;
            // Example: 30000 stops the loop at the 29606 row and uses row 32769: 25 +
            // 2769*15817/10000000 = 29.38.
            ret=calibTable[(iStep-1)*3+1]+(calibTable[(iStep-1)*3+0]-iVal)*(calibTable[(iStep-1)*3+2]/10000000);
        }
        return ret;
    }

    /**
     * Another descending-table interpolation with slopes scaled by 1e7, covering -40 to 120.
     */
    private static double calibrateExtTempNTC(int iADCRead) {
        double[] calibTable={
                // rows of: ADC reading, temperature, slope per digit (x 1e-7)
                63772	,	-40	,	76172,
                63116	,	-35	,	58802,
                62265	,	-30	,	45907,
                61176	,	-25	,	36750,
                59816	,	-20	,	29891,
                58143	,	-15	,	24959,
                56140	,	-10	,	21232,
                53785	,	-5	,	18606,
                51097	,	0	,	16690,
                48102	,	5	,	15422,
                44860	,	10	,	14606,
                41436	,	15	,	14249,
                37927	,	20	,	14263,
                34422	,	25	,	14612,
                31000	,	30	,	15314,
                27735	,	35	,	16410,
                24688	,	40	,	17862,
                21889	,	45	,	19760,
                19358	,	50	,	22105,
                17097	,	55	,	25076,
                15103	,	60	,	28624,
                13356	,	65	,	32893,
                11836	,	70	,	38107,
                10524	,	75	,	44296,
                9395	,	80	,	51149,
                8417	,	85	,	59727,
                7580	,	90	,	69437,
                6860	,	95	,	80817,
                6241	,	100	,	94093,
                5710	,	105	,	109290,
                5253	,	110	,	126751,
                4858	,	115	,	146877,
                4518	,	120	,	171320,
                4226
        };

        int iStep=0;
        double ret;
        // Readings at or above 63772 give -40, and readings below 4226 give 120.
        if (iADCRead>=calibTable[0]){
            ret=calibTable[0*3+1];
        }else if (iADCRead<calibTable[calibTable.length-1]){
            ret=calibTable[calibTable.length-3]; //temperature of the last full row
        }else{
            while (calibTable[iStep*3]>iADCRead) iStep++;
            // Example: 50000 stops the loop at the 48102 row and uses row 51097: 0 +
            // 1097*16690/10000000 = 1.83.
            ret=calibTable[(iStep-1)*3+1]+(calibTable[(iStep-1)*3+0]-iADCRead)*(calibTable[(iStep-1)*3+2]/10000000);
        }
        return ret;
    }

    /**
     * Interpolates lux over a table sorted by ascending reading, with slopes scaled by 1e5 and a
     * final row holding only a reading and a lux value. Readings at or below 0 give 0, and
     * readings above 35280 give 55000.
     */
    private static double calibrateLight(int iVal) {
        double calibTable[]={
                // rows of: ADC reading, lux, slope per digit (x 1e-5)
                0,0,54,
                3714,2,215,
                7427,10,269,
                11141,20,2154,
                14855,100,2693,
                18568,200,21542,
                22282,1000,26928,
                25996,2000,215400,
                29709,10000,269300,
                33423,20000,1884900,
                35280,55000
        };
        double ret;
        int iStep=0;
        if (iVal <= calibTable[0])
            ret=calibTable[1];
        else if (iVal > calibTable[calibTable.length-2])
            ret=calibTable[calibTable.length-1];
        else {
            while ((calibTable[iStep * 3] < iVal))  iStep++;
            try {
                // The loop stops at the first row whose reading is not below iVal, so the row
                // before it is used and iVal minus its reading is multiplied by its slope. Because
                // iVal is above 0 here, iStep is at least 1. Example: 30000 stops at 33423 and
                // uses row 29709: 10000 + 291*269300/100000 = 10783.7.
                ret = calibTable[(iStep - 1) * 3 + 1] + (iVal - calibTable[(iStep - 1) * 3 + 0]) * (calibTable[(iStep - 1) * 3 + 2] / 100000);
            } catch (ArrayIndexOutOfBoundsException e) {
                // On an index error the reading and step are logged and the method returns 0 lux
                // instead of throwing.
                Log.d("SensorDebug", String.format("*** calibrateLight index=%d iStep=%d", iVal, iStep));
                Log.w("SensorDebug","Error= "+e.getMessage());
                return 0;
            }
        }
        return ret;
    }

    /**
     * Descending-table interpolation with slopes scaled by 1e7, covering -25 to 120 for
     * PELVEDEX_TEMPERATURE.
     */
    private static double calibratePelvedexTemp(int iADCRead) {
        double ret;

        double[] calibTable={
                // rows of: ADC reading, temperature, slope per digit (x 1e-7)
                52465,	-25	,	36619,
                51100,	-20	,	31455,
                49510,	-15	,	27505,
                47692,	-10	,	24508,
                45652,	-5	,	22274,
                43408,	0	,	20658,
                40987,	5	,	19567,
                38432,	10	,	18922,
                35789,	15	,	18668,
                33111,	20	,	18789,
                30450,	25	,	19250,
                27853,	30	,	20052,
                25359,	35	,	21221,
                23003,	40	,	22740,
                20804,	45	,	24665,
                18777,	50	,	27010,
                16926,	55	,	29883,
                15253,	60	,	33138,
                13744,	65	,	37189,
                12399,	70	,	41644,
                11199,	75	,	47081,
                10137,	80	,	53053,
                9195,	85	,	60284,
                8366,	90	,	68397,
                7635,	95	,	77315,
                6988,	100	,	88514,
                6423,	105	,	99576,
                5921,	110	,	114855,
                5486,	115	,	129656,
                5100,	120	,	145316,
                4756
        };

        int iStep=0;
        // Readings at or above 52465 give -25, and readings below 4756 give 120.
        if(iADCRead>=calibTable[0]){
            ret=calibTable[0*3+1];
        } else if(iADCRead<calibTable[calibTable.length-1]){
            ret=calibTable[calibTable.length-3]; //temperature of the last full row
        } else {
            while (calibTable[iStep*3]>iADCRead) iStep++;
            // Example: 32000 stops the loop at the 30450 row and uses row 33111: 20 +
            // 1111*18789/10000000 = 22.09.
            ret=calibTable[(iStep-1)*3+1]+(calibTable[(iStep-1)*3+0]-iADCRead)*(calibTable[(iStep-1)*3+2]/10000000);
        }
        return ret;

    }

    /**
     * Byte length of one ID's reading in a buffer: 0 for NO_SENS, 4 for latitude and longitude as
     * getPhysicalValue reads them, larger counts for the composite GPS, HEARTRATE and COLORIMETER,
     * and 2, one word, for every other ID.
     */
    public static int getNBytes(int sensorID){
        switch (sensorID){
            case NO_SENS: return 0;
            // 12 is the sum of the 4, 4, 2 and 2 this method returns for GPS_LAT, GPS_LONG,
            // GPS_SPEED and GPS_ANGLE.
            case GPS: return 12;
            case HEARTRATE: return 4;
            case COLORIMETER: return 6;
            case GPS_LAT:
            case GPS_LONG: return 4;
            default:
                return 2;
        }
    }

    /**
     * Pure range test with both ends included, so any ID from 90 to 97 counts, named or not;
     * getSensorData stores its result under isAndroid.
     */
    public static boolean isAndroid(int sensorID){
        return sensorID >= ANDROID_FIRST && sensorID <= ANDROID_LAST;
    }

    /**
     * True for the two external analog inputs and the whole PELVEDEX range 101..114 inclusive.
     */
    public static boolean isExternal(int sensorID){

        return sensorID==EXTERNAL || sensorID==EXTERNAL_B ||
                (sensorID>=PELVEDEX_FIRST && sensorID<=PELVEDEX_LAST);
    }

    /**
     * The two IDs that getPhysicalValue decodes from four bytes and that format prints as degrees,
     * minutes and seconds.
     */
    public static boolean isLatLong(int sensorID){
        return sensorID==GPS_LONG || sensorID == GPS_LAT;
    }

}
