/*
 * Shared constants for event handling: string keys, a timestamp pattern, a marker string and
 * several hundred integer event codes, followed by the handler methods an implementing class must
 * supply. Most handlers receive the event's HashMap, the event (whose operation status they set)
 * and a StringBuilder to append output to; two take no map, and the check-version handler takes
 * only the event. Interface fields are implicitly public static final, and each of these is a
 * compile-time constant, so any implementing class can use them by simple name and their values
 * are copied into every class that uses them.
 */
package com.pelrerix.cspm.client;

import java.util.HashMap;

/**
 * Keys, formats and event codes used with events, and the handlers of the agent's events.
 *
 */
public interface EventFormatter
{
    /**
     * Strings compare by equals in a HashMap such as kvMap, so a lookup matches only the exact
     * text: case, underscores and spelling must agree with what was put in.
     */
    public static final String scriptNameKey      = "scriptname";
    /**
     * Unlike most keys here, this one uses an underscore, as does the execution id key below;
     * reading it with a different separator finds nothing.
     */
    public static final String createDateKey      = "create_date";
    public static final String executionIdKey     = "execution_id";
    /**
     * This key alone is in camel case; a lookup with the all-lower-case form used by the
     * neighbouring keys returns no entry.
     */
    public static final String commandNameKey     = "commandName";
    public static final String versionKey         = "version";
    /**
     * The three operating-system keys share one style (lower case, no separator), so they are easy
     * to confuse with the dotted Java system property names; they are separate strings and do not
     * match those.
     */
    public static final String osNameKey          = "osname";
    public static final String osVersionKey       = "osversion";
    public static final String osArchKey          = "osarch";
    public static final String ipAddressKey       = "ipaddress";
    /**
     * In the SimpleDateFormat and DateTimeFormatter letter scheme this gives a four-digit year,
     * two-digit month and day, then a 24-hour clock (HH, not hh) with minutes and seconds. MM is
     * month and mm is minute, so changing their case changes the meaning. The pattern carries no
     * time zone and no fraction of a second, so text in this form is read in whatever zone the
     * formatter is set to, and sub-second precision is lost.
     */
    public static final String dateFormatPattern  = "yyyy-MM-dd HH:mm:ss";
    /**
     * As a compile-time constant String this literal is interned, so == against it holds only for
     * the same interned literal; a value read from a map or parsed from text must be compared with
     * equals.
     */
    public static final String placeholderValue   = "*placeholder*";

    // Event codes
    public static final int code0  = 0;
    /**
     * The value of each code constant equals the number in its name, so all values are distinct
     * and any of them can be case labels in one switch without a duplicate-label error. Because
     * they are compile-time constants, a changed value reaches other classes only when those
     * classes are recompiled. Codes 0 to 5 are consecutive; 6 to 9 have no constant.
     */
    public static final int code1  = 1;
    public static final int code2  = 2;
    public static final int code3  = 3;
    public static final int code4  = 4;
    public static final int code5  = 5;
    /**
     * 10 to 19 are consecutive; 20 has no constant, so a code of 20 equals none of these names.
     */
    public static final int code10 = 10;
    public static final int code11 = 11;
    public static final int code12 = 12;
    public static final int code13 = 13;
    public static final int code14 = 14;
    public static final int code15 = 15;
    public static final int code16 = 16;
    public static final int code17 = 17;
    public static final int code18 = 18;
    public static final int code19 = 19;
    /**
     * 21 to 27 follow, then 30 to 35; 28 and 29 have no constant.
     */
    public static final int code21 = 21;
    public static final int code22 = 22;
    public static final int code23 = 23;
    public static final int code24 = 24;
    public static final int code25 = 25;
    public static final int code26 = 26;
    public static final int code27 = 27;
    public static final int code30 = 30;
    public static final int code31 = 31;
    public static final int code32 = 32;
    public static final int code33 = 33;
    public static final int code34 = 34;
    public static final int code35 = 35;
    /**
     * 400 through 454 form one unbroken run of 55 codes, declared in ascending order.
     */
    public static final int code400 = 400;
    public static final int code401 = 401;
    public static final int code402 = 402;
    public static final int code403 = 403;
    public static final int code404 = 404;
    public static final int code405 = 405;
    public static final int code406 = 406;
    public static final int code407 = 407;
    public static final int code408 = 408;
    public static final int code409 = 409;
    public static final int code410 = 410;
    public static final int code411 = 411;
    public static final int code412 = 412;
    public static final int code413 = 413;
    public static final int code414 = 414;
    public static final int code415 = 415;
    public static final int code416 = 416;
    public static final int code417 = 417;
    public static final int code418 = 418;
    public static final int code419 = 419;
    public static final int code420 = 420;
    public static final int code421 = 421;
    public static final int code422 = 422;
    public static final int code423 = 423;
    public static final int code424 = 424;
    public static final int code425 = 425;
    public static final int code426 = 426;
    public static final int code427 = 427;
    public static final int code428 = 428;
    public static final int code429 = 429;
    public static final int code430 = 430;
    public static final int code431 = 431;
    public static final int code432 = 432;
    public static final int code433 = 433;
    public static final int code434 = 434;
    public static final int code435 = 435;
    public static final int code436 = 436;
    public static final int code437 = 437;
    public static final int code438 = 438;
    public static final int code439 = 439;
    public static final int code440 = 440;
    public static final int code441 = 441;
    public static final int code442 = 442;
    public static final int code443 = 443;
    public static final int code444 = 444;
    public static final int code445 = 445;
    public static final int code446 = 446;
    public static final int code447 = 447;
    public static final int code448 = 448;
    public static final int code449 = 449;
    public static final int code450 = 450;
    public static final int code451 = 451;
    public static final int code452 = 452;
    public static final int code453 = 453;
    public static final int code454 = 454;
    /**
     * After 454 the run resumes at 460; 455 to 459 have no constant, while 460 to 469 are
     * consecutive.
     */
    public static final int code460 = 460;
    public static final int code461 = 461;
    public static final int code462 = 462;
    public static final int code463 = 463;
    public static final int code464 = 464;
    public static final int code465 = 465;
    public static final int code466 = 466;
    public static final int code467 = 467;
    public static final int code468 = 468;
    public static final int code469 = 469;
    /**
     * 800 to 803 and, after them, 900 to 907 are short unbroken runs.
     */
    public static final int code800 = 800;
    public static final int code801 = 801;
    public static final int code802 = 802;
    public static final int code803 = 803;
    public static final int code900 = 900;
    public static final int code901 = 901;
    public static final int code902 = 902;
    public static final int code903 = 903;
    public static final int code904 = 904;
    public static final int code905 = 905;
    public static final int code906 = 906;
    public static final int code907 = 907;
    /**
     * Between 908 and 999 only 960, 970, 971, 980 and 990 to 993 are declared.
     */
    public static final int code960 = 960;
    public static final int code970 = 970;
    public static final int code971 = 971;
    public static final int code980 = 980;
    public static final int code990 = 990;
    public static final int code991 = 991;
    public static final int code992 = 992;
    public static final int code993 = 993;
    /**
     * 1001 to 1013 are consecutive; 1014 has no constant, and the run picks up again at 1015.
     */
    public static final int code1001 = 1001;
    public static final int code1002 = 1002;
    public static final int code1003 = 1003;
    public static final int code1004 = 1004;
    public static final int code1005 = 1005;
    public static final int code1006 = 1006;
    public static final int code1007 = 1007;
    public static final int code1008 = 1008;
    public static final int code1009 = 1009;
    public static final int code1010 = 1010;
    public static final int code1011 = 1011;
    public static final int code1012 = 1012;
    public static final int code1013 = 1013;
    public static final int code1015 = 1015;
    public static final int code1016 = 1016;
    public static final int code1017 = 1017;
    public static final int code1018 = 1018;
    public static final int code1019 = 1019;
    public static final int code1020 = 1020;
    public static final int code1021 = 1021;
    public static final int code1022 = 1022;
    public static final int code1023 = 1023;
    public static final int code1024 = 1024;
    public static final int code1025 = 1025;
    public static final int code1026 = 1026;
    public static final int code1027 = 1027;
    public static final int code1028 = 1028;
    public static final int code1029 = 1029;
    public static final int code1030 = 1030;
    public static final int code1031 = 1031;
    /**
     * 1032 has no constant: the run goes from 1031 straight to 1033.
     */
    public static final int code1033 = 1033;
    public static final int code1034 = 1034;
    /**
     * 1100 to 1102 are declared among the 1030s and 1040s; declaration order has no effect on the
     * values, which still match the names.
     */
    public static final int code1100 = 1100;
    public static final int code1101 = 1101;
    public static final int code1102 = 1102;
    public static final int code1035 = 1035;
    public static final int code1036 = 1036;
    public static final int code1037 = 1037;
    public static final int code1038 = 1038;
    public static final int code1039 = 1039;
    public static final int code1040 = 1040;
    public static final int code1041 = 1041;
    /**
     * 1054 is declared before 1042; with 1042 to 1053 below and 1055 after 1053, every value from
     * 1035 to 1060 has exactly one constant.
     */
    public static final int code1054 = 1054;
    public static final int code1042 = 1042;
    public static final int code1043 = 1043;
    public static final int code1044 = 1044;
    public static final int code1045 = 1045;
    public static final int code1046 = 1046;
    public static final int code1047 = 1047;
    public static final int code1048 = 1048;
    public static final int code1049 = 1049;
    public static final int code1050 = 1050;
    public static final int code1051 = 1051;
    public static final int code1052 = 1052;
    public static final int code1053 = 1053;
    public static final int code1055 = 1055;
    public static final int code1056 = 1056;
    public static final int code1057 = 1057;
    public static final int code1058 = 1058;
    public static final int code1059 = 1059;
    public static final int code1060 = 1060;
    /**
     * 1061 has no constant; 1062 to 1075 run on, and 1076 to 1079 are skipped before 1080, after
     * which 1080 to 1090 are consecutive.
     */
    public static final int code1062 = 1062;
    public static final int code1063 = 1063;
    public static final int code1064 = 1064;
    public static final int code1065 = 1065;
    public static final int code1066 = 1066;
    public static final int code1067 = 1067;
    public static final int code1068 = 1068;
    public static final int code1069 = 1069;
    public static final int code1070 = 1070;
    public static final int code1071 = 1071;
    public static final int code1072 = 1072;
    public static final int code1073 = 1073;
    public static final int code1074 = 1074;
    public static final int code1075 = 1075;
    public static final int code1080 = 1080;
    public static final int code1081 = 1081;
    public static final int code1082 = 1082;
    public static final int code1083 = 1083;
    public static final int code1084 = 1084;
    public static final int code1085 = 1085;
    public static final int code1086 = 1086;
    public static final int code1087 = 1087;
    public static final int code1088 = 1088;
    public static final int code1089 = 1089;
    public static final int code1090 = 1090;
    /**
     * From here the codes come in sparse blocks by hundred: 1200 to 1205, then 1304 to 1315 with
     * 1300 to 1303 absent.
     */
    public static final int code1200 = 1200;
    public static final int code1201 = 1201;
    public static final int code1202 = 1202;
    public static final int code1203 = 1203;
    public static final int code1204 = 1204;
    public static final int code1205 = 1205;
    public static final int code1304 = 1304;
    public static final int code1305 = 1305;
    public static final int code1306 = 1306;
    public static final int code1307 = 1307;
    public static final int code1308 = 1308;
    public static final int code1309 = 1309;
    public static final int code1310 = 1310;
    public static final int code1311 = 1311;
    public static final int code1312 = 1312;
    public static final int code1313 = 1313;
    public static final int code1314 = 1314;
    public static final int code1315 = 1315;
    /**
     * 1400 and 1401, 1500 to 1502 and 1600 to 1607 follow, then small blocks starting at 1650,
     * 1660 and 1700.
     */
    public static final int code1400 = 1400;
    public static final int code1401 = 1401;
    public static final int code1500 = 1500;
    public static final int code1501 = 1501;
    public static final int code1502 = 1502;
    public static final int code1600 = 1600;
    public static final int code1601 = 1601;
    public static final int code1602 = 1602;
    public static final int code1603 = 1603;
    public static final int code1604 = 1604;
    public static final int code1605 = 1605;
    public static final int code1606 = 1606;
    public static final int code1607 = 1607;
    public static final int code1650 = 1650;
    public static final int code1651 = 1651;
    public static final int code1652 = 1652;
    public static final int code1660 = 1660;
    public static final int code1661 = 1661;
    public static final int code1662 = 1662;
    public static final int code1700 = 1700;
    public static final int code1701 = 1701;
    public static final int code1702 = 1702;
    public static final int code1703 = 1703;
    public static final int code1704 = 1704;
    /**
     * 1800 to 1802 come next; in the 1900s only 1900, 1910 to 1914, 1920 to 1922, 1930, 1940 and
     * 1950 to 1954 exist.
     */
    public static final int code1800 = 1800;
    public static final int code1801 = 1801;
    public static final int code1802 = 1802;
    public static final int code1900 = 1900;
    public static final int code1910 = 1910;
    public static final int code1911 = 1911;
    public static final int code1912 = 1912;
    public static final int code1913 = 1913;
    public static final int code1914 = 1914;
    public static final int code1920 = 1920;
    public static final int code1921 = 1921;
    public static final int code1922 = 1922;
    public static final int code1930 = 1930;
    public static final int code1940 = 1940;
    public static final int code1950 = 1950;
    public static final int code1951 = 1951;
    public static final int code1952 = 1952;
    public static final int code1953 = 1953;
    public static final int code1954 = 1954;
    /**
     * 2005 is declared before 2004, but every value from 2001 to 2006 has a constant.
     */
    public static final int code2001 = 2001;
    public static final int code2002 = 2002;
    public static final int code2003 = 2003;
    public static final int code2005 = 2005;
    public static final int code2004 = 2004;
    public static final int code2006 = 2006;
    /**
     * The rest of the 2000s are scattered: 2011, 2041, 2101 to 2104, 2150, 2201 and 2301 to 2304.
     */
    public static final int code2011 = 2011;
    public static final int code2041 = 2041;
    public static final int code2101 = 2101;
    public static final int code2102 = 2102;
    public static final int code2103 = 2103;
    public static final int code2104 = 2104;
    public static final int code2150 = 2150;
    public static final int code2201 = 2201;
    public static final int code2301 = 2301;
    public static final int code2302 = 2302;
    public static final int code2303 = 2303;
    public static final int code2304 = 2304;
    /**
     * 3000, 3100, 3200 and 3201 come before the run 3300 to 3317, which has no gaps.
     */
    public static final int code3000 = 3000;
    public static final int code3100 = 3100;
    public static final int code3200 = 3200;
    public static final int code3201 = 3201;
    public static final int code3300 = 3300;
    public static final int code3301 = 3301;
    public static final int code3302 = 3302;
    public static final int code3303 = 3303;
    public static final int code3304 = 3304;
    public static final int code3305 = 3305;
    public static final int code3306 = 3306;
    public static final int code3307 = 3307;
    public static final int code3308 = 3308;
    public static final int code3309 = 3309;
    public static final int code3310 = 3310;
    public static final int code3311 = 3311;
    public static final int code3312 = 3312;
    public static final int code3313 = 3313;
    public static final int code3314 = 3314;
    public static final int code3315 = 3315;
    public static final int code3316 = 3316;
    public static final int code3317 = 3317;
    /**
     * Between 3317 and 3500 only 3350, 3351, 3360, 3400 and 3401 exist.
     */
    public static final int code3350 = 3350;
    public static final int code3351 = 3351;
    public static final int code3360 = 3360;
    public static final int code3400 = 3400;
    public static final int code3401 = 3401;
    /**
     * 3500 to 3508 and 3520 to 3527 are two runs, with 3509 to 3519 absent.
     */
    public static final int code3500 = 3500;
    public static final int code3501 = 3501;
    public static final int code3502 = 3502;
    public static final int code3503 = 3503;
    public static final int code3504 = 3504;
    public static final int code3505 = 3505;
    public static final int code3506 = 3506;
    public static final int code3507 = 3507;
    public static final int code3508 = 3508;
    public static final int code3520 = 3520;
    public static final int code3521 = 3521;
    public static final int code3522 = 3522;
    public static final int code3523 = 3523;
    public static final int code3524 = 3524;
    public static final int code3525 = 3525;
    public static final int code3526 = 3526;
    public static final int code3527 = 3527;
    /**
     * 3600, 3700 to 3702 and 3800 are the only codes between 3527 and 3900.
     */
    public static final int code3600 = 3600;
    public static final int code3700 = 3700;
    public static final int code3701 = 3701;
    public static final int code3702 = 3702;
    public static final int code3800 = 3800;
    /**
     * 3900 to 3907, 3950 to 3960 and 3970 to 3980 are the three runs that close the 3000s.
     */
    public static final int code3900 = 3900;
    public static final int code3901 = 3901;
    public static final int code3902 = 3902;
    public static final int code3903 = 3903;
    public static final int code3904 = 3904;
    public static final int code3905 = 3905;
    public static final int code3906 = 3906;
    public static final int code3907 = 3907;
    public static final int code3950 = 3950;
    public static final int code3951 = 3951;
    public static final int code3952 = 3952;
    public static final int code3953 = 3953;
    public static final int code3954 = 3954;
    public static final int code3955 = 3955;
    public static final int code3956 = 3956;
    public static final int code3957 = 3957;
    public static final int code3958 = 3958;
    public static final int code3959 = 3959;
    public static final int code3960 = 3960;
    public static final int code3970 = 3970;
    public static final int code3971 = 3971;
    public static final int code3972 = 3972;
    public static final int code3973 = 3973;
    public static final int code3974 = 3974;
    public static final int code3975 = 3975;
    public static final int code3976 = 3976;
    public static final int code3977 = 3977;
    public static final int code3978 = 3978;
    public static final int code3979 = 3979;
    public static final int code3980 = 3980;
    /**
     * 4000 stands alone; 4100 to 4103 follow, 4104 has no constant, and 4105 to 4126 are
     * consecutive.
     */
    public static final int code4000 = 4000;
    public static final int code4100 = 4100;
    public static final int code4101 = 4101;
    public static final int code4102 = 4102;
    public static final int code4103 = 4103;
    public static final int code4105 = 4105;
    public static final int code4106 = 4106;
    public static final int code4107 = 4107;
    public static final int code4108 = 4108;
    public static final int code4109 = 4109;
    public static final int code4110 = 4110;
    public static final int code4111 = 4111;
    public static final int code4112 = 4112;
    public static final int code4113 = 4113;
    public static final int code4114 = 4114;
    public static final int code4115 = 4115;
    public static final int code4116 = 4116;
    public static final int code4117 = 4117;
    public static final int code4118 = 4118;
    public static final int code4119 = 4119;
    public static final int code4120 = 4120;
    public static final int code4121 = 4121;
    public static final int code4122 = 4122;
    public static final int code4123 = 4123;
    public static final int code4124 = 4124;
    public static final int code4125 = 4125;
    public static final int code4126 = 4126;
    /**
     * 4150 and 4200 to 4207 come before the run at 4300.
     */
    public static final int code4150 = 4150;
    public static final int code4200 = 4200;
    public static final int code4201 = 4201;
    public static final int code4202 = 4202;
    public static final int code4203 = 4203;
    public static final int code4204 = 4204;
    public static final int code4205 = 4205;
    public static final int code4206 = 4206;
    public static final int code4207 = 4207;
    /**
     * 4300 to 4348 is unbroken (49 codes); 4349 has no constant, and 4350 to 4377 follow without a
     * gap (28 codes).
     */
    public static final int code4300 = 4300;
    public static final int code4301 = 4301;
    public static final int code4302 = 4302;
    public static final int code4303 = 4303;
    public static final int code4304 = 4304;
    public static final int code4305 = 4305;
    public static final int code4306 = 4306;
    public static final int code4307 = 4307;
    public static final int code4308 = 4308;
    public static final int code4309 = 4309;
    public static final int code4310 = 4310;
    public static final int code4311 = 4311;
    public static final int code4312 = 4312;
    public static final int code4313 = 4313;
    public static final int code4314 = 4314;
    public static final int code4315 = 4315;
    public static final int code4316 = 4316;
    public static final int code4317 = 4317;
    public static final int code4318 = 4318;
    public static final int code4319 = 4319;
    public static final int code4320 = 4320;
    public static final int code4321 = 4321;
    public static final int code4322 = 4322;
    public static final int code4323 = 4323;
    public static final int code4324 = 4324;
    public static final int code4325 = 4325;
    public static final int code4326 = 4326;
    public static final int code4327 = 4327;
    public static final int code4328 = 4328;
    public static final int code4329 = 4329;
    public static final int code4330 = 4330;
    public static final int code4331 = 4331;
    public static final int code4332 = 4332;
    public static final int code4333 = 4333;
    public static final int code4334 = 4334;
    public static final int code4335 = 4335;
    public static final int code4336 = 4336;
    public static final int code4337 = 4337;
    public static final int code4338 = 4338;
    public static final int code4339 = 4339;
    public static final int code4340 = 4340;
    public static final int code4341 = 4341;
    public static final int code4342 = 4342;
    public static final int code4343 = 4343;
    public static final int code4344 = 4344;
    public static final int code4345 = 4345;
    public static final int code4346 = 4346;
    public static final int code4347 = 4347;
    public static final int code4348 = 4348;
    public static final int code4350 = 4350;
    public static final int code4351 = 4351;
    public static final int code4352 = 4352;
    public static final int code4353 = 4353;
    public static final int code4354 = 4354;
    public static final int code4355 = 4355;
    public static final int code4356 = 4356;
    public static final int code4357 = 4357;
    public static final int code4358 = 4358;
    public static final int code4359 = 4359;
    public static final int code4360 = 4360;
    public static final int code4361 = 4361;
    public static final int code4362 = 4362;
    public static final int code4363 = 4363;
    public static final int code4364 = 4364;
    public static final int code4365 = 4365;
    public static final int code4366 = 4366;
    public static final int code4367 = 4367;
    public static final int code4368 = 4368;
    public static final int code4369 = 4369;
    public static final int code4370 = 4370;
    public static final int code4371 = 4371;
    public static final int code4372 = 4372;
    public static final int code4373 = 4373;
    public static final int code4374 = 4374;
    public static final int code4375 = 4375;
    public static final int code4376 = 4376;
    public static final int code4377 = 4377;
    /**
     * 4401 to 4419 are consecutive; the next two lines, 4983 and 7516, are out of numeric order,
     * after which 4420 continues the run. 7516 is the only code between 6117 and 14000.
     */
    public static final int code4401 = 4401;
    public static final int code4402 = 4402;
    public static final int code4403 = 4403;
    public static final int code4404 = 4404;
    public static final int code4405 = 4405;
    public static final int code4406 = 4406;
    public static final int code4407 = 4407;
    public static final int code4408 = 4408;
    public static final int code4409 = 4409;
    public static final int code4410 = 4410;
    public static final int code4411 = 4411;
    public static final int code4412 = 4412;
    public static final int code4413 = 4413;
    public static final int code4414 = 4414;
    public static final int code4415 = 4415;
    public static final int code4416 = 4416;
    public static final int code4417 = 4417;
    public static final int code4418 = 4418;
    public static final int code4419 = 4419;
    public static final int code4983 = 4983;
    public static final int code7516 = 7516;
    public static final int code4420 = 4420;
    public static final int code4421 = 4421;
    public static final int code4422 = 4422;
    public static final int code4423 = 4423;
    public static final int code4424 = 4424;
    public static final int code4425 = 4425;
    public static final int code4426 = 4426;
    public static final int code4427 = 4427;
    public static final int code4428 = 4428;
    public static final int code4429 = 4429;
    /**
     * 4430 has no constant: the run goes from 4429 to 4431 and on to 4447.
     */
    public static final int code4431 = 4431;
    public static final int code4432 = 4432;
    public static final int code4433 = 4433;
    public static final int code4434 = 4434;
    public static final int code4435 = 4435;
    public static final int code4436 = 4436;
    public static final int code4437 = 4437;
    public static final int code4438 = 4438;
    public static final int code4439 = 4439;
    public static final int code4440 = 4440;
    public static final int code4441 = 4441;
    public static final int code4442 = 4442;
    public static final int code4443 = 4443;
    public static final int code4444 = 4444;
    public static final int code4445 = 4445;
    public static final int code4446 = 4446;
    public static final int code4447 = 4447;
    /**
     * 4500 to 4502 and 4510 are the only codes between 4447 and 4600.
     */
    public static final int code4500 = 4500;
    public static final int code4501 = 4501;
    public static final int code4502 = 4502;
    public static final int code4510 = 4510;
    public static final int code4600 = 4600;
    public static final int code4601 = 4601;
    public static final int code4602 = 4602;
    public static final int code4603 = 4603;
    public static final int code4604 = 4604;
    public static final int code4605 = 4605;
    public static final int code4606 = 4606;
    public static final int code4607 = 4607;
    public static final int code4608 = 4608;
    public static final int code4609 = 4609;
    public static final int code4610 = 4610;
    public static final int code4611 = 4611;
    public static final int code4612 = 4612;
    public static final int code4613 = 4613;
    public static final int code4614 = 4614;
    public static final int code4615 = 4615;
    public static final int code4616 = 4616;
    public static final int code4617 = 4617;
    /**
     * 4697 is declared inside the 4600s run rather than after 4696; 4618 resumes the run on the
     * next line.
     */
    public static final int code4697 = 4697;
    public static final int code4618 = 4618;
    public static final int code4619 = 4619;
    public static final int code4620 = 4620;
    public static final int code4621 = 4621;
    public static final int code4622 = 4622;
    public static final int code4623 = 4623;
    public static final int code4624 = 4624;
    public static final int code4625 = 4625;
    public static final int code4626 = 4626;
    public static final int code4627 = 4627;
    public static final int code4628 = 4628;
    public static final int code4629 = 4629;
    public static final int code4630 = 4630;
    public static final int code4631 = 4631;
    public static final int code4632 = 4632;
    public static final int code4633 = 4633;
    public static final int code4634 = 4634;
    /**
     * 4636 is declared before 4635; both exist, and 4637 to 4686 follow with no gaps, so every
     * value from 4600 to 4686 has a constant.
     */
    public static final int code4636 = 4636;
    public static final int code4635 = 4635;
    public static final int code4637 = 4637;
    public static final int code4638 = 4638;
    public static final int code4639 = 4639;
    public static final int code4640 = 4640;
    public static final int code4641 = 4641;
    public static final int code4642 = 4642;
    public static final int code4643 = 4643;
    public static final int code4644 = 4644;
    public static final int code4645 = 4645;
    public static final int code4646 = 4646;
    public static final int code4647 = 4647;
    public static final int code4648 = 4648;
    public static final int code4649 = 4649;
    public static final int code4650 = 4650;
    public static final int code4651 = 4651;
    public static final int code4652 = 4652;
    public static final int code4653 = 4653;
    public static final int code4654 = 4654;
    public static final int code4655 = 4655;
    public static final int code4656 = 4656;
    public static final int code4657 = 4657;
    public static final int code4658 = 4658;
    public static final int code4659 = 4659;
    public static final int code4660 = 4660;
    public static final int code4661 = 4661;
    public static final int code4662 = 4662;
    public static final int code4663 = 4663;
    public static final int code4664 = 4664;
    public static final int code4665 = 4665;
    public static final int code4666 = 4666;
    public static final int code4667 = 4667;
    public static final int code4668 = 4668;
    public static final int code4669 = 4669;
    public static final int code4670 = 4670;
    public static final int code4671 = 4671;
    public static final int code4672 = 4672;
    public static final int code4673 = 4673;
    public static final int code4674 = 4674;
    public static final int code4675 = 4675;
    public static final int code4676 = 4676;
    public static final int code4677 = 4677;
    public static final int code4678 = 4678;
    public static final int code4679 = 4679;
    public static final int code4680 = 4680;
    public static final int code4681 = 4681;
    public static final int code4682 = 4682;
    public static final int code4683 = 4683;
    public static final int code4684 = 4684;
    public static final int code4685 = 4685;
    public static final int code4686 = 4686;
    /**
     * With 4697 declared earlier, every value from 4690 to 4712 has a constant; 4687 to 4689 do
     * not.
     */
    public static final int code4690 = 4690;
    public static final int code4691 = 4691;
    public static final int code4692 = 4692;
    public static final int code4693 = 4693;
    public static final int code4694 = 4694;
    public static final int code4695 = 4695;
    public static final int code4696 = 4696;
    public static final int code4698 = 4698;
    public static final int code4699 = 4699;
    public static final int code4700 = 4700;
    public static final int code4701 = 4701;
    public static final int code4702 = 4702;
    public static final int code4703 = 4703;
    public static final int code4704 = 4704;
    public static final int code4705 = 4705;
    public static final int code4706 = 4706;
    public static final int code4707 = 4707;
    public static final int code4708 = 4708;
    public static final int code4709 = 4709;
    public static final int code4710 = 4710;
    public static final int code4711 = 4711;
    public static final int code4712 = 4712;
    /**
     * 4800 and 4801 come next, then the unbroken runs 4850 to 4862 and 4900 to 4913.
     */
    public static final int code4800 = 4800;
    public static final int code4801 = 4801;
    public static final int code4850 = 4850;
    public static final int code4851 = 4851;
    public static final int code4852 = 4852;
    public static final int code4853 = 4853;
    public static final int code4854 = 4854;
    public static final int code4855 = 4855;
    public static final int code4856 = 4856;
    public static final int code4857 = 4857;
    public static final int code4858 = 4858;
    public static final int code4859 = 4859;
    public static final int code4860 = 4860;
    public static final int code4861 = 4861;
    public static final int code4862 = 4862;
    public static final int code4900 = 4900;
    public static final int code4901 = 4901;
    public static final int code4902 = 4902;
    public static final int code4903 = 4903;
    public static final int code4904 = 4904;
    public static final int code4905 = 4905;
    public static final int code4906 = 4906;
    public static final int code4907 = 4907;
    public static final int code4908 = 4908;
    public static final int code4909 = 4909;
    public static final int code4910 = 4910;
    public static final int code4911 = 4911;
    public static final int code4912 = 4912;
    public static final int code4913 = 4913;
    /**
     * 4950 to 4957 are consecutive, followed by the single codes 4960, 4965 and 4970.
     */
    public static final int code4950 = 4950;
    public static final int code4951 = 4951;
    public static final int code4952 = 4952;
    public static final int code4953 = 4953;
    public static final int code4954 = 4954;
    public static final int code4955 = 4955;
    public static final int code4956 = 4956;
    public static final int code4957 = 4957;
    public static final int code4960 = 4960;
    public static final int code4965 = 4965;
    public static final int code4970 = 4970;
    /**
     * With 4983 declared among the 4400s, every value from 4980 to 4986 has a constant.
     */
    public static final int code4980 = 4980;
    public static final int code4981 = 4981;
    public static final int code4982 = 4982;
    public static final int code4984 = 4984;
    public static final int code4985 = 4985;
    public static final int code4986 = 4986;
    /**
     * 4997 to 4999, 6115 to 6117 and 14000 to 14004 are the last codes below 15000.
     */
    public static final int code4997 = 4997;
    public static final int code4998 = 4998;
    public static final int code4999 = 4999;
    public static final int code6115 = 6115;
    public static final int code6116 = 6116;
    public static final int code6117 = 6117;
    public static final int code14000 = 14000;
    public static final int code14001 = 14001;
    public static final int code14002 = 14002;
    public static final int code14003 = 14003;
    public static final int code14004 = 14004;
    /**
     * 15003, 15004 and 15015 have no constant; every other value from 15000 to 15023 does.
     */
    public static final int code15000 = 15000;
    public static final int code15001 = 15001;
    public static final int code15002 = 15002;
    public static final int code15005 = 15005;
    public static final int code15006 = 15006;
    public static final int code15007 = 15007;
    public static final int code15008 = 15008;
    public static final int code15009 = 15009;
    public static final int code15010 = 15010;
    public static final int code15011 = 15011;
    public static final int code15012 = 15012;
    public static final int code15013 = 15013;
    public static final int code15014 = 15014;
    public static final int code15016 = 15016;
    public static final int code15017 = 15017;
    public static final int code15018 = 15018;
    public static final int code15019 = 15019;
    public static final int code15020 = 15020;
    public static final int code15021 = 15021;
    public static final int code15022 = 15022;
    public static final int code15023 = 15023;
    /**
     * 15090 and 15099 stand alone before the unbroken run 15100 to 15111.
     */
    public static final int code15090 = 15090;
    public static final int code15099 = 15099;
    public static final int code15100 = 15100;
    public static final int code15101 = 15101;
    public static final int code15102 = 15102;
    public static final int code15103 = 15103;
    public static final int code15104 = 15104;
    public static final int code15105 = 15105;
    public static final int code15106 = 15106;
    public static final int code15107 = 15107;
    public static final int code15108 = 15108;
    public static final int code15109 = 15109;
    public static final int code15110 = 15110;
    public static final int code15111 = 15111;
    /**
     * 15200 to 15221 and 15300 to 15320 are both unbroken runs.
     */
    public static final int code15200 = 15200;
    public static final int code15201 = 15201;
    public static final int code15202 = 15202;
    public static final int code15203 = 15203;
    public static final int code15204 = 15204;
    public static final int code15205 = 15205;
    public static final int code15206 = 15206;
    public static final int code15207 = 15207;
    public static final int code15208 = 15208;
    public static final int code15209 = 15209;
    public static final int code15210 = 15210;
    public static final int code15211 = 15211;
    public static final int code15212 = 15212;
    public static final int code15213 = 15213;
    public static final int code15214 = 15214;
    public static final int code15215 = 15215;
    public static final int code15216 = 15216;
    public static final int code15217 = 15217;
    public static final int code15218 = 15218;
    public static final int code15219 = 15219;
    public static final int code15220 = 15220;
    public static final int code15221 = 15221;
    public static final int code15300 = 15300;
    public static final int code15301 = 15301;
    public static final int code15302 = 15302;
    public static final int code15303 = 15303;
    public static final int code15304 = 15304;
    public static final int code15305 = 15305;
    public static final int code15306 = 15306;
    public static final int code15307 = 15307;
    public static final int code15308 = 15308;
    public static final int code15309 = 15309;
    public static final int code15310 = 15310;
    public static final int code15311 = 15311;
    public static final int code15312 = 15312;
    public static final int code15313 = 15313;
    public static final int code15314 = 15314;
    public static final int code15315 = 15315;
    public static final int code15316 = 15316;
    public static final int code15317 = 15317;
    public static final int code15318 = 15318;
    public static final int code15319 = 15319;
    public static final int code15320 = 15320;
    /**
     * In the 15400s, 15406, 15407, 15417, 15418, 15420 and 15422 have no constant; the other
     * values from 15400 to 15425 do.
     */
    public static final int code15400 = 15400;
    public static final int code15401 = 15401;
    public static final int code15402 = 15402;
    public static final int code15403 = 15403;
    public static final int code15404 = 15404;
    public static final int code15405 = 15405;
    public static final int code15408 = 15408;
    public static final int code15409 = 15409;
    public static final int code15410 = 15410;
    public static final int code15411 = 15411;
    public static final int code15412 = 15412;
    public static final int code15413 = 15413;
    public static final int code15414 = 15414;
    public static final int code15415 = 15415;
    public static final int code15416 = 15416;
    public static final int code15419 = 15419;
    public static final int code15421 = 15421;
    public static final int code15423 = 15423;
    public static final int code15424 = 15424;
    public static final int code15425 = 15425;
    /**
     * 15500 to 15517 are consecutive.
     */
    public static final int code15500 = 15500;
    public static final int code15501 = 15501;
    public static final int code15502 = 15502;
    public static final int code15503 = 15503;
    public static final int code15504 = 15504;
    public static final int code15505 = 15505;
    public static final int code15506 = 15506;
    public static final int code15507 = 15507;
    public static final int code15508 = 15508;
    public static final int code15509 = 15509;
    public static final int code15510 = 15510;
    public static final int code15511 = 15511;
    public static final int code15512 = 15512;
    public static final int code15513 = 15513;
    public static final int code15514 = 15514;
    public static final int code15515 = 15515;
    public static final int code15516 = 15516;
    public static final int code15517 = 15517;
    public static final int code15600 = 15600;
    public static final int code15601 = 15601;
    public static final int code15602 = 15602;
    public static final int code15603 = 15603;
    public static final int code15604 = 15604;
    public static final int code15605 = 15605;
    public static final int code15606 = 15606;
    public static final int code15607 = 15607;
    /**
     * 15623 and 15624 are declared between 15607 and 15608; counting them, every value from 15600
     * to 15624 has a constant. 15624 is the largest code here, well inside int range.
     */
    public static final int code15623 = 15623;
    public static final int code15624 = 15624;
    public static final int code15608 = 15608;
    public static final int code15609 = 15609;
    public static final int code15610 = 15610;
    public static final int code15611 = 15611;
    public static final int code15612 = 15612;
    public static final int code15613 = 15613;
    public static final int code15614 = 15614;
    public static final int code15615 = 15615;
    public static final int code15616 = 15616;
    public static final int code15617 = 15617;
    public static final int code15618 = 15618;
    public static final int code15619 = 15619;
    public static final int code15620 = 15620;
    public static final int code15621 = 15621;
    public static final int code15622 = 15622;

/**
 * Handle an updateCredentials event: change a Windows account's password and the services that run as it.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onUpdateCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a listAccount event: list a host's accounts, with their services and tasks if asked.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onListAccount(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle an updateServiceCredentials event: set the account the listed services run as.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onUpdateServiceCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a restartService event: start the listed services.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onRestartService(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a getServiceStatus event: report the status of the listed services.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onGetServiceStatus(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a notifyGetFingerprintEvent event: send this host's fingerprints to the server.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onNotifyGetFingerprintEvent(EventInterface ei, StringBuilder sb);

/**
 * Handle an updateRequestServerKey event: fetch the server's new key.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onUpdateRequestServerKey(EventInterface ei, StringBuilder sb);

/**
 * Handle a listService event: list a host's services, those of one account if one is named.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onListService(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle an updateTaskCredentials event: set the account the listed scheduled tasks run as.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onUpdateTaskCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a listScheduledTask event: list a host's scheduled tasks.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onListScheduledTask(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a verifyCredentials event: check a Windows account's password.
 * @param kvMap The event's key/value map.
 * @param ei The event being handled; its operation status is set.
 * @param sb The StringBuilder that is to be appended to.
 */
void onVerifyCredentials(HashMap kvMap, EventInterface ei, StringBuilder sb);

/**
 * Handle a notifyCheckVersionEvent event: check for a newer patch and install it if there is one.
 * @param e The event being handled; its operation status is set.
 */
void onNotifyCheckVersionEvent(EventInterface e);
}
