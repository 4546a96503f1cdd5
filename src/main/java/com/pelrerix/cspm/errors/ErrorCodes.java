/*
 * Defines a flat table of int constants, each named CODE_ followed by a number and holding exactly
 * that number, plus a single String constant. There are no methods, no mutable state and no
 * required call order: every member is a compile-time constant. Callers use these ints wherever an
 * int error code is expected, such as the errorCode argument that CspmException's int-taking
 * constructors store. The constructors that take only a code pass it to the message bundle's
 * getErrorMessage to build the exception message. Declaration order loosely follows numeric order,
 * but several values sit out of place, so search by value rather than by position.
 */
package com.pelrerix.cspm.errors;

/**
 * Every field declared in an interface is implicitly public, static and final, so each member here
 * is a shared constant with no per-instance copy. A class that implements this interface can refer
 * to CODE_n unqualified; any other class writes ErrorCodes.CODE_n. Because each initializer is a
 * constant expression, javac copies the value into every class that uses it. After changing a
 * value, recompile all users, or they keep the old number.
 */
public interface ErrorCodes {

    /**
     * This is the only String member; all the others are int. As a compile-time constant String it
     * is interned, so every use of ErrorCodes.PLACEHOLDER refers to the same String object. It can
     * also serve as a case label in a switch on a String.
     */
    public static final String PLACEHOLDER = "*placeholder*";

    /**
     * Zero is also the default value of an int field. A CspmException built through a constructor
     * that never assigns errorCode, such as the no-argument, message-only or cause-only ones,
     * therefore carries the same errorCode as CODE_0. The stored code alone cannot tell the two
     * apart.
     */
    public static final int CODE_0 = 0;;

    /**
     * Codes 1 through 5 form the first contiguous run. No constant in this interface has a value
     * from 6 to 9, so the next assigned value is 10. Each name embeds its own value, and Java
     * rejects two fields with the same name in one type. As long as new constants follow the
     * CODE_n = n pattern, a duplicate value shows up as a compile error.
     */
    public static final int CODE_1 = 1;;
    public static final int CODE_2 = 2;;
    public static final int CODE_3 = 3;;

    public static final int CODE_4 = 4;;

    public static final int CODE_5 = 5;;

    /**
     * Values 10 through 19 are assigned without a gap. For example, CODE_15 holds 15 and sits
     * between CODE_14 and CODE_16 in the run below.
     */
    public static final int CODE_10 = 10;;

    public static final int CODE_11 = 11;;
    public static final int CODE_12 = 12;;
    public static final int CODE_13 = 13;;
    public static final int CODE_14 = 14;;
    public static final int CODE_15 = 15;;
    public static final int CODE_16 = 16;;
    public static final int CODE_17 = 17;;
    public static final int CODE_18 = 18;;

    /**
     * After 19 the next value is 21. No constant here holds 20.
     */
    public static final int CODE_19 = 19;;

    /**
     * 21 through 27 are contiguous. No constant holds 28 or 29, so the sequence resumes at 30.
     */
    public static final int CODE_21 = 21;;

    public static final int CODE_22 = 22;;
    public static final int CODE_23 = 23;;
    public static final int CODE_24 = 24;;
    public static final int CODE_25 = 25;;
    public static final int CODE_26 = 26;;
    public static final int CODE_27 = 27;;

    /**
     * 30 through 35 close the low range. The next value declared is 400, so no constant here holds
     * anything from 36 to 399.
     */
    public static final int CODE_30 = 30;;

    public static final int CODE_31 = 31;;
    public static final int CODE_32 = 32;;

    public static final int CODE_33 = 33;;
    public static final int CODE_34 = 34;;
    public static final int CODE_35 = 35;;

    /**
     * The 400 block runs without gaps from 400 to 454. As an example of the naming rule, CODE_427
     * holds 427. A switch on an int can use any of these as case labels, since they are constant
     * expressions with distinct values.
     */
    public static final int CODE_400 = 400;;

    public static final int CODE_401 = 401;;
    public static final int CODE_402 = 402;;
    public static final int CODE_403 = 403;;
    public static final int CODE_404 = 404;;
    public static final int CODE_405 = 405;;
    public static final int CODE_406 = 406;;
    public static final int CODE_407 = 407;;
    public static final int CODE_408 = 408;;
    public static final int CODE_409 = 409;;
    public static final int CODE_410 = 410;;
    public static final int CODE_411 = 411;;
    public static final int CODE_412 = 412;;
    public static final int CODE_413 = 413;;
    public static final int CODE_414 = 414;;
    public static final int CODE_415 = 415;;
    public static final int CODE_416 = 416;;
    public static final int CODE_417 = 417;;
    public static final int CODE_418 = 418;;
    public static final int CODE_419 = 419;;
    public static final int CODE_420 = 420;;
    public static final int CODE_421 = 421;;
    public static final int CODE_422 = 422;;
    public static final int CODE_423 = 423;;
    public static final int CODE_424 = 424;;
    public static final int CODE_425 = 425;;
    public static final int CODE_426 = 426;;
    public static final int CODE_427 = 427;;
    public static final int CODE_428 = 428;;
    public static final int CODE_429 = 429;;
    public static final int CODE_430 = 430;;
    public static final int CODE_431 = 431;;
    public static final int CODE_432 = 432;;
    public static final int CODE_433 = 433;;
    public static final int CODE_434 = 434;;
    public static final int CODE_435 = 435;;
    public static final int CODE_436 = 436;;
    public static final int CODE_437 = 437;;
    public static final int CODE_438 = 438;;
    public static final int CODE_439 = 439;;
    public static final int CODE_440 = 440;;
    public static final int CODE_441 = 441;;
    public static final int CODE_442 = 442;;

    public static final int CODE_443 = 443;;
    /**
     * This declaration and several later ones end with one semicolon instead of two. Both forms
     * compile to the same constant, so the difference has no effect on value or behavior.
     */
    public static final int CODE_444 = 444;

    public static final int CODE_445 = 445;;
    public static final int CODE_446 = 446;;
    public static final int CODE_447 = 447;;
    public static final int CODE_448 = 448;
    public static final int CODE_449 = 449;
    public static final int CODE_450 = 450;
    public static final int CODE_451 = 451;
    public static final int CODE_452 = 452;
    public static final int CODE_453 = 453;
    public static final int CODE_454 = 454;

    /**
     * No constant holds 455 through 459. The block resumes at 460 and continues without gaps to
     * 469.
     */
    public static final int CODE_460 = 460;;
    public static final int CODE_461 = 461;;
    public static final int CODE_462 = 462;;
    public static final int CODE_463 = 463;;
    public static final int CODE_464 = 464;;
    public static final int CODE_465 = 465;;

    public static final int CODE_466 = 466;
    public static final int CODE_467 = 467;
    public static final int CODE_468 = 468;
    public static final int CODE_469 = 469;

    /**
     * The 800 run holds only 800 through 803. Nothing between 470 and 799 is assigned.
     */
    public static final int CODE_800 = 800;;

    public static final int CODE_801 = 801;;

    public static final int CODE_802 = 802;;

    public static final int CODE_803 = 803;;

    /**
     * 900 through 907 are contiguous. The next values are the isolated 960, the pair 970 and 971,
     * 980, and the run 990 to 993.
     */
    public static final int CODE_900 = 900;;

    public static final int CODE_901 = 901;;
    public static final int CODE_902 = 902;;
    public static final int CODE_903 = 903;;
    public static final int CODE_904 = 904;;
    public static final int CODE_905 = 905;;
    public static final int CODE_906 = 906;;
    public static final int CODE_907 = 907;;

    public static final int CODE_960 = 960;;

    public static final int CODE_970 = 970;;
    public static final int CODE_971 = 971;;

    public static final int CODE_980 = 980;;

    public static final int CODE_990 = 990;;
    public static final int CODE_991 = 991;;
    public static final int CODE_992 = 992;;
    public static final int CODE_993 = 993;;

    /**
     * The thousand range starts at 1001; no constant holds 1000. Within the following run, 1014 is
     * skipped: the line holding 1013 is followed directly by 1015.
     */
    public static final int CODE_1001 = 1001;;

    public static final int CODE_1002 = 1002;;
    public static final int CODE_1003 = 1003;;
    public static final int CODE_1004 = 1004;;
    public static final int CODE_1005 = 1005;;
    public static final int CODE_1006 = 1006;;
    public static final int CODE_1007 = 1007;;
    public static final int CODE_1008 = 1008;;
    public static final int CODE_1009 = 1009;;
    public static final int CODE_1010 = 1010;;
    public static final int CODE_1011 = 1011;;
    public static final int CODE_1012 = 1012;;
    public static final int CODE_1013 = 1013;;
    public static final int CODE_1015 = 1015;;
    public static final int CODE_1016 = 1016;;
    public static final int CODE_1017 = 1017;;
    public static final int CODE_1018 = 1018;;
    public static final int CODE_1019 = 1019;;
    public static final int CODE_1020 = 1020;;
    public static final int CODE_1021 = 1021;;

    /**
     * 1022 is declared on its own, between the runs ending at 1021 and starting at 1023, and
     * continues the sequence without a gap.
     */
    public static final int CODE_1022 = 1022;

    public static final int CODE_1023 = 1023;;
    public static final int CODE_1024 = 1024;;
    public static final int CODE_1025 = 1025;;
    public static final int CODE_1026 = 1026;;
    public static final int CODE_1027 = 1027;;
    public static final int CODE_1028 = 1028;;
    public static final int CODE_1029 = 1029;;

    public static final int CODE_1030 = 1030;;
    public static final int CODE_1031 = 1031;;

    /**
     * No constant holds 1032. The line holding 1031 is followed, after a blank, by 1033.
     */
    public static final int CODE_1033 = 1033;;
    public static final int CODE_1034 = 1034;;

    /**
     * The 1100 run, 1100 to 1102, is declared here, before 1035 through 1041 resume below. Code
     * reading this interface top to bottom does not see values in ascending order.
     */
    public static final int CODE_1100 = 1100;;

    public static final int CODE_1101 = 1101;;
    public static final int CODE_1102 = 1102;;

    public static final int CODE_1035 = 1035;;

    public static final int CODE_1036 = 1036;;
    public static final int CODE_1037 = 1037;;

    public static final int CODE_1038 = 1038;;

    public static final int CODE_1039 = 1039;;
    public static final int CODE_1040 = 1040;;

    public static final int CODE_1041 = 1041;;

    /**
     * 1054 is declared ahead of 1042 through 1053. Its numeric neighbor 1055 appears only after
     * that run. A search for 1054 near 1053 or 1055 will not find it.
     */
    public static final int CODE_1054 = 1054;;

    public static final int CODE_1042 = 1042;;
    public static final int CODE_1043 = 1043;;
    public static final int CODE_1044 = 1044;;
    public static final int CODE_1045 = 1045;;
    public static final int CODE_1046 = 1046;;
    public static final int CODE_1047 = 1047;;
    public static final int CODE_1048 = 1048;;
    public static final int CODE_1049 = 1049;;
    public static final int CODE_1050 = 1050;;
    public static final int CODE_1051 = 1051;;
    public static final int CODE_1052 = 1052;;
    public static final int CODE_1053 = 1053;;

    public static final int CODE_1055 = 1055;;

    public static final int CODE_1056 = 1056;;
    public static final int CODE_1057 = 1057;;
    public static final int CODE_1058 = 1058;;
    public static final int CODE_1059 = 1059;;

    public static final int CODE_1060 = 1060;;

    /**
     * No constant holds 1061. The run jumps from 1060 to 1062 and then continues without gaps
     * through 1075.
     */
    public static final int CODE_1062 = 1062;;

    public static final int CODE_1063 = 1063;;
    public static final int CODE_1064 = 1064;;
    public static final int CODE_1065 = 1065;;
    public static final int CODE_1066 = 1066;;
    public static final int CODE_1067 = 1067;;
    public static final int CODE_1068 = 1068;;
    public static final int CODE_1069 = 1069;;
    public static final int CODE_1070 = 1070;;
    public static final int CODE_1071 = 1071;;
    public static final int CODE_1072 = 1072;;
    public static final int CODE_1073 = 1073;;

    public static final int CODE_1074 = 1074;;

    public static final int CODE_1075 = 1075;;

    /**
     * After 1075 the next value is 1080, so nothing holds 1076 to 1079. The run 1080 to 1090 is
     * then contiguous.
     */
    public static final int CODE_1080 = 1080;;

    public static final int CODE_1081 = 1081;;
    public static final int CODE_1082 = 1082;;

    public static final int CODE_1083 = 1083;;

    public static final int CODE_1084 = 1084;;
    public static final int CODE_1085 = 1085;;
    public static final int CODE_1086 = 1086;;
    public static final int CODE_1087 = 1087;;
    public static final int CODE_1088 = 1088;;
    public static final int CODE_1089 = 1089;;
    public static final int CODE_1090 = 1090;;

    /**
     * 1200 through 1205 form one run. No constant holds a value from 1206 up to 1303.
     */
    public static final int CODE_1200 = 1200;;

    public static final int CODE_1201 = 1201;;
    public static final int CODE_1202 = 1202;;
    public static final int CODE_1203 = 1203;;
    public static final int CODE_1204 = 1204;;
    public static final int CODE_1205 = 1205;;

    /**
     * The 1300 range begins at 1304, not 1300, and runs without gaps to 1315.
     */
    public static final int CODE_1304 = 1304;;
    public static final int CODE_1305 = 1305;;
    public static final int CODE_1306 = 1306;;
    public static final int CODE_1307 = 1307;;
    public static final int CODE_1308 = 1308;;
    public static final int CODE_1309 = 1309;;
    public static final int CODE_1310 = 1310;;

    public static final int CODE_1311 = 1311;;

    public static final int CODE_1312 = 1312;;
    public static final int CODE_1313 = 1313;;
    public static final int CODE_1314 = 1314;;
    public static final int CODE_1315 = 1315;;

    /**
     * From here to the end of the 1800 range, each hundred holds only a short run. Examples are
     * 1400 and 1401, 1500 to 1502, 1600 to 1607, 1650 to 1652, 1660 to 1662, 1700 to 1704 and 1800
     * to 1802.
     */
    public static final int CODE_1400 = 1400;;

    public static final int CODE_1401 = 1401;;

    public static final int CODE_1500 = 1500;;

    public static final int CODE_1501 = 1501;;
    public static final int CODE_1502 = 1502;;

    public static final int CODE_1600 = 1600;;

    public static final int CODE_1601 = 1601;;

    public static final int CODE_1602 = 1602;;
    public static final int CODE_1603 = 1603;;
    public static final int CODE_1604 = 1604;;
    public static final int CODE_1605 = 1605;;
    public static final int CODE_1606 = 1606;;
    public static final int CODE_1607 = 1607;;

    public static final int CODE_1650 = 1650;;

    public static final int CODE_1651 = 1651;;
    public static final int CODE_1652 = 1652;;

    public static final int CODE_1660 = 1660;;

    public static final int CODE_1661 = 1661;;
    public static final int CODE_1662 = 1662;;

    public static final int CODE_1700 = 1700;;

    public static final int CODE_1701 = 1701;;
    public static final int CODE_1702 = 1702;;
    public static final int CODE_1703 = 1703;;
    public static final int CODE_1704 = 1704;;

    public static final int CODE_1800 = 1800;;

    public static final int CODE_1801 = 1801;;
    public static final int CODE_1802 = 1802;;

    /**
     * 1900 stands alone. The next value is 1910, so 1901 through 1909 hold no constant. After 1914
     * the pattern steps by tens: 1920 to 1922, 1930, 1940, then 1950 to 1954.
     */
    public static final int CODE_1900 = 1900;;
    public static final int CODE_1910 = 1910;;
    public static final int CODE_1911 = 1911;;
    public static final int CODE_1912 = 1912;;
    public static final int CODE_1913 = 1913;;
    public static final int CODE_1914 = 1914;;

    public static final int CODE_1920 = 1920;;
    public static final int CODE_1921 = 1921;;
    public static final int CODE_1922 = 1922;;

    public static final int CODE_1930 = 1930;;
    public static final int CODE_1940 = 1940;;
    public static final int CODE_1950 = 1950;;
    public static final int CODE_1951 = 1951;;
    public static final int CODE_1952 = 1952;;
    public static final int CODE_1953 = 1953;;
    public static final int CODE_1954 = 1954;;

    /**
     * In this group 2005 is declared before 2004. Reading the lines in order gives 2001, 2002,
     * 2003, 2005, 2004, 2006.
     */
    public static final int CODE_2001 = 2001;;

    public static final int CODE_2002 = 2002;;
    public static final int CODE_2003 = 2003;;
    public static final int CODE_2005 = 2005;;

    public static final int CODE_2004 = 2004;;

    public static final int CODE_2006 = 2006;;

    /**
     * 2011 and 2041 each stand alone. The following values are 2101 to 2104, 2150, 2201, and 2301
     * to 2304.
     */
    public static final int CODE_2011 = 2011;;

    public static final int CODE_2041 = 2041;;

    public static final int CODE_2101 = 2101;;
    public static final int CODE_2102 = 2102;;
    public static final int CODE_2103 = 2103;;
    public static final int CODE_2104 = 2104;;

    public static final int CODE_2150 = 2150;;

    public static final int CODE_2201 = 2201;;

    public static final int CODE_2301 = 2301;;
    public static final int CODE_2302 = 2302;;
    public static final int CODE_2303 = 2303;;
    public static final int CODE_2304 = 2304;;

    /**
     * 3000, 3100 and the pair 3200 and 3201 are sparse. The run 3300 to 3317 that follows is
     * contiguous.
     */
    public static final int CODE_3000 = 3000;;

    public static final int CODE_3100 = 3100;;

    public static final int CODE_3200 = 3200;;
    public static final int CODE_3201 = 3201;;

    public static final int CODE_3300 = 3300;;
    public static final int CODE_3301 = 3301;;
    public static final int CODE_3302 = 3302;;
    public static final int CODE_3303 = 3303;;
    public static final int CODE_3304 = 3304;;
    public static final int CODE_3305 = 3305;;
    public static final int CODE_3306 = 3306;;
    public static final int CODE_3307 = 3307;;
    public static final int CODE_3308 = 3308;;
    public static final int CODE_3309 = 3309;;
    public static final int CODE_3310 = 3310;;
    public static final int CODE_3311 = 3311;;
    public static final int CODE_3312 = 3312;;
    public static final int CODE_3313 = 3313;;
    public static final int CODE_3314 = 3314;;
    public static final int CODE_3315 = 3315;;
    public static final int CODE_3316 = 3316;;
    public static final int CODE_3317 = 3317;;

    /**
     * 3350, 3351 and 3360 are the only values between 3318 and 3399.
     */
    public static final int CODE_3350 = 3350;;

    public static final int CODE_3351 = 3351;;
    public static final int CODE_3360 = 3360;;

    public static final int CODE_3400 = 3400;;
    public static final int CODE_3401 = 3401;;

    /**
     * 3500 through 3508 are contiguous. The values 3509 to 3519 hold no constant, and the run
     * resumes at 3520, continuing to 3527.
     */
    public static final int CODE_3500 = 3500;;

    public static final int CODE_3501 = 3501;;
    public static final int CODE_3502 = 3502;;
    public static final int CODE_3503 = 3503;;
    public static final int CODE_3504 = 3504;;
    public static final int CODE_3505 = 3505;;
    public static final int CODE_3506 = 3506;;
    public static final int CODE_3507 = 3507;;
    public static final int CODE_3508 = 3508;;
    public static final int CODE_3520 = 3520;;
    public static final int CODE_3521 = 3521;;
    public static final int CODE_3522 = 3522;;
    public static final int CODE_3523 = 3523;;
    public static final int CODE_3524 = 3524;;
    public static final int CODE_3525 = 3525;;
    public static final int CODE_3526 = 3526;;
    public static final int CODE_3527 = 3527;;

    /**
     * 3600, 3700 to 3702 and 3800 are isolated values ahead of the contiguous 3900 to 3907 run.
     */
    public static final int CODE_3600 = 3600;;
    public static final int CODE_3700 = 3700;;
    public static final int CODE_3701 = 3701;;
    public static final int CODE_3702 = 3702;;
    public static final int CODE_3800 = 3800;;

    public static final int CODE_3900 = 3900;;
    public static final int CODE_3901 = 3901;;
    public static final int CODE_3902 = 3902;;

    public static final int CODE_3903 = 3903;;
    public static final int CODE_3904 = 3904;;
    public static final int CODE_3905 = 3905;;
    public static final int CODE_3906 = 3906;;
    public static final int CODE_3907 = 3907;;

    /**
     * 3950 to 3960 and 3970 to 3980 are two runs of eleven values each. No constant holds 3961
     * through 3969.
     */
    public static final int CODE_3950 = 3950;;
    public static final int CODE_3951 = 3951;;
    public static final int CODE_3952 = 3952;;
    public static final int CODE_3953 = 3953;;
    public static final int CODE_3954 = 3954;;
    public static final int CODE_3955 = 3955;;
    public static final int CODE_3956 = 3956;;
    public static final int CODE_3957 = 3957;;
    public static final int CODE_3958 = 3958;;
    public static final int CODE_3959 = 3959;;
    public static final int CODE_3960 = 3960;;

    public static final int CODE_3970 = 3970;;
    public static final int CODE_3971 = 3971;;
    public static final int CODE_3972 = 3972;;
    public static final int CODE_3973 = 3973;;
    public static final int CODE_3974 = 3974;;
    public static final int CODE_3975 = 3975;;
    public static final int CODE_3976 = 3976;;
    public static final int CODE_3977 = 3977;;
    public static final int CODE_3978 = 3978;;
    public static final int CODE_3979 = 3979;;
    public static final int CODE_3980 = 3980;;

    /**
     * 4000 stands alone before the 4100 run.
     */
    public static final int CODE_4000 = 4000;;

    public static final int CODE_4100 = 4100;;
    public static final int CODE_4101 = 4101;;
    public static final int CODE_4102 = 4102;;
    public static final int CODE_4103 = 4103;;

    /**
     * No constant holds 4104. The line holding 4103 is followed by 4105, and the run then
     * continues to 4126.
     */
    public static final int CODE_4105 = 4105;;
    public static final int CODE_4106 = 4106;;
    public static final int CODE_4107 = 4107;;
    public static final int CODE_4108 = 4108;;
    public static final int CODE_4109 = 4109;;

    public static final int CODE_4110 = 4110;;
    public static final int CODE_4111 = 4111;;
    public static final int CODE_4112 = 4112;;
    public static final int CODE_4113 = 4113;;
    public static final int CODE_4114 = 4114;;
    public static final int CODE_4115 = 4115;;
    public static final int CODE_4116 = 4116;;
    public static final int CODE_4117 = 4117;;
    public static final int CODE_4118 = 4118;;
    public static final int CODE_4119 = 4119;;
    public static final int CODE_4120 = 4120;;
    public static final int CODE_4121 = 4121;;
    public static final int CODE_4122 = 4122;;
    public static final int CODE_4123 = 4123;;
    public static final int CODE_4124 = 4124;;
    public static final int CODE_4125 = 4125;;
    public static final int CODE_4126 = 4126;;

    /**
     * 4150 is the only value between 4127 and 4199. The 4200 run holds 4200 to 4207.
     */
    public static final int CODE_4150 = 4150;;

    public static final int CODE_4200 = 4200;;
    public static final int CODE_4201 = 4201;;
    public static final int CODE_4202 = 4202;;
    public static final int CODE_4203 = 4203;;
    public static final int CODE_4204 = 4204;;
    public static final int CODE_4205 = 4205;;
    public static final int CODE_4206 = 4206;;
    public static final int CODE_4207 = 4207;;

    /**
     * 4300 through 4348 is one unbroken run of 49 values. For example, CODE_4324 holds 4324.
     */
    public static final int CODE_4300 = 4300;;
    public static final int CODE_4301 = 4301;;
    public static final int CODE_4302 = 4302;;
    public static final int CODE_4303 = 4303;;
    public static final int CODE_4304 = 4304;;
    public static final int CODE_4305 = 4305;;
    public static final int CODE_4306 = 4306;;
    public static final int CODE_4307 = 4307;;
    public static final int CODE_4308 = 4308;;
    public static final int CODE_4309 = 4309;;
    public static final int CODE_4310 = 4310;;
    public static final int CODE_4311 = 4311;;
    public static final int CODE_4312 = 4312;;
    public static final int CODE_4313 = 4313;;
    public static final int CODE_4314 = 4314;;
    public static final int CODE_4315 = 4315;;
    public static final int CODE_4316 = 4316;;
    public static final int CODE_4317 = 4317;;
    public static final int CODE_4318 = 4318;;
    public static final int CODE_4319 = 4319;;
    public static final int CODE_4320 = 4320;;
    public static final int CODE_4321 = 4321;;
    public static final int CODE_4322 = 4322;;
    public static final int CODE_4323 = 4323;;
    public static final int CODE_4324 = 4324;;
    public static final int CODE_4325 = 4325;;
    public static final int CODE_4326 = 4326;;
    public static final int CODE_4327 = 4327;;
    public static final int CODE_4328 = 4328;;
    public static final int CODE_4329 = 4329;;
    public static final int CODE_4330 = 4330;;
    public static final int CODE_4331 = 4331;;
    public static final int CODE_4332 = 4332;;
    public static final int CODE_4333 = 4333;;
    public static final int CODE_4334 = 4334;;
    public static final int CODE_4335 = 4335;;
    public static final int CODE_4336 = 4336;;
    public static final int CODE_4337 = 4337;;
    public static final int CODE_4338 = 4338;;
    public static final int CODE_4339 = 4339;;
    public static final int CODE_4340 = 4340;;
    public static final int CODE_4341 = 4341;;
    public static final int CODE_4342 = 4342;;
    public static final int CODE_4343 = 4343;;
    public static final int CODE_4344 = 4344;;
    public static final int CODE_4345 = 4345;;
    public static final int CODE_4346 = 4346;;
    public static final int CODE_4347 = 4347;;
    public static final int CODE_4348 = 4348;;

    /**
     * No constant holds 4349. The next run is 4350 through 4377, 28 values in all.
     */
    public static final int CODE_4350 = 4350;;
    public static final int CODE_4351 = 4351;;
    public static final int CODE_4352 = 4352;;
    public static final int CODE_4353 = 4353;;
    public static final int CODE_4354 = 4354;;
    public static final int CODE_4355 = 4355;;
    public static final int CODE_4356 = 4356;;
    public static final int CODE_4357 = 4357;;
    public static final int CODE_4358 = 4358;;
    public static final int CODE_4359 = 4359;;
    public static final int CODE_4360 = 4360;;
    public static final int CODE_4361 = 4361;;
    public static final int CODE_4362 = 4362;;
    public static final int CODE_4363 = 4363;;
    public static final int CODE_4364 = 4364;;
    public static final int CODE_4365 = 4365;;
    public static final int CODE_4366 = 4366;;
    public static final int CODE_4367 = 4367;;
    public static final int CODE_4368 = 4368;;
    public static final int CODE_4369 = 4369;;
    public static final int CODE_4370 = 4370;;
    public static final int CODE_4371 = 4371;;
    public static final int CODE_4372 = 4372;;
    public static final int CODE_4373 = 4373;;
    public static final int CODE_4374 = 4374;;
    public static final int CODE_4375 = 4375;;
    public static final int CODE_4376 = 4376;;
    public static final int CODE_4377 = 4377;;

    /**
     * The 4400 range starts at 4401; no constant holds 4400.
     */
    public static final int CODE_4401 = 4401;;
    public static final int CODE_4402 = 4402;;
    public static final int CODE_4403 = 4403;;
    public static final int CODE_4404 = 4404;;
    public static final int CODE_4405 = 4405;;

    public static final int CODE_4406 = 4406;;
    public static final int CODE_4407 = 4407;;

    public static final int CODE_4408 = 4408;;
    public static final int CODE_4409 = 4409;;
    public static final int CODE_4410 = 4410;;
    public static final int CODE_4411 = 4411;;
    public static final int CODE_4412 = 4412;;
    public static final int CODE_4413 = 4413;;
    public static final int CODE_4414 = 4414;;
    public static final int CODE_4415 = 4415;;
    public static final int CODE_4416 = 4416;;
    public static final int CODE_4417 = 4417;;
    public static final int CODE_4418 = 4418;;
    public static final int CODE_4419 = 4419;;
    /**
     * 4983 and 7516 are declared inside the 4400 block, away from their numeric neighbors. Where
     * the 4980 run appears further down, it goes from 4982 straight to 4984, because 4983 is
     * already declared here. 7516 is the only constant with a value in the 7000s.
     */
    public static final int CODE_4983 = 4983;;
    public static final int CODE_7516 = 7516;;

    public static final int CODE_4420 = 4420;;
    public static final int CODE_4421 = 4421;;
    public static final int CODE_4422 = 4422;;
    public static final int CODE_4423 = 4423;;
    public static final int CODE_4424 = 4424;;
    public static final int CODE_4425 = 4425;;
    public static final int CODE_4426 = 4426;;
    public static final int CODE_4427 = 4427;;
    public static final int CODE_4428 = 4428;;
    public static final int CODE_4429 = 4429;;

    /**
     * No constant holds 4430. The run restarts at 4431 and continues without gaps through 4447.
     */
    public static final int CODE_4431 = 4431;;
    public static final int CODE_4432 = 4432;;
    public static final int CODE_4433 = 4433;;
    public static final int CODE_4434 = 4434;;
    public static final int CODE_4435 = 4435;;
    public static final int CODE_4436 = 4436;;
    public static final int CODE_4437 = 4437;;
    public static final int CODE_4438 = 4438;;
    public static final int CODE_4439 = 4439;;
    public static final int CODE_4440 = 4440;;
    public static final int CODE_4441 = 4441;;
    public static final int CODE_4442 = 4442;;
    public static final int CODE_4443 = 4443;;
    public static final int CODE_4444 = 4444;;
    public static final int CODE_4445 = 4445;;
    public static final int CODE_4446 = 4446;;
    public static final int CODE_4447 = 4447;;

    /**
     * 4500 to 4502 and 4510 are the only values in the 4500 range.
     */
    public static final int CODE_4500 = 4500;;
    public static final int CODE_4501 = 4501;;
    public static final int CODE_4502 = 4502;;

    public static final int CODE_4510 = 4510;;

    public static final int CODE_4600 = 4600;;
    public static final int CODE_4601 = 4601;;
    public static final int CODE_4602 = 4602;;
    public static final int CODE_4603 = 4603;;
    public static final int CODE_4604 = 4604;;
    public static final int CODE_4605 = 4605;;
    public static final int CODE_4606 = 4606;;
    public static final int CODE_4607 = 4607;;
    public static final int CODE_4608 = 4608;;
    public static final int CODE_4609 = 4609;;

    public static final int CODE_4610 = 4610;;
    public static final int CODE_4611 = 4611;;
    public static final int CODE_4612 = 4612;;
    public static final int CODE_4613 = 4613;;
    public static final int CODE_4614 = 4614;;
    public static final int CODE_4615 = 4615;;
    public static final int CODE_4616 = 4616;;
    public static final int CODE_4617 = 4617;;
    /**
     * 4697 is declared in the middle of the 4610 run. Where the 4690 block appears below, 4696 is
     * followed by 4698.
     */
    public static final int CODE_4697 = 4697;
    public static final int CODE_4618 = 4618;;
    public static final int CODE_4619 = 4619;;
    public static final int CODE_4620 = 4620;;
    public static final int CODE_4621 = 4621;;
    public static final int CODE_4622 = 4622;;
    public static final int CODE_4623 = 4623;;
    public static final int CODE_4624 = 4624;;
    public static final int CODE_4625 = 4625;;
    public static final int CODE_4626 = 4626;;
    public static final int CODE_4627 = 4627;;
    public static final int CODE_4628 = 4628;;
    public static final int CODE_4629 = 4629;;
    public static final int CODE_4630 = 4630;;
    public static final int CODE_4631 = 4631;;
    public static final int CODE_4632 = 4632;;
    public static final int CODE_4633 = 4633;;
    public static final int CODE_4634 = 4634;;
    /**
     * 4636 is declared before 4635. The values from 4610 to 4673 are still all present, just not
     * in strict order.
     */
    public static final int CODE_4636 = 4636;;
    public static final int CODE_4635 = 4635;;
    public static final int CODE_4637 = 4637;;
    public static final int CODE_4638 = 4638;;
    public static final int CODE_4639 = 4639;;
    public static final int CODE_4640 = 4640;;
    public static final int CODE_4641 = 4641;;
    public static final int CODE_4642 = 4642;;
    public static final int CODE_4643 = 4643;;
    public static final int CODE_4644 = 4644;;
    public static final int CODE_4645 = 4645;;
    public static final int CODE_4646 = 4646;;
    public static final int CODE_4647 = 4647;;
    public static final int CODE_4648 = 4648;;
    public static final int CODE_4649 = 4649;;
    public static final int CODE_4650 = 4650;;
    public static final int CODE_4651 = 4651;;
    public static final int CODE_4652 = 4652;;
    public static final int CODE_4653 = 4653;;
    public static final int CODE_4654 = 4654;;
    public static final int CODE_4655 = 4655;;
    public static final int CODE_4656 = 4656;;
    public static final int CODE_4657 = 4657;;
    public static final int CODE_4658 = 4658;;
    public static final int CODE_4659 = 4659;;
    public static final int CODE_4660 = 4660;;
    public static final int CODE_4661 = 4661;;
    public static final int CODE_4662 = 4662;;
    public static final int CODE_4663 = 4663;;
    public static final int CODE_4664 = 4664;;
    public static final int CODE_4665 = 4665;;
    public static final int CODE_4666 = 4666;;
    public static final int CODE_4667 = 4667;;
    public static final int CODE_4668 = 4668;;
    public static final int CODE_4669 = 4669;;
    public static final int CODE_4670 = 4670;;
    public static final int CODE_4671 = 4671;;
    public static final int CODE_4672 = 4672;;
    public static final int CODE_4673 = 4673;;

    /**
     * 4674 through 4686 continue the 4600 run. No constant holds 4687 to 4689.
     */
    public static final int CODE_4674 = 4674;;
    public static final int CODE_4675 = 4675;;
    public static final int CODE_4676 = 4676;;
    public static final int CODE_4677 = 4677;;
    public static final int CODE_4678 = 4678;;
    public static final int CODE_4679 = 4679;;
    public static final int CODE_4680 = 4680;;
    public static final int CODE_4681 = 4681;;
    public static final int CODE_4682 = 4682;;
    public static final int CODE_4683 = 4683;;
    public static final int CODE_4684 = 4684;;
    public static final int CODE_4685 = 4685;;
    public static final int CODE_4686 = 4686;;

    public static final int CODE_4690 = 4690;;
    public static final int CODE_4691 = 4691;;
    public static final int CODE_4692 = 4692;;
    public static final int CODE_4693 = 4693;;
    public static final int CODE_4694 = 4694;;
    public static final int CODE_4695 = 4695;;
    public static final int CODE_4696 = 4696;;

    /**
     * 4698 follows 4696 here, because 4697 was declared earlier. The run then continues from 4699
     * through 4712.
     */
    public static final int CODE_4698 = 4698;;

    public static final int CODE_4699 = 4699;;
    public static final int CODE_4700 = 4700;;
    public static final int CODE_4701 = 4701;;
    public static final int CODE_4702 = 4702;;
    public static final int CODE_4703 = 4703;;
    public static final int CODE_4704 = 4704;;
    public static final int CODE_4705 = 4705;;
    public static final int CODE_4706 = 4706;;
    public static final int CODE_4707 = 4707;;
    public static final int CODE_4708 = 4708;;
    public static final int CODE_4709 = 4709;;
    public static final int CODE_4710 = 4710;;

    public static final int CODE_4711 = 4711;;
    public static final int CODE_4712 = 4712;;

    /**
     * 4800 and 4801 stand alone. The contiguous 4850 to 4862 run follows.
     */
    public static final int CODE_4800 = 4800;;
    public static final int CODE_4801 = 4801;;

    public static final int CODE_4850 = 4850;;
    public static final int CODE_4851 = 4851;;
    public static final int CODE_4852 = 4852;;
    public static final int CODE_4853 = 4853;;
    public static final int CODE_4854 = 4854;;
    public static final int CODE_4855 = 4855;;
    public static final int CODE_4856 = 4856;;
    public static final int CODE_4857 = 4857;;
    public static final int CODE_4858 = 4858;;
    public static final int CODE_4859 = 4859;;
    public static final int CODE_4860 = 4860;;
    public static final int CODE_4861 = 4861;;
    public static final int CODE_4862 = 4862;;

    /**
     * 4900 through 4913 form one range split only by a blank line. 4950 to 4957 follows.
     */
    public static final int CODE_4900 = 4900;;
    public static final int CODE_4901 = 4901;;
    public static final int CODE_4902 = 4902;;
    public static final int CODE_4903 = 4903;;
    public static final int CODE_4904 = 4904;;
    public static final int CODE_4905 = 4905;;
    public static final int CODE_4906 = 4906;;
    public static final int CODE_4907 = 4907;;
    public static final int CODE_4908 = 4908;;
    public static final int CODE_4909 = 4909;;

    public static final int CODE_4910 = 4910;;
    public static final int CODE_4911 = 4911;;
    public static final int CODE_4912 = 4912;;
    public static final int CODE_4913 = 4913;;

    public static final int CODE_4950 = 4950;;
    public static final int CODE_4951 = 4951;;
    public static final int CODE_4952 = 4952;;
    public static final int CODE_4953 = 4953;;
    public static final int CODE_4954 = 4954;;
    public static final int CODE_4955 = 4955;;
    public static final int CODE_4956 = 4956;;
    public static final int CODE_4957 = 4957;;

    /**
     * The spacing here is irregular: 4960, 4965 and 4970 step by five. Then come 4980, 4981 and
     * 4982, with 4983 absent, and then 4984 to 4986.
     */
    public static final int CODE_4960 = 4960;;
    public static final int CODE_4965 = 4965;;
    public static final int CODE_4970 = 4970;;
    public static final int CODE_4980 = 4980;;
    public static final int CODE_4981 = 4981;;
    public static final int CODE_4982 = 4982;;
    public static final int CODE_4984 = 4984;;
    public static final int CODE_4985 = 4985;;
    public static final int CODE_4986 = 4986;;

    /**
     * 4997 through 4999 are the highest values below 5000. Apart from 7516, the next constants are
     * 6115 to 6117.
     */
    public static final int CODE_4997 = 4997;;
    public static final int CODE_4998 = 4998;;
    public static final int CODE_4999 = 4999;;

    public static final int CODE_6115 = 6115;;
    public static final int CODE_6116 = 6116;;
    public static final int CODE_6117 = 6117;;

    /**
     * 14000 through 14004 are the only values in the 14000 range. No constant holds anything
     * between 7517 and 13999.
     */
    public static final int CODE_14000 = 14000;;
    public static final int CODE_14001 = 14001;;
    public static final int CODE_14002 = 14002;;
    public static final int CODE_14003 = 14003;;
    public static final int CODE_14004 = 14004;;

    public static final int CODE_15000 = 15000;;

    /**
     * In this run no constant holds 15003, 15004 or 15015. For example, the line holding 15014 is
     * followed by 15016.
     */
    public static final int CODE_15001 = 15001;;
    public static final int CODE_15002 = 15002;;
    public static final int CODE_15005 = 15005;;
    public static final int CODE_15006 = 15006;;
    public static final int CODE_15007 = 15007;;
    public static final int CODE_15008 = 15008;;
    public static final int CODE_15009 = 15009;;
    public static final int CODE_15010 = 15010;;
    public static final int CODE_15011 = 15011;;
    public static final int CODE_15012 = 15012;;
    public static final int CODE_15013 = 15013;;
    public static final int CODE_15014 = 15014;;
    public static final int CODE_15016 = 15016;;
    public static final int CODE_15017 = 15017;;
    public static final int CODE_15018 = 15018;;
    public static final int CODE_15019 = 15019;;
    public static final int CODE_15020 = 15020;;
    public static final int CODE_15021 = 15021;;
    public static final int CODE_15022 = 15022;;
    public static final int CODE_15023 = 15023;;

    /**
     * 15090 and 15099 stand alone ahead of the contiguous 15100 to 15111 run.
     */
    public static final int CODE_15090 = 15090;;
    public static final int CODE_15099 = 15099;;
    public static final int CODE_15100 = 15100;;
    public static final int CODE_15101 = 15101;;
    public static final int CODE_15102 = 15102;;
    public static final int CODE_15103 = 15103;;
    public static final int CODE_15104 = 15104;;
    public static final int CODE_15105 = 15105;;
    public static final int CODE_15106 = 15106;;
    public static final int CODE_15107 = 15107;;
    public static final int CODE_15108 = 15108;;
    public static final int CODE_15109 = 15109;;
    public static final int CODE_15110 = 15110;;
    public static final int CODE_15111 = 15111;;

    /**
     * 15200 through 15221 is unbroken, as is the 15300 to 15320 run below it.
     */
    public static final int CODE_15200 = 15200;;
    public static final int CODE_15201 = 15201;;
    public static final int CODE_15202 = 15202;;
    public static final int CODE_15203 = 15203;;
    public static final int CODE_15204 = 15204;;
    public static final int CODE_15205 = 15205;;
    public static final int CODE_15206 = 15206;;
    public static final int CODE_15207 = 15207;;
    public static final int CODE_15208 = 15208;;
    public static final int CODE_15209 = 15209;;
    public static final int CODE_15210 = 15210;;
    public static final int CODE_15211 = 15211;;
    public static final int CODE_15212 = 15212;;
    public static final int CODE_15213 = 15213;;
    public static final int CODE_15214 = 15214;;
    public static final int CODE_15215 = 15215;;
    public static final int CODE_15216 = 15216;;
    public static final int CODE_15217 = 15217;;
    public static final int CODE_15218 = 15218;;
    public static final int CODE_15219 = 15219;;
    public static final int CODE_15220 = 15220;;
    public static final int CODE_15221 = 15221;;

    public static final int CODE_15300 = 15300;;
    public static final int CODE_15301 = 15301;;
    public static final int CODE_15302 = 15302;;
    public static final int CODE_15303 = 15303;;
    public static final int CODE_15304 = 15304;;
    public static final int CODE_15305 = 15305;;
    public static final int CODE_15306 = 15306;;
    public static final int CODE_15307 = 15307;;
    public static final int CODE_15308 = 15308;;
    public static final int CODE_15309 = 15309;;
    public static final int CODE_15310 = 15310;;
    public static final int CODE_15311 = 15311;;
    public static final int CODE_15312 = 15312;;
    public static final int CODE_15313 = 15313;;
    public static final int CODE_15314 = 15314;;
    public static final int CODE_15315 = 15315;;
    public static final int CODE_15316 = 15316;;
    public static final int CODE_15317 = 15317;;
    public static final int CODE_15318 = 15318;;
    public static final int CODE_15319 = 15319;;
    public static final int CODE_15320 = 15320;;

    public static final int CODE_15400 = 15400;;
    public static final int CODE_15401 = 15401;;
    public static final int CODE_15402 = 15402;;
    public static final int CODE_15403 = 15403;;
    public static final int CODE_15404 = 15404;;
    public static final int CODE_15405 = 15405;;
    /**
     * In the 15400 range, no constant holds 15406, 15407, 15417, 15418, 15420 or 15422, so the
     * values are not contiguous past 15405.
     */
    public static final int CODE_15408 = 15408;;
    public static final int CODE_15409 = 15409;;
    public static final int CODE_15410 = 15410;;
    public static final int CODE_15411 = 15411;;
    public static final int CODE_15412 = 15412;;
    public static final int CODE_15413 = 15413;;
    public static final int CODE_15414 = 15414;;
    public static final int CODE_15415 = 15415;;
    public static final int CODE_15416 = 15416;;
    public static final int CODE_15419 = 15419;;
    public static final int CODE_15421 = 15421;;
    public static final int CODE_15423 = 15423;;
    public static final int CODE_15424 = 15424;;
    public static final int CODE_15425 = 15425;;

    /**
     * 15500 through 15517 form one unbroken run of 18 values.
     */
    public static final int CODE_15500 = 15500;;
    public static final int CODE_15501 = 15501;;
    public static final int CODE_15502 = 15502;;
    public static final int CODE_15503 = 15503;;
    public static final int CODE_15504 = 15504;;
    public static final int CODE_15505 = 15505;;
    public static final int CODE_15506 = 15506;;
    public static final int CODE_15507 = 15507;;
    public static final int CODE_15508 = 15508;;
    public static final int CODE_15509 = 15509;;
    public static final int CODE_15510 = 15510;;
    public static final int CODE_15511 = 15511;;
    public static final int CODE_15512 = 15512;;
    public static final int CODE_15513 = 15513;;
    public static final int CODE_15514 = 15514;;
    public static final int CODE_15515 = 15515;;
    public static final int CODE_15516 = 15516;;
    public static final int CODE_15517 = 15517;;


    public static final int CODE_15600 = 15600;;
    public static final int CODE_15601 = 15601;;
    public static final int CODE_15602 = 15602;;
    public static final int CODE_15603 = 15603;;
    public static final int CODE_15604 = 15604;;
    public static final int CODE_15605 = 15605;;
    public static final int CODE_15606 = 15606;;
    public static final int CODE_15607 = 15607;;
    /**
     * 15623 and 15624 are declared before 15608 to 15622. 15624 is the largest value of any
     * constant in this interface, even though it is not the last one declared.
     */
    public static final int CODE_15623 = 15623;;
    public static final int CODE_15624 = 15624;;

    public static final int CODE_15608 = 15608;;
    public static final int CODE_15609 = 15609;;
    public static final int CODE_15610 = 15610;;
    public static final int CODE_15611 = 15611;;
    public static final int CODE_15612 = 15612;;
    public static final int CODE_15613 = 15613;;
    public static final int CODE_15614 = 15614;;
    public static final int CODE_15615 = 15615;;
    public static final int CODE_15616 = 15616;;
    public static final int CODE_15617 = 15617;;
    public static final int CODE_15618 = 15618;;
    public static final int CODE_15619 = 15619;;
    public static final int CODE_15620 = 15620;;
    public static final int CODE_15621 = 15621;;
    /**
     * 15622 is the last constant declared. It completes the 15600 to 15624 range, which has no
     * gaps once the two earlier declarations are counted.
     */
    public static final int CODE_15622 = 15622;;


}
