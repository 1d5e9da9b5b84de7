/*
 * Maps dimension names to int identifiers through public static fields on an abstract class with
 * no methods, so callers read them as DimenRes.name and cannot instantiate the class itself. The
 * fields fall into runs: three default_indexBar names, numeric dp names, dp_ names with digits,
 * descriptive dp_ names, numeric sp names and two sp_ names, each run holding a block of rising
 * hex values. Nothing in the class computes with the values; it only pairs each name with a
 * number.
 */
package app.res2;

public abstract class DimenRes {
    /**
     * These three take consecutive values 0x7f070084 to 0x7f070086, and the next field, dp0_5,
     * jumps to 0x7f0700bd, so a value in one run cannot be found by adding an offset to a value in
     * another. Because the fields are static but not final, Java does not inline them into callers
     * as constants: each read fetches the current field, and an assignment anywhere changes it for
     * every later reader.
     */
    public static int default_indexBar_layout_width = 0x7f070084;
    public static int default_indexBar_textSize = 0x7f070085;
    public static int default_indexBar_textSpace = 0x7f070086;
    /**
     * Declarations follow plain character order, with underscore names after the digit names that
     * share their prefix, but each underscore name takes the value right after its shorter prefix:
     * dp0_5 is 0x7f0700bd, dp1 is 0x7f0700be, dp1_5 is 0x7f0700bf and dp10 is 0x7f0700c0, yet
     * dp1_5 is declared much further down, after dp19_5. Neighbouring lines therefore need not
     * hold neighbouring values.
     */
    public static int dp0_5 = 0x7f0700bd;
    public static int dp1 = 0x7f0700be;
    public static int dp10 = 0x7f0700c0;
    public static int dp100 = 0x7f0700c1;
    public static int dp102 = 0x7f0700c2;
    public static int dp104 = 0x7f0700c3;
    public static int dp106 = 0x7f0700c4;
    public static int dp108 = 0x7f0700c5;
    /**
     * dp11 is 0x7f0700c6 and dp110 is 0x7f0700c8; the value between them, 0x7f0700c7, belongs to
     * dp11_5, declared five lines below after dp115. When adding a field, check the values on both
     * sides by number, not by position in the list.
     */
    public static int dp11 = 0x7f0700c6;
    public static int dp110 = 0x7f0700c8;
    public static int dp112 = 0x7f0700c9;
    public static int dp114 = 0x7f0700ca;
    public static int dp115 = 0x7f0700cb;
    public static int dp11_5 = 0x7f0700c7;
    public static int dp12 = 0x7f0700cc;
    public static int dp120 = 0x7f0700ce;
    public static int dp124 = 0x7f0700cf;
    public static int dp125 = 0x7f0700d0;
    public static int dp126 = 0x7f0700d1;
    public static int dp128 = 0x7f0700d2;
    public static int dp12_5 = 0x7f0700cd;
    public static int dp13 = 0x7f0700d3;
    public static int dp130 = 0x7f0700d4;
    public static int dp132 = 0x7f0700d5;
    public static int dp134 = 0x7f0700d6;
    public static int dp135 = 0x7f0700d7;
    public static int dp138 = 0x7f0700d8;
    public static int dp14 = 0x7f0700d9;
    public static int dp140 = 0x7f0700da;
    public static int dp141 = 0x7f0700db;
    public static int dp144 = 0x7f0700dc;
    public static int dp145 = 0x7f0700dd;
    public static int dp148 = 0x7f0700de;
    public static int dp15 = 0x7f0700df;
    public static int dp150 = 0x7f0700e0;
    public static int dp154 = 0x7f0700e1;
    public static int dp156 = 0x7f0700e2;
    public static int dp157 = 0x7f0700e3;
    public static int dp158 = 0x7f0700e4;
    public static int dp16 = 0x7f0700e5;
    /**
     * The same split occurs here: dp16 is 0x7f0700e5, dp160 is 0x7f0700e7, and dp16_5, declared
     * after dp168, holds 0x7f0700e6.
     */
    public static int dp160 = 0x7f0700e7;
    public static int dp162 = 0x7f0700e8;
    public static int dp164 = 0x7f0700e9;
    public static int dp166 = 0x7f0700ea;
    public static int dp168 = 0x7f0700eb;
    public static int dp16_5 = 0x7f0700e6;
    public static int dp17 = 0x7f0700ec;
    public static int dp170 = 0x7f0700ed;
    public static int dp172 = 0x7f0700ee;
    public static int dp173 = 0x7f0700ef;
    public static int dp174 = 0x7f0700f0;
    public static int dp18 = 0x7f0700f1;
    public static int dp180 = 0x7f0700f2;
    public static int dp184 = 0x7f0700f3;
    public static int dp188 = 0x7f0700f4;
    public static int dp19 = 0x7f0700f5;
    /**
     * dp19 at 0x7f0700f5 and dp190 at 0x7f0700f7 surround dp19_5 at 0x7f0700f6, which sits after
     * dp195 in the list.
     */
    public static int dp190 = 0x7f0700f7;
    public static int dp195 = 0x7f0700f8;
    public static int dp19_5 = 0x7f0700f6;
    public static int dp1_5 = 0x7f0700bf;
    public static int dp2 = 0x7f0700f9;
    /**
     * dp2 is 0x7f0700f9 and dp20 is 0x7f0700fb; the value between them, 0x7f0700fa, is taken by
     * dp2_5, declared after dp29.
     */
    public static int dp20 = 0x7f0700fb;
    public static int dp200 = 0x7f0700fc;
    public static int dp204 = 0x7f0700fd;
    public static int dp208 = 0x7f0700fe;
    public static int dp209 = 0x7f0700ff;
    public static int dp21 = 0x7f070100;
    public static int dp210 = 0x7f070101;
    public static int dp211 = 0x7f070102;
    public static int dp214 = 0x7f070103;
    public static int dp217 = 0x7f070104;
    public static int dp22 = 0x7f070105;
    public static int dp220 = 0x7f070106;
    public static int dp225 = 0x7f070107;
    public static int dp228 = 0x7f070108;
    public static int dp23 = 0x7f070109;
    public static int dp230 = 0x7f07010a;
    public static int dp231 = 0x7f07010b;
    public static int dp234 = 0x7f07010c;
    public static int dp238 = 0x7f07010d;
    public static int dp24 = 0x7f07010e;
    public static int dp240 = 0x7f07010f;
    public static int dp241 = 0x7f070110;
    public static int dp242 = 0x7f070111;
    public static int dp243 = 0x7f070112;
    public static int dp248 = 0x7f070113;
    public static int dp25 = 0x7f070114;
    public static int dp256 = 0x7f070115;
    public static int dp26 = 0x7f070116;
    public static int dp260 = 0x7f070117;
    public static int dp27 = 0x7f070118;
    public static int dp270 = 0x7f070119;
    public static int dp278 = 0x7f07011a;
    public static int dp28 = 0x7f07011b;
    public static int dp280 = 0x7f07011c;
    public static int dp285 = 0x7f07011d;
    public static int dp288 = 0x7f07011e;
    public static int dp29 = 0x7f07011f;
    public static int dp2_5 = 0x7f0700fa;
    public static int dp3 = 0x7f070120;
    public static int dp30 = 0x7f070121;
    public static int dp300 = 0x7f070122;
    public static int dp304 = 0x7f070123;
    public static int dp31 = 0x7f070124;
    public static int dp312 = 0x7f070125;
    public static int dp32 = 0x7f070126;
    public static int dp320 = 0x7f070127;
    public static int dp324 = 0x7f070128;
    public static int dp327 = 0x7f070129;
    public static int dp33 = 0x7f07012a;
    public static int dp330 = 0x7f07012b;
    public static int dp336 = 0x7f07012c;
    public static int dp34 = 0x7f07012d;
    public static int dp347 = 0x7f07012e;
    public static int dp35 = 0x7f07012f;
    public static int dp357 = 0x7f070130;
    public static int dp36 = 0x7f070131;
    public static int dp360 = 0x7f070132;
    public static int dp37 = 0x7f070133;
    public static int dp378 = 0x7f070134;
    public static int dp38 = 0x7f070135;
    public static int dp380 = 0x7f070136;
    public static int dp385 = 0x7f070137;
    public static int dp39 = 0x7f070138;
    public static int dp390 = 0x7f070139;
    public static int dp4 = 0x7f07013a;
    public static int dp40 = 0x7f07013b;
    public static int dp400 = 0x7f07013c;
    public static int dp41 = 0x7f07013d;
    public static int dp42 = 0x7f07013e;
    public static int dp420 = 0x7f07013f;
    public static int dp43 = 0x7f070140;
    public static int dp436 = 0x7f070141;
    public static int dp44 = 0x7f070142;
    public static int dp45 = 0x7f070143;
    public static int dp456 = 0x7f070144;
    public static int dp46 = 0x7f070145;
    public static int dp462 = 0x7f070146;
    public static int dp464 = 0x7f070147;
    public static int dp47 = 0x7f070148;
    public static int dp470 = 0x7f070149;
    public static int dp476 = 0x7f07014a;
    public static int dp48 = 0x7f07014b;
    public static int dp480 = 0x7f07014c;
    public static int dp49 = 0x7f07014d;
    public static int dp5 = 0x7f07014e;
    public static int dp50 = 0x7f07014f;
    public static int dp500 = 0x7f070150;
    public static int dp51 = 0x7f070151;
    public static int dp52 = 0x7f070152;
    public static int dp520 = 0x7f070153;
    public static int dp53 = 0x7f070154;
    public static int dp54 = 0x7f070155;
    public static int dp55 = 0x7f070156;
    public static int dp550 = 0x7f070157;
    public static int dp56 = 0x7f070158;
    public static int dp562 = 0x7f070159;
    public static int dp57 = 0x7f07015a;
    public static int dp570 = 0x7f07015b;
    public static int dp576 = 0x7f07015c;
    public static int dp58 = 0x7f07015d;
    public static int dp59 = 0x7f07015e;
    public static int dp6 = 0x7f07015f;
    public static int dp60 = 0x7f070160;
    public static int dp600 = 0x7f070161;
    public static int dp62 = 0x7f070162;
    public static int dp63 = 0x7f070163;
    public static int dp636 = 0x7f070164;
    public static int dp64 = 0x7f070165;
    public static int dp646 = 0x7f070166;
    public static int dp65 = 0x7f070167;
    public static int dp66 = 0x7f070168;
    public static int dp68 = 0x7f070169;
    public static int dp680 = 0x7f07016a;
    public static int dp69 = 0x7f07016b;
    public static int dp7 = 0x7f07016c;
    public static int dp70 = 0x7f07016d;
    public static int dp71 = 0x7f07016e;
    public static int dp72 = 0x7f07016f;
    public static int dp73 = 0x7f070170;
    public static int dp74 = 0x7f070171;
    public static int dp75 = 0x7f070172;
    public static int dp76 = 0x7f070173;
    public static int dp77 = 0x7f070174;
    /**
     * dp77_5 lines up in both orders, at 0x7f070175 between dp77 at 0x7f070174 and dp78 at
     * 0x7f070176, because no longer dp77 name comes between them.
     */
    public static int dp77_5 = 0x7f070175;
    public static int dp78 = 0x7f070176;
    public static int dp79 = 0x7f070177;
    /**
     * dp8 is 0x7f070178 and dp80 is 0x7f07017a; dp8_5, declared after dp88, holds 0x7f070179.
     */
    public static int dp8 = 0x7f070178;
    public static int dp80 = 0x7f07017a;
    public static int dp82 = 0x7f07017b;
    public static int dp83 = 0x7f07017c;
    public static int dp84 = 0x7f07017d;
    public static int dp85 = 0x7f07017e;
    public static int dp86 = 0x7f07017f;
    public static int dp87 = 0x7f070180;
    public static int dp88 = 0x7f070181;
    public static int dp8_5 = 0x7f070179;
    public static int dp9 = 0x7f070182;
    public static int dp90 = 0x7f070183;
    public static int dp92 = 0x7f070184;
    public static int dp94 = 0x7f070185;
    public static int dp95 = 0x7f070186;
    public static int dp96 = 0x7f070187;
    public static int dp98 = 0x7f070188;
    public static int dp99 = 0x7f070189;
    /**
     * The dp_ names with digits follow dp99 (0x7f070189) as one run from 0x7f07018a to 0x7f07018f,
     * in the same order as they are declared.
     */
    public static int dp_10 = 0x7f07018a;
    public static int dp_16 = 0x7f07018b;
    public static int dp_2 = 0x7f07018c;
    public static int dp_20 = 0x7f07018d;
    public static int dp_5 = 0x7f07018e;
    public static int dp_8 = 0x7f07018f;
    /**
     * From here to dp_status_holder_height, the thirty descriptive dp_ names take consecutive
     * values 0x7f070190 to 0x7f0701ad in declaration order, straight after dp_8 at 0x7f07018f.
     */
    public static int dp_boarding_account_fragment_top_bg_margin_top = 0x7f070190;
    public static int dp_boarding_account_fragment_top_title_margin_top = 0x7f070191;
    public static int dp_chat_net_status_height = 0x7f070192;
    public static int dp_common_divider_height = 0x7f070193;
    public static int dp_msg_avatar_margin_multi_check = 0x7f070194;
    public static int dp_msg_bottom_tips_max_width = 0x7f070195;
    public static int dp_msg_bottom_tips_max_width_image = 0x7f070196;
    public static int dp_msg_bubble_arrow_distance = 0x7f070197;
    public static int dp_msg_bubble_arrow_height = 0x7f070198;
    public static int dp_msg_bubble_arrow_width = 0x7f070199;
    public static int dp_msg_bubble_corner_radius = 0x7f07019a;
    public static int dp_msg_bubble_file_music_type_height = 0x7f07019b;
    public static int dp_msg_bubble_file_music_type_width = 0x7f07019c;
    public static int dp_msg_bubble_left_arrow_padding_end = 0x7f07019d;
    public static int dp_msg_bubble_left_arrow_padding_start = 0x7f07019e;
    public static int dp_msg_bubble_min_height = 0x7f07019f;
    public static int dp_msg_bubble_padding_top_bottom = 0x7f0701a0;
    public static int dp_msg_bubble_right_arrow_padding_end = 0x7f0701a1;
    public static int dp_msg_bubble_right_arrow_padding_start = 0x7f0701a2;
    public static int dp_msg_bubble_text_max_width = 0x7f0701a3;
    public static int dp_msg_bubble_universe_action_padding_top_bottom = 0x7f0701a4;
    public static int dp_msg_dis_count_down_margin_horizontal = 0x7f0701a5;
    public static int dp_msg_dis_count_down_text_min_width = 0x7f0701a6;
    public static int dp_msg_dis_count_down_text_width = 0x7f0701a7;
    public static int dp_msg_download_circle_progress_size = 0x7f0701a8;
    public static int dp_msg_item_padding_vertical = 0x7f0701a9;
    public static int dp_msg_name_margin_bottom = 0x7f0701aa;
    public static int dp_msg_name_margin_start = 0x7f0701ab;
    public static int dp_post_text_margin_end = 0x7f0701ac;
    public static int dp_status_holder_height = 0x7f0701ad;
    /**
     * The sp run starts at 0x7f07048d, far past dp_status_holder_height at 0x7f0701ad, so the sp
     * values cannot be derived from the dp ones.
     */
    public static int sp10 = 0x7f07048d;
    public static int sp11 = 0x7f07048e;
    public static int sp12 = 0x7f07048f;
    public static int sp13 = 0x7f070490;
    public static int sp14 = 0x7f070491;
    public static int sp15 = 0x7f070492;
    public static int sp16 = 0x7f070493;
    public static int sp17 = 0x7f070494;
    public static int sp18 = 0x7f070495;
    public static int sp19 = 0x7f070496;
    public static int sp20 = 0x7f070497;
    public static int sp21 = 0x7f070498;
    public static int sp22 = 0x7f070499;
    public static int sp23 = 0x7f07049a;
    public static int sp24 = 0x7f07049b;
    public static int sp25 = 0x7f07049c;
    public static int sp28 = 0x7f07049d;
    public static int sp30 = 0x7f07049e;
    public static int sp34 = 0x7f07049f;
    public static int sp36 = 0x7f0704a0;
    public static int sp40 = 0x7f0704a1;
    /**
     * sp9 holds 0x7f0704a2, right after sp40 at 0x7f0704a1, which matches its place in plain
     * character order, where sp9 sorts after sp40; in this run the list order and the value order
     * agree.
     */
    public static int sp9 = 0x7f0704a2;
    /**
     * The two sp_ fields close the class at 0x7f0704a3 and 0x7f0704a4, directly after sp9.
     */
    public static int sp_msg_bubble_text_size = 0x7f0704a3;
    public static int sp_msg_input_text_size = 0x7f0704a4;
}
