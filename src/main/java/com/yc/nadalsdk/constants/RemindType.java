/*
 * Holds two separate sets of public constants: int codes, one per named app or event, and String
 * identifiers in the reverse-domain form Android uses for application package names. Every int
 * value from 0 to 170 is used exactly once, but the order of declaration is not numeric order.
 * Nothing in this class links a code to a package string, so any pairing of the two happens
 * outside it. Every field is static final and set from a constant expression, so Java compiles
 * each value into every class that reads it, and changing a value means recompiling those readers.
 */
package com.yc.nadalsdk.constants;

/**
 * Has only static constants and no methods or instance state, so nothing needs creating or
 * initializing before use; read the fields directly, as in RemindType.TYPE_WECHAT, which gives 2.
 */
public class RemindType {

    /**
     * Codes 0 to 9 are declared in numeric order, so TYPE_CALL is 0 and TYPE_SMS is 3. A new code
     * must take a value not used anywhere in the list; since 0 through 170 are all taken, the next
     * free value is 171.
     */
    public static final int TYPE_CALL = 0;
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_SMS = 3;
    /**
     * TYPE_AMAZON is declared among the low codes but holds 38, which falls numerically between
     * TYPE_FLIPKART (37) and TYPE_MYNTRA (39). Scan the whole list, not just the nearby lines,
     * before picking a value for a new entry.
     */
    public static final int TYPE_AMAZON = 38;
    public static final int TYPE_OTHERS = 4;
    public static final int TYPE_FACEBOOK = 5;
    public static final int TYPE_TWITTER = 6;
    public static final int TYPE_WHATSAPP = 7;
    public static final int TYPE_SKYPE = 8;
    public static final int TYPE_FACEBOOK_MESSENGER = 9;
    public static final int TYPE_HANGOUTS = 10;
    public static final int TYPE_LINE = 11;
    public static final int TYPE_LINKEDIN = 12;
    public static final int TYPE_INSTAGRAM = 13;
    public static final int TYPE_VIBER = 14;
    public static final int TYPE_KAKAO_TALK = 15;
    public static final int TYPE_VKONTAKTE = 16;
    public static final int TYPE_SNAPCHAT = 17;
    public static final int TYPE_GOOGLE_PLUS = 18;
    public static final int TYPE_GMAIL = 19;
    public static final int TYPE_FLICKR = 20;
    public static final int TYPE_TUMBLR = 21;
    public static final int TYPE_PINTEREST = 22;
    public static final int TYPE_YOUTUBE = 23;
    public static final int TYPE_TELEGRAM = 24;
    public static final int TYPE_TRUECALLER = 25;
    public static final int TYPE_PAYTM = 26;
    public static final int TYPE_ZALO = 27;
    public static final int TYPE_IMO = 28;
    public static final int TYPE_MICROSOFT_TEAMS = 29;
    public static final int TYPE_OUTLOOK = 30;
    public static final int TYPE_SWIGGY = 31;
    public static final int TYPE_ZOMATO = 32;
    public static final int TYPE_GPAY = 33;
    public static final int TYPE_PHONEPE = 34;
    public static final int TYPE_HOTSTAR = 35;
    public static final int TYPE_PRIMEVIDEO = 36;
    public static final int TYPE_FLIPKART = 37;
    /**
     * The count jumps from 37 to 39 here because TYPE_AMAZON, declared near the top, already holds
     * 38.
     */
    public static final int TYPE_MYNTRA = 39;
    public static final int TYPE_NOISEAPP = 40;
    public static final int TYPE_DAILYHUNT = 41;
    public static final int TYPE_INSHORTS = 42;
    public static final int TYPE_BOOKMYSHOW = 43;
    /**
     * TYPE_CALENDAR (44) and TYPE_GOOGLE_CALENDAR (85) are distinct codes, as are TYPE_YOUTUBE
     * (23) and TYPE_YT_MUSIC (51), so a test against one value does not match the other.
     */
    public static final int TYPE_CALENDAR = 44;
    public static final int TYPE_JIO_TV = 45;
    public static final int TYPE_MAKE_MY_TRIP = 46;
    public static final int TYPE_NETFLIX = 47;
    public static final int TYPE_OLA = 48;
    public static final int TYPE_REFLEX_APP = 49;
    public static final int TYPE_UBER = 50;
    public static final int TYPE_YT_MUSIC = 51;
    public static final int TYPE_WHATSAPP_BUSINESS = 52;
    public static final int TYPE_DUNZO = 53;
    public static final int TYPE_GAANA = 54;
    public static final int TYPE_GOOGLE_DRIVE = 55;
    public static final int TYPE_GOOGLECHAT = 56;
    public static final int TYPE_WYNK_MUSIC = 57;
    public static final int TYPE_YAHOO = 58;
    public static final int TYPE_TITAN_SMART_WORLD = 59;
    public static final int TYPE_SLACK = 60;
    public static final int TYPE_SPOTIFY = 61;
    public static final int TYPE_OK_RU = 62;
    public static final int TYPE_YANDEX = 63;
    public static final int TYPE_MAGALU = 64;
    public static final int TYPE_AMERICANAS = 65;
    public static final int TYPE_ENJOEI = 66;
    public static final int TYPE_ALIEXPRESS = 67;
    public static final int TYPE_SHOPEE = 68;
    public static final int TYPE_TIKTOK = 69;
    public static final int TYPE_99TAXI = 70;
    public static final int TYPE_IFOOD = 71;
    public static final int TYPE_MERCADO_LIVRE = 72;
    public static final int TYPE_ALARM = 73;
    public static final int TYPE_TECHNOS_CONNECT = 74;
    public static final int TYPE_NUBANK = 75;
    public static final int TYPE_BRADESCO = 76;
    public static final int TYPE_ITAU = 77;
    public static final int TYPE_BANCO_DO_BRASIL = 78;
    public static final int TYPE_CORREIOS = 79;
    public static final int TYPE_BANCO_INTER = 80;
    public static final int TYPE_CAIXA_ECONOMICA = 81;
    public static final int TYPE_NEON = 82;
    public static final int TYPE_SANTANDER = 83;
    public static final int TYPE_NEXT = 84;
    public static final int TYPE_GOOGLE_CALENDAR = 85;
    public static final int TYPE_SHEIN = 86;
    public static final int TYPE_GOOGLE_TASK = 87;
    public static final int TYPE_MICROSOFT_TO_DO = 88;
    public static final int TYPE_TICK_TICK = 89;
    public static final int TYPE_TODOIST = 90;
    public static final int TYPE_MEESHO = 91;
    public static final int TYPE_ZIVAME = 92;
    public static final int TYPE_AJIO = 93;
    public static final int TYPE_URBANIC = 94;
    public static final int TYPE_NYKAA = 95;
    public static final int TYPE_HEALTHIFYME = 96;
    public static final int TYPE_CULTFIT = 97;
    public static final int TYPE_FLO = 98;
    public static final int TYPE_HINGE = 99;
    public static final int TYPE_BUMBLE = 100;
    public static final int TYPE_ALIPAY = 101;
    public static final int TYPE_MEITUAN = 102;
    public static final int TYPE_WEIBO = 103;
    /**
     * Codes 104 and 105 are named after reminder events rather than apps, and neither has a
     * PACKAGE_NAME_ constant below.
     */
    public static final int TYPE_TRAINING_PLAN_REMINDER = 104;
    public static final int TYPE_MORNING_POST_REMINDER = 105;
    public static final int TYPE_BLINKIT = 106;
    public static final int TYPE_ZEPTO = 107;
    public static final int TYPE_AHA = 108;
    public static final int TYPE_BIGBASKET = 109;
    public static final int TYPE_YONO = 110;
    public static final int TYPE_JIO_SAAVN = 111;
    public static final int TYPE_MY_JIO = 112;
    public static final int TYPE_IMOBILE = 113;
    public static final int TYPE_AIRTEL = 114;
    public static final int TYPE_RAPIDO = 115;
    public static final int TYPE_365_SCORES = 116;
    /**
     * TYPE_ holds 117. Like every code here it is a plain int, so a switch or equality test on 117
     * selects it whatever its name.
     */
    public static final int TYPE_ = 117;

    /**
     * The codes from 118 through 162 follow the alphabetical order of their names, from
     * TYPE_ABA_BANK to TYPE_ZOOM. The codes from TYPE_MAX at 163 onward are appended without that
     * order.
     */
    public static final int TYPE_ABA_BANK = 118;
    public static final int TYPE_ACLEDA = 119;
    public static final int TYPE_AYA_PAY = 120;
    public static final int TYPE_BANGKOK_BANK = 121;
    public static final int TYPE_BE = 122;
    public static final int TYPE_BKASH = 123;
    public static final int TYPE_BOLT = 124;

    public static final int TYPE_CABIFY = 125;
    public static final int TYPE_CBPAY = 126;
    public static final int TYPE_CHAT_GPT = 127;
    public static final int TYPE_DCARD = 128;
    public static final int TYPE_DIDI = 129;
    public static final int TYPE_DISCORD = 130;
    public static final int TYPE_FILGOAL = 131;
    public static final int TYPE_FOODPANDA = 132;
    public static final int TYPE_GOOGLE = 133;
    public static final int TYPE_GRAD = 134;
    public static final int TYPE_HARAJ = 135;
    public static final int TYPE_HUNGER_STATION = 136;
    public static final int TYPE_INSTAPAY = 137;
    public static final int TYPE_KBZ_PAY = 138;
    public static final int TYPE_KPLUS = 139;
    public static final int TYPE_KRUNGSRI = 140;
    public static final int TYPE_KRUNGTHAI_NEXT = 141;
    public static final int TYPE_LINEMAN = 142;
    /**
     * TYPE_MESSAGE (143) is a separate code from TYPE_SMS (3), so a check for one value does not
     * catch the other.
     */
    public static final int TYPE_MESSAGE = 143;
    public static final int TYPE_MRSOOL = 144;
    public static final int TYPE_NOON = 145;
    public static final int TYPE_PICKABOO = 146;
    public static final int TYPE_RAPPI = 147;
    public static final int TYPE_REDNOTE = 148;
    public static final int TYPE_SNAPP = 149;
    public static final int TYPE_STC_PAY = 150;
    public static final int TYPE_TADA = 151;
    public static final int TYPE_THREADS = 152;
    public static final int TYPE_TINDER = 153;
    public static final int TYPE_TRUE_MONEY = 154;
    public static final int TYPE_TTB = 155;
    public static final int TYPE_UAB_PAY = 156;
    public static final int TYPE_UALA = 157;
    public static final int TYPE_VEEKA = 158;
    public static final int TYPE_WAZE = 159;
    public static final int TYPE_XANHSM = 160;
    public static final int TYPE_YASSIR = 161;
    public static final int TYPE_ZOOM = 162;
    /**
     * TYPE_MAX is an ordinary code of 163, not an upper bound. Seven codes lie above it, 164
     * through 170, so a range test such as code <= TYPE_MAX leaves them out.
     */
    public static final int TYPE_MAX = 163;
    public static final int TYPE_FLIPBOARD = 164;
    public static final int TYPE_PANDORA = 165;
    public static final int TYPE_GOOGLE_MAP = 166;
    public static final int TYPE_LYFT = 167;
    public static final int TYPE_GOOGLE_DUO = 168;
    public static final int TYPE_SHAZAM = 169;
    /**
     * TYPE_DING_TALK holds 170, the highest code, so an array indexed directly by code needs a
     * length of 171 to cover every value.
     */
    public static final int TYPE_DING_TALK = 170;

    
    /**
     * The package strings run roughly in alphabetical order of their constant-name suffixes, from
     * PACKAGE_NAME_7_ELEVEN through PACKAGE_NAME_ZIVAME. They are independent of the int codes:
     * PACKAGE_NAME_7_ELEVEN has no TYPE_ code, and TYPE_CALL, TYPE_SMS, TYPE_OTHERS and
     * TYPE_AMAZON have no package string.
     */
    public static final String PACKAGE_NAME_7_ELEVEN = "ecowork.seven";
    public static final String PACKAGE_NAME_99TAXI = "com.taxis99";
    public static final String PACKAGE_NAME_ABA_BANK = "com.paygo24.ibank";
    public static final String PACKAGE_NAME_ACLEDA = "com.domain.acledabankqr";
    public static final String PACKAGE_NAME_AHA = "ahaflix.tv";
    public static final String PACKAGE_NAME_AIRTEL = "com.myairtelapp";
    public static final String PACKAGE_NAME_AJIO = "com.ril.ajio";
    public static final String PACKAGE_NAME_ALARM = "com.android.deskclock";
    public static final String PACKAGE_NAME_ALIEXPRESS = "com.alibaba.aliexpresshd";
    public static final String PACKAGE_NAME_ALIPAY = "com.eg.android.AlipayGphone";
    public static final String PACKAGE_NAME_AMERICANAS = "com.b2w.americanas";
    public static final String PACKAGE_NAME_AYA_PAY = "com.ayaplus.subscriber";
    public static final String PACKAGE_NAME_BANCO_DO_BRASIL = "br.com.bb.android";
    public static final String PACKAGE_NAME_BANCO_INTER = "br.com.intermedium";
    public static final String PACKAGE_NAME_BANGKOK_BANK = "com.bbl.mobilebanking";
    public static final String PACKAGE_NAME_BE = "xyz.be.customer";
    public static final String PACKAGE_NAME_BIGBASKET = "com.bigbasket.mobileapp";
    public static final String PACKAGE_NAME_BKASH = "com.bKash.customerapp";
    public static final String PACKAGE_NAME_BLINKIT = "com.grofers.customerapp";
    public static final String PACKAGE_NAME_BOLT = "ee.mtakso.client";
    public static final String PACKAGE_NAME_BRADESCO = "com.bradesco";
    public static final String PACKAGE_NAME_BUMBLE = "com.bumble.app";
    public static final String PACKAGE_NAME_CABIFY = "com.cabify.rider";
    public static final String PACKAGE_NAME_CAIXA_ECONOMICA = "br.com.gabba.Caixa";
    /**
     * The suffixes here do not always match the TYPE_ names. This constant is PACKAGE_NAME_CB_PAY
     * where the code is TYPE_CBPAY, and the same holds for PACKAGE_NAME_LINE_MAN against
     * TYPE_LINEMAN and PACKAGE_NAME_XANH_SM against TYPE_XANHSM, so pairing constants by name text
     * takes care.
     */
    public static final String PACKAGE_NAME_CB_PAY = "com.cbbank.cbmbanking";
    public static final String PACKAGE_NAME_CHAT_GPT = "com.openai.chatgpt";
    public static final String PACKAGE_NAME_CORREIOS = "br.com.correios.preatendimento";
    public static final String PACKAGE_NAME_CULTFIT = "fit.cure.android";
    public static final String PACKAGE_NAME_DCARD = "com.sparkslab.dcardreader";
    public static final String PACKAGE_NAME_DIDI = "com.didiglobal.passenger";
    public static final String PACKAGE_NAME_DING_TALK = "com.alibaba.android.rimet";
    public static final String PACKAGE_NAME_DISCORD = "com.discord";
    public static final String PACKAGE_NAME_ENJOEI = "br.com.enjoei.app";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_FACEBOOK_MESSENGER = "com.facebook.orca";
    public static final String PACKAGE_NAME_FILGOAL = "com.sarmady.filgoal";
    public static final String PACKAGE_NAME_FLICKR = "com.yahoo.mobile.client.android.flickr";
    public static final String PACKAGE_NAME_FLIPBOARD = "flipboard.app";
    public static final String PACKAGE_NAME_FLO = "org.iggymedia.periodtracker";
    public static final String PACKAGE_NAME_FOODPANDA = "com.global.foodpanda.android";
    public static final String PACKAGE_NAME_GMAIL = "com.google.android.gm";
    public static final String PACKAGE_NAME_GOOGLE_CALENDAR = "com.google.android.calendar";
    public static final String PACKAGE_NAME_GOOGLE_DUO = "com.google.android.apps.tachyon";
    public static final String PACKAGE_NAME_GOOGLE_MAP = "com.google.android.apps.maps";
    public static final String PACKAGE_NAME_GOOGLE_PLUS = "com.google.android.apps.plus";
    public static final String PACKAGE_NAME_GOOGLE_TASK = "com.google.android.apps.tasks";
    public static final String PACKAGE_NAME_GRAB = "com.grabtaxi.passenger";
    public static final String PACKAGE_NAME_HANGOUTS = "com.google.android.talk";
    public static final String PACKAGE_NAME_HARAJ = "com.haraj.app";
    public static final String PACKAGE_NAME_HEALTHIFYME = "com.healthifyme.basic";
    public static final String PACKAGE_NAME_HINGE = "co.hinge.app";
    public static final String PACKAGE_NAME_HUNGER_STATION = "com.hungerstation.android.web";
    public static final String PACKAGE_NAME_IFOOD = "br.com.brainweb.ifood";
    public static final String PACKAGE_NAME_IMO = "com.imo.android.imoim";
    /**
     * This constant's suffix is IMOBILE_PAY, while the int list has TYPE_IMOBILE, so an exact
     * match on suffixes does not pair these two.
     */
    public static final String PACKAGE_NAME_IMOBILE_PAY = "com.csam.icici.bank.imobile";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_INSTAPAY = "com.MyInstaPe";
    public static final String PACKAGE_NAME_ITAU = "com.itau";
    public static final String PACKAGE_NAME_JIO_SAAVN = "com.jio.media.jiobeats";
    public static final String PACKAGE_NAME_KAKAO_TALK = "com.kakao.talk";
    public static final String PACKAGE_NAME_KBZ_PAY = "com.kbzbank.kpaycustomer";
    public static final String PACKAGE_NAME_KPLUS = "sheasmith.me.betterkamar";
    public static final String PACKAGE_NAME_KRUNGSRI = "com.krungsri.kma";
    public static final String PACKAGE_NAME_KRUNGTHAI_NEXT = "ktbcs.netbank";
    public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";
    public static final String PACKAGE_NAME_LINE_MAN = "com.linecorp.linemanth";
    public static final String PACKAGE_NAME_LINKEDIN = "com.linkedin.android";
    public static final String PACKAGE_NAME_LYFT = "me.lyft.android";
    public static final String PACKAGE_NAME_MAGALU = "com.luizalabs.mlapp";
    public static final String PACKAGE_NAME_MAX = "ru.oneme.app";
    public static final String PACKAGE_NAME_MEESHO = "com.meesho.supply";
    public static final String PACKAGE_NAME_MEITUAN = "com.sankuai.meituan";
    public static final String PACKAGE_NAME_MERCADO_LIVRE = "com.mercadolibre";
    public static final String PACKAGE_NAME_MESSAGE = "com.iosemoji.iosmessages";
    public static final String PACKAGE_NAME_MICROSOFT_TEAMS = "com.microsoft.teams";
    public static final String PACKAGE_NAME_MICROSOFT_TO_DO = "com.microsoft.todos";
    public static final String PACKAGE_NAME_MRSOOL = "com.mrsool";
    public static final String PACKAGE_NAME_MY_JIO = "com.jio.myjio";
    public static final String PACKAGE_NAME_NEON = "br.com.neon";
    public static final String PACKAGE_NAME_NEXT = "br.com.bradesco.next";
    public static final String PACKAGE_NAME_NOON = "com.noon.buyerapp";
    public static final String PACKAGE_NAME_NUBANK = "com.nu.production";
    public static final String PACKAGE_NAME_NYKAA = "com.fsn.nykaa";
    public static final String PACKAGE_NAME_OK_RU = "ru.ok.android";
    public static final String PACKAGE_NAME_OUTLOOK = "com.microsoft.office.outlook";
    public static final String PACKAGE_NAME_PANDORA = "com.pandora";
    public static final String PACKAGE_NAME_PAYTM = "net.one97.paytm";
    public static final String PACKAGE_NAME_PICKABOO = "com.pickaboo.app";
    public static final String PACKAGE_NAME_PINTEREST = "com.pinterest";
    public static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_NAME_RAPIDO = "com.rapido.passenger";
    public static final String PACKAGE_NAME_RAPPI = "com.grability.rappi";
    public static final String PACKAGE_NAME_REDNOTE = "com.xingin.xhs";
    public static final String PACKAGE_NAME_SANTANDER = "com.santander.app";
    public static final String PACKAGE_NAME_SHAZAM = "com.shazam.android";
    public static final String PACKAGE_NAME_SHEIN = "com.zzkko";
    public static final String PACKAGE_NAME_SHOPEE = "com.shopee.br";
    /**
     * The three Skype strings stay as separate constants so each can be compared on its own;
     * PACKAGE_NAME_SKYPE below is built from all three.
     */
    public static final String PACKAGE_NAME_SKYPE_1 = "com.skype.rover";
    public static final String PACKAGE_NAME_SKYPE_2 = "com.skype.raider";
    public static final String PACKAGE_NAME_SKYPE_3 = "com.skype.insiders";
    /**
     * Joins the three names with " || " into a single String whose value is "com.skype.rover ||
     * com.skype.raider || com.skype.insiders". String.equals against any one of the three parts
     * returns false, because the joined text is longer. A lookup that must match one of them
     * therefore needs the three part constants or a split on " || ". Every operand is a constant,
     * so the join happens at compile time and the result is itself a constant.
     */
    public static final String PACKAGE_NAME_SKYPE = PACKAGE_NAME_SKYPE_1 + " || " + PACKAGE_NAME_SKYPE_2 + " || " + PACKAGE_NAME_SKYPE_3;

    public static final String PACKAGE_NAME_SNAPCHAT = "com.snapchat.android";
    public static final String PACKAGE_NAME_SNAPP = "com.snappmarket";
    public static final String PACKAGE_NAME_STC_PAY = "sa.com.stcpay";
    public static final String PACKAGE_NAME_TADA = "io.mvlchain.tada";
    public static final String PACKAGE_NAME_TECHNOS_CONNECT = "br.com.grupotechnos.technosconnect";
    public static final String PACKAGE_NAME_TELEGRAM = "org.telegram.messenger";
    public static final String PACKAGE_NAME_THREADS = "com.instagram.barcelona";
    public static final String PACKAGE_NAME_TICK_TICK = "com.ticktick.task";
    public static final String PACKAGE_NAME_TIKTOK = "com.zhiliaoapp.musically";
    public static final String PACKAGE_NAME_TINDER = "com.tinder";
    public static final String PACKAGE_NAME_TODOIST = "com.todoisR";
    public static final String PACKAGE_NAME_TRUECALLER = "com.truecaller";
    public static final String PACKAGE_NAME_TRUE_MONEY = "th.co.truemoney.wallet";
    public static final String PACKAGE_NAME_TTB = "com.TMBTOUCH.PRODUCTION";
    public static final String PACKAGE_NAME_TUMBLR = "com.tumblr";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    public static final String PACKAGE_NAME_UAB_PAY = "com.uab.uabbankpay";
    public static final String PACKAGE_NAME_UALA = "ar.com.bancar.uala";
    public static final String PACKAGE_NAME_URBANIC = "com.urbanic";
    public static final String PACKAGE_NAME_VEEKA = "sg.partying.android.lite";
    public static final String PACKAGE_NAME_VIBER = "com.viber.voip";
    public static final String PACKAGE_NAME_VKONTAKTE = "com.vkontakte.android";
    public static final String PACKAGE_NAME_WAZE = "com.waze";
    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_XANH_SM = "com.gsm.customer";
    public static final String PACKAGE_NAME_YANDEX = "ru.yandex.searchplugin";
    public static final String PACKAGE_NAME_YASSIR = "com.yatechnologies.yassir_rider";
    /**
     * The suffix is YONO_BY_SBI while the int list has TYPE_YONO, another pair whose names differ.
     */
    public static final String PACKAGE_NAME_YONO_BY_SBI = "com.sbi.lotusintouch";
    /**
     * PACKAGE_NAME_YouTube keeps mixed case, unlike every other constant here. Java field names
     * are case-sensitive, so references must spell it exactly this way.
     */
    public static final String PACKAGE_NAME_YouTube = "com.google.android.youtube";
    public static final String PACKAGE_NAME_ZALO = "com.zing.zalo";
    public static final String PACKAGE_NAME_ZEPTO = "com.zeptoconsumerapp";
    public static final String PACKAGE_NAME_ZIVAME = "com.zivame.consumer";

    /**
     * The last three entries, ZOOM, GOOGLE and 365_SCORES, sit after the alphabetical run. A
     * search for an existing entry therefore can't stop at its alphabetical position; check the
     * whole list for a duplicate before adding one.
     */
    public static final String PACKAGE_NAME_ZOOM = "us.zoom.videomeetings";
    public static final String PACKAGE_NAME_GOOGLE = "com.google.android.googlequicksearchbox";
    public static final String PACKAGE_NAME_365_SCORES = "com.scores365";




}
