/*
 * Finds a time zone ID for a latitude and longitude by choosing the nearest listed reference
 * point. The static initializer splits each ZONES entry at its first space and turns the
 * coordinate half into signed decimal degrees with parseDegrees. It stores the results in three
 * parallel arrays that share one index. latLngToTimezoneString then measures the query against
 * every stored point with distance and returns the ID of the closest, so the answer depends only
 * on the listed points, not on zone borders. No setup call is needed: class initialization fills
 * the arrays before any lookup can run.
 */
package cz.quatano.oneapp.weather.car.util;

/**
 * Maps a position to the time zone ID (for example "Europe/Prague") of the nearest reference
 * place of the tz database's zone table (zone1970.tab: one place per zone, ISO 6709 coordinates).
 */
public final class TimeZoneMapper {

    /**
     * "ISO 6709 position, zone ID": +DDMM+DDDMM or +DDMMSS+DDDMMSS, latitude then longitude.
     */
    private static final String[] ZONES = {
            "+4230+00131 Europe/Andorra", "+2518+05518 Asia/Dubai", "+3431+06912 Asia/Kabul",
            "+4120+01950 Europe/Tirane", "+4011+04430 Asia/Yerevan", "-6617+11031 Antarctica/Casey",
            "-6835+07758 Antarctica/Davis", "-6736+06253 Antarctica/Mawson",
            "-6448-06406 Antarctica/Palmer", "-6734-06808 Antarctica/Rothera",
            "-720041+0023206 Antarctica/Troll", "-7824+10654 Antarctica/Vostok",
            "-3436-05827 America/Argentina/Buenos_Aires", "-3124-06411 America/Argentina/Cordoba",
            "-2447-06525 America/Argentina/Salta", "-2411-06518 America/Argentina/Jujuy",
            "-2649-06513 America/Argentina/Tucuman", "-2828-06547 America/Argentina/Catamarca",
            "-2926-06651 America/Argentina/La_Rioja", "-3132-06831 America/Argentina/San_Juan",
            "-3253-06849 America/Argentina/Mendoza", "-3319-06621 America/Argentina/San_Luis",
            "-5138-06913 America/Argentina/Rio_Gallegos", "-5448-06818 America/Argentina/Ushuaia",
            "-1416-17042 Pacific/Pago_Pago", "+4813+01620 Europe/Vienna",
            "-3133+15905 Australia/Lord_Howe", "-5430+15857 Antarctica/Macquarie",
            "-4253+14719 Australia/Hobart", "-3749+14458 Australia/Melbourne",
            "-3352+15113 Australia/Sydney", "-3157+14127 Australia/Broken_Hill",
            "-2728+15302 Australia/Brisbane", "-2016+14900 Australia/Lindeman",
            "-3455+13835 Australia/Adelaide", "-1228+13050 Australia/Darwin",
            "-3157+11551 Australia/Perth", "-3143+12852 Australia/Eucla", "+4023+04951 Asia/Baku",
            "+1306-05937 America/Barbados", "+2343+09025 Asia/Dhaka", "+5050+00420 Europe/Brussels",
            "+4241+02319 Europe/Sofia", "+3217-06446 Atlantic/Bermuda", "-1630-06809 America/La_Paz",
            "-0351-03225 America/Noronha", "-0127-04829 America/Belem", "-0343-03830 America/Fortaleza",
            "-0803-03454 America/Recife", "-0712-04812 America/Araguaina", "-0940-03543 America/Maceio",
            "-1259-03831 America/Bahia", "-2332-04637 America/Sao_Paulo",
            "-2027-05437 America/Campo_Grande", "-1535-05605 America/Cuiaba",
            "-0226-05452 America/Santarem", "-0846-06354 America/Porto_Velho",
            "+0249-06040 America/Boa_Vista", "-0308-06001 America/Manaus",
            "-0640-06952 America/Eirunepe", "-0958-06748 America/Rio_Branco", "+2728+08939 Asia/Thimphu",
            "+5354+02734 Europe/Minsk", "+1730-08812 America/Belize", "+4734-05243 America/St_Johns",
            "+4439-06336 America/Halifax", "+4612-05957 America/Glace_Bay",
            "+4606-06447 America/Moncton", "+5320-06025 America/Goose_Bay",
            "+4339-07923 America/Toronto", "+6344-06828 America/Iqaluit", "+4953-09709 America/Winnipeg",
            "+744144-0944945 America/Resolute", "+624900-0920459 America/Rankin_Inlet",
            "+5024-10439 America/Regina", "+5017-10750 America/Swift_Current",
            "+5333-11328 America/Edmonton", "+690650-1050310 America/Cambridge_Bay",
            "+682059-1334300 America/Inuvik", "+5546-12014 America/Dawson_Creek",
            "+5848-12242 America/Fort_Nelson", "+6043-13503 America/Whitehorse",
            "+6404-13925 America/Dawson", "+4916-12307 America/Vancouver", "+4723+00832 Europe/Zurich",
            "+0519-00402 Africa/Abidjan", "-2114-15946 Pacific/Rarotonga",
            "-3327-07040 America/Santiago", "-4534-07204 America/Coyhaique",
            "-5309-07055 America/Punta_Arenas", "-2709-10926 Pacific/Easter",
            "+3114+12128 Asia/Shanghai", "+4348+08735 Asia/Urumqi", "+0436-07405 America/Bogota",
            "+0956-08405 America/Costa_Rica", "+2308-08222 America/Havana",
            "+1455-02331 Atlantic/Cape_Verde", "+3510+03322 Asia/Nicosia", "+3507+03357 Asia/Famagusta",
            "+5005+01426 Europe/Prague", "+5230+01322 Europe/Berlin",
            "+1828-06954 America/Santo_Domingo", "+3647+00303 Africa/Algiers",
            "-0210-07950 America/Guayaquil", "-0054-08936 Pacific/Galapagos",
            "+5925+02445 Europe/Tallinn", "+3003+03115 Africa/Cairo", "+2709-01312 Africa/El_Aaiun",
            "+4024-00341 Europe/Madrid", "+3553-00519 Africa/Ceuta", "+2806-01524 Atlantic/Canary",
            "+6010+02458 Europe/Helsinki", "-1808+17825 Pacific/Fiji", "-5142-05751 Atlantic/Stanley",
            "+0519+16259 Pacific/Kosrae", "+6201-00646 Atlantic/Faroe", "+4852+00220 Europe/Paris",
            "+513030-0000731 Europe/London", "+4143+04449 Asia/Tbilisi", "+0456-05220 America/Cayenne",
            "+3608-00521 Europe/Gibraltar", "+6411-05144 America/Nuuk",
            "+7646-01840 America/Danmarkshavn", "+7029-02158 America/Scoresbysund",
            "+7634-06847 America/Thule", "+3758+02343 Europe/Athens",
            "-5416-03632 Atlantic/South_Georgia", "+1438-09031 America/Guatemala",
            "+1328+14445 Pacific/Guam", "+1151-01535 Africa/Bissau", "+0648-05810 America/Guyana",
            "+2217+11409 Asia/Hong_Kong", "+1406-08713 America/Tegucigalpa",
            "+1832-07220 America/Port-au-Prince", "+4730+01905 Europe/Budapest",
            "-0610+10648 Asia/Jakarta", "-0002+10920 Asia/Pontianak", "-0507+11924 Asia/Makassar",
            "-0232+14042 Asia/Jayapura", "+5320-00615 Europe/Dublin", "+314650+0351326 Asia/Jerusalem",
            "+2232+08822 Asia/Kolkata", "-0720+07225 Indian/Chagos", "+3321+04425 Asia/Baghdad",
            "+3540+05126 Asia/Tehran", "+4154+01229 Europe/Rome", "+175805-0764736 America/Jamaica",
            "+3157+03556 Asia/Amman", "+353916+1394441 Asia/Tokyo", "-0117+03649 Africa/Nairobi",
            "+4254+07436 Asia/Bishkek", "+0125+17300 Pacific/Tarawa", "-0247-17143 Pacific/Kanton",
            "+0152-15720 Pacific/Kiritimati", "+3901+12545 Asia/Pyongyang", "+3733+12658 Asia/Seoul",
            "+4315+07657 Asia/Almaty", "+4448+06528 Asia/Qyzylorda", "+5312+06337 Asia/Qostanay",
            "+5017+05710 Asia/Aqtobe", "+4431+05016 Asia/Aqtau", "+4707+05156 Asia/Atyrau",
            "+5113+05121 Asia/Oral", "+3353+03530 Asia/Beirut", "+0656+07951 Asia/Colombo",
            "+0618-01047 Africa/Monrovia", "+5441+02519 Europe/Vilnius", "+5657+02406 Europe/Riga",
            "+3254+01311 Africa/Tripoli", "+3339-00735 Africa/Casablanca", "+4700+02850 Europe/Chisinau",
            "+0905+16720 Pacific/Kwajalein", "+1647+09610 Asia/Yangon", "+4755+10653 Asia/Ulaanbaatar",
            "+4801+09139 Asia/Hovd", "+221150+1133230 Asia/Macau", "+1436-06105 America/Martinique",
            "+3554+01431 Europe/Malta", "-2010+05730 Indian/Mauritius", "+0410+07330 Indian/Maldives",
            "+1924-09909 America/Mexico_City", "+2105-08646 America/Cancun",
            "+2058-08937 America/Merida", "+2540-10019 America/Monterrey",
            "+2550-09730 America/Matamoros", "+2838-10605 America/Chihuahua",
            "+3144-10629 America/Ciudad_Juarez", "+2934-10425 America/Ojinaga",
            "+2313-10625 America/Mazatlan", "+2048-10515 America/Bahia_Banderas",
            "+2904-11058 America/Hermosillo", "+3232-11701 America/Tijuana", "+0133+11020 Asia/Kuching",
            "-2558+03235 Africa/Maputo", "-2234+01706 Africa/Windhoek", "-2216+16627 Pacific/Noumea",
            "-2903+16758 Pacific/Norfolk", "+0627+00324 Africa/Lagos", "+1209-08617 America/Managua",
            "+2743+08519 Asia/Kathmandu", "-0031+16655 Pacific/Nauru", "-1901-16955 Pacific/Niue",
            "-3652+17446 Pacific/Auckland", "-4357-17633 Pacific/Chatham", "+0858-07932 America/Panama",
            "-1203-07703 America/Lima", "-1732-14934 Pacific/Tahiti", "-0900-13930 Pacific/Marquesas",
            "-2308-13457 Pacific/Gambier", "-0930+14710 Pacific/Port_Moresby",
            "-0613+15534 Pacific/Bougainville", "+143512+1205804 Asia/Manila",
            "+2452+06703 Asia/Karachi", "+5215+02100 Europe/Warsaw", "+4703-05620 America/Miquelon",
            "-2504-13005 Pacific/Pitcairn", "+182806-0660622 America/Puerto_Rico",
            "+3130+03428 Asia/Gaza", "+313200+0350542 Asia/Hebron", "+3843-00908 Europe/Lisbon",
            "+3238-01654 Atlantic/Madeira", "+3744-02540 Atlantic/Azores", "+0720+13429 Pacific/Palau",
            "-2516-05740 America/Asuncion", "+2517+05132 Asia/Qatar", "+4426+02606 Europe/Bucharest",
            "+4450+02030 Europe/Belgrade", "+5443+02030 Europe/Kaliningrad",
            "+554521+0373704 Europe/Moscow", "+4457+03406 Europe/Simferopol", "+5836+04939 Europe/Kirov",
            "+4844+04425 Europe/Volgograd", "+4621+04803 Europe/Astrakhan", "+5134+04602 Europe/Saratov",
            "+5420+04824 Europe/Ulyanovsk", "+5312+05009 Europe/Samara",
            "+5651+06036 Asia/Yekaterinburg", "+5500+07324 Asia/Omsk", "+5502+08255 Asia/Novosibirsk",
            "+5322+08345 Asia/Barnaul", "+5630+08458 Asia/Tomsk", "+5345+08707 Asia/Novokuznetsk",
            "+5601+09250 Asia/Krasnoyarsk", "+5216+10420 Asia/Irkutsk", "+5203+11328 Asia/Chita",
            "+6200+12940 Asia/Yakutsk", "+623923+1353314 Asia/Khandyga", "+4310+13156 Asia/Vladivostok",
            "+643337+1431336 Asia/Ust-Nera", "+5934+15048 Asia/Magadan", "+4658+14242 Asia/Sakhalin",
            "+6728+15343 Asia/Srednekolymsk", "+5301+15839 Asia/Kamchatka", "+6445+17729 Asia/Anadyr",
            "+2438+04643 Asia/Riyadh", "-0932+16012 Pacific/Guadalcanal", "+1536+03232 Africa/Khartoum",
            "+0117+10351 Asia/Singapore", "+0550-05510 America/Paramaribo", "+0451+03137 Africa/Juba",
            "+0020+00644 Africa/Sao_Tome", "+1342-08912 America/El_Salvador",
            "+3330+03618 Asia/Damascus", "+2128-07108 America/Grand_Turk", "+1207+01503 Africa/Ndjamena",
            "+1345+10031 Asia/Bangkok", "+3835+06848 Asia/Dushanbe", "-0922-17114 Pacific/Fakaofo",
            "-0833+12535 Asia/Dili", "+3757+05823 Asia/Ashgabat", "+3648+01011 Africa/Tunis",
            "-210800-1751200 Pacific/Tongatapu", "+4101+02858 Europe/Istanbul",
            "+2503+12130 Asia/Taipei", "+5026+03031 Europe/Kyiv", "+404251-0740023 America/New_York",
            "+421953-0830245 America/Detroit", "+381515-0854534 America/Kentucky/Louisville",
            "+364947-0845057 America/Kentucky/Monticello",
            "+394606-0860929 America/Indiana/Indianapolis", "+384038-0873143 America/Indiana/Vincennes",
            "+410305-0863611 America/Indiana/Winamac", "+382232-0862041 America/Indiana/Marengo",
            "+382931-0871643 America/Indiana/Petersburg", "+384452-0850402 America/Indiana/Vevay",
            "+415100-0873900 America/Chicago", "+375711-0864541 America/Indiana/Tell_City",
            "+411745-0863730 America/Indiana/Knox", "+450628-0873651 America/Menominee",
            "+470659-1011757 America/North_Dakota/Center",
            "+465042-1012439 America/North_Dakota/New_Salem",
            "+471551-1014640 America/North_Dakota/Beulah", "+394421-1045903 America/Denver",
            "+433649-1161209 America/Boise", "+332654-1120424 America/Phoenix",
            "+340308-1181434 America/Los_Angeles", "+611305-1495401 America/Anchorage",
            "+581807-1342511 America/Juneau", "+571035-1351807 America/Sitka",
            "+550737-1313435 America/Metlakatla", "+593249-1394338 America/Yakutat",
            "+643004-1652423 America/Nome", "+515248-1763929 America/Adak",
            "+211825-1575130 Pacific/Honolulu", "-345433-0561245 America/Montevideo",
            "+3940+06648 Asia/Samarkand", "+4120+06918 Asia/Tashkent", "+1030-06656 America/Caracas",
            "+1045+10640 Asia/Ho_Chi_Minh", "-1740+16825 Pacific/Efate", "-1350-17144 Pacific/Apia",
            "-2615+02800 Africa/Johannesburg"
    };

    /**
     * Index i of sLatitudes, sLongitudes and sIds always describes ZONES[i], so the three lengths
     * must stay equal to ZONES.length. They are sized from ZONES, which is declared above them and
     * is therefore initialized first.
     */
    private static final double[] sLatitudes = new double[ZONES.length];
    private static final double[] sLongitudes = new double[ZONES.length];
    private static final String[] sIds = new String[ZONES.length];

    static {
        // Runs once, at class initialization. An entry that breaks the "position, space, ID" shape
        // throws here, which surfaces as an ExceptionInInitializerError and leaves the class
        // unusable for the rest of the process.
        for (int i = 0; i < ZONES.length; i++) {
            String zone = ZONES[i];
            // indexOf finds the first space, so the position part must contain none; everything
            // after it, slashes included, is kept verbatim as the ID.
            int space = zone.indexOf(' ');
            String position = zone.substring(0, space);
            // The longitude starts at the second sign.
            int lonStart = Math.max(position.indexOf('+', 1), position.indexOf('-', 1));
            // Worked example "+5005+01426": lonStart is 5, so the latitude is "+5005" with two
            // degree digits, 50 + 5/60 ≈ 50.0833. The longitude is "+01426" with three degree
            // digits, 14 + 26/60 ≈ 14.4333.
            sLatitudes[i] = parseDegrees(position.substring(0, lonStart), 2);
            sLongitudes[i] = parseDegrees(position.substring(lonStart), 3);
            sIds[i] = zone.substring(space + 1);
        }
    }

    /**
     * All state is static and filled at class initialization, so the class is never instantiated.
     */
    private TimeZoneMapper() {
    }

    /**
     * @return the ID of the zone whose reference place is nearest (great-circle distance) to the
     * given position
     */
    public static String latLngToTimezoneString(double lat, double lng) {
        // Starting from index 0 and MAX_VALUE, the first finite distance always wins the first
        // comparison. Because the test is a strict <, equal distances keep the earlier ZONES
        // entry. If lat or lng is NaN, every distance is NaN, no comparison succeeds, and the
        // first entry's ID is returned. Inputs are not range-checked, and every call scans all
        // entries.
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < sIds.length; i++) {
            double distance = distance(lat, lng, sLatitudes[i], sLongitudes[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return sIds[best];
    }

    /**
     * Central angle between two positions (haversine); enough to compare distances.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Differences are taken in degrees and converted once. The sine-squared terms make the
        // sign of each difference irrelevant. Because sin²(x/2) repeats every 360°, a pair across
        // the date line such as 179 and -179 gives dLon = -358°, whose term equals that of a 2°
        // gap.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle and lies between 0 and 1 in exact arithmetic.
        // Example: two points on the equator 90° apart give a = sin²(45°) = 0.5.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounding can push sqrt(a) just past 1 for nearly antipodal points, where asin would
        // return NaN and that entry could never win; the clamp keeps the result within 0 to π
        // radians. The angle grows with surface distance, so no Earth radius is needed. The
        // equator example gives 2·asin(√0.5) = π/2.
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * "+DDMM[SS]" or "+DDDMM[SS]" (degreeDigits 2 or 3) to signed decimal degrees.
     */
    private static double parseDegrees(String value, int degreeDigits) {
        // The sign applies to the whole total, not only to the degrees. "-3436" gives -(34 +
        // 36/60) ≈ -34.6, and "-720041" gives -(72 + 0/60 + 41/3600) ≈ -72.0114.
        int sign = value.charAt(0) == '-' ? -1 : 1;
        String digits = value.substring(1);
        // The widths are fixed: degreeDigits digits of degrees, then exactly two digits of
        // minutes. A leading zero parses normally, so "001" in "+00131" reads as 1 degree.
        double degrees = Integer.parseInt(digits.substring(0, degreeDigits))
                + Integer.parseInt(digits.substring(degreeDigits, degreeDigits + 2)) / 60.0;
        // Digits past the minutes are read as seconds. The short form ends after the minutes and
        // skips this step.
        if (digits.length() > degreeDigits + 2) {
            degrees += Integer.parseInt(digits.substring(degreeDigits + 2)) / 3600.0;
        }
        return sign * degrees;
    }
}
