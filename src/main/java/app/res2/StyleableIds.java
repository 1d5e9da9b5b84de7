/*
 * Holds integer tables that pair named index constants with attribute-ID arrays. Each int[] field
 * is a list of attribute IDs, and each index field whose name begins with that array's name gives
 * a position inside it, so a lookup is the array's name followed by the index constant. Nothing
 * here is computed: every value is a literal set in a static initialiser. No field refers to
 * another, so their order in the file has no effect on their values. The only dependency is
 * positional: an index must match where its attribute sits in its array.
 */
package app.res2;

/**
 * Styleable attribute arrays and the indices of their attributes.
 */
public abstract class StyleableIds {
    /**
     * Indices 0 to 14 cover all fifteen elements of the CircleProgressBar array further down. For
     * example, CircleProgressBar_progress_start_color is 8, which selects CircleProgressBar[8] =
     * 2130970164. These fields are static but not final, so they are not compile-time constants.
     * Callers read them at run time instead of inlining them, and they cannot be used as switch
     * case labels.
     */
    public static int CircleProgressBar_drawBackgroundOutsideProgress = 0;
    public static int CircleProgressBar_line_count = 1;
    public static int CircleProgressBar_line_width = 2;
    public static int CircleProgressBar_progress_background_color = 3;
    public static int CircleProgressBar_progress_blur_radius = 4;
    public static int CircleProgressBar_progress_blur_style = 5;
    public static int CircleProgressBar_progress_end_color = 6;
    public static int CircleProgressBar_progress_shader = 7;
    public static int CircleProgressBar_progress_start_color = 8;
    public static int CircleProgressBar_progress_start_degree = 9;
    public static int CircleProgressBar_progress_stroke_cap = 10;
    public static int CircleProgressBar_progress_stroke_width = 11;
    public static int CircleProgressBar_progress_style = 12;
    public static int CircleProgressBar_progress_text_color = 13;
    public static int CircleProgressBar_progress_text_size = 14;
    /**
     * Seven indices, 0 to 6, one per element of CommonButton. Within each group the index order
     * follows the attribute names alphabetically, and the array elements follow the same order.
     */
    public static int CommonButton_deleteStyle = 0;
    public static int CommonButton_iconRes = 1;
    public static int CommonButton_padding = 2;
    public static int CommonButton_shadowsEnable = 3;
    public static int CommonButton_strokeStyle = 4;
    public static int CommonButton_text = 5;
    public static int CommonButton_text_size = 6;
    /**
     * CommonLeftArrow, CommonTitleBarView and several later groups have one attribute each, so
     * their only index is 0, the single element of a one-element array.
     */
    public static int CommonLeftArrow_arrow_color = 0;
    public static int CommonTitleBarView_title = 0;
    /**
     * DownloadProgress runs 0 to 9 against a ten-element array. The last entry,
     * DownloadProgress_state at 9, maps to 2130970393, well above the run 2130969278 to 2130969286
     * that indices 0 to 8 select.
     */
    public static int DownloadProgress_cpb_circle_bg_color = 0;
    public static int DownloadProgress_cpb_default_progress_color = 1;
    public static int DownloadProgress_cpb_download_progress_color = 2;
    public static int DownloadProgress_cpb_download_progress_width = 3;
    public static int DownloadProgress_cpb_height = 4;
    public static int DownloadProgress_cpb_progress = 5;
    public static int DownloadProgress_cpb_stroke = 6;
    public static int DownloadProgress_cpb_viewer_style = 7;
    public static int DownloadProgress_cpb_width = 8;
    public static int DownloadProgress_state = 9;
    /**
     * The five Emojicon indices pair with five consecutive IDs, from 2130969383 to 2130969387.
     */
    public static int Emojicon_emojiconAlignment = 0;
    public static int Emojicon_emojiconSize = 1;
    public static int Emojicon_emojiconTextLength = 2;
    public static int Emojicon_emojiconTextStart = 3;
    public static int Emojicon_emojiconUseSystemDefault = 4;
    /**
     * Four indices for a four-element ExpandableTextView array. Reading index 3 selects
     * 2130970036.
     */
    public static int ExpandableTextView_expandAction = 0;
    public static int ExpandableTextView_expandActionColor = 1;
    public static int ExpandableTextView_limitedMaxLines = 2;
    public static int ExpandableTextView_originalText = 3;
    public static int FeedFollowButton_button_style = 0;
    /**
     * HorizontalProgressBar is the widest group here at 21 attributes. Indices 0 to 20 map
     * one-to-one onto the consecutive IDs 2130970061 to 2130970081, so element i holds 2130970061
     * + i; index 11 (pb_progress), for instance, gives 2130970072.
     */
    public static int HorizontalProgressBar_pb_bg_color = 0;
    public static int HorizontalProgressBar_pb_border_color = 1;
    public static int HorizontalProgressBar_pb_border_width = 2;
    public static int HorizontalProgressBar_pb_draw_border = 3;
    public static int HorizontalProgressBar_pb_gradient_from = 4;
    public static int HorizontalProgressBar_pb_gradient_to = 5;
    public static int HorizontalProgressBar_pb_max = 6;
    public static int HorizontalProgressBar_pb_open_gradient = 7;
    public static int HorizontalProgressBar_pb_open_second_gradient = 8;
    public static int HorizontalProgressBar_pb_padding = 9;
    public static int HorizontalProgressBar_pb_pb_color = 10;
    public static int HorizontalProgressBar_pb_progress = 11;
    public static int HorizontalProgressBar_pb_round_rect_radius = 12;
    public static int HorizontalProgressBar_pb_second_gradient_from = 13;
    public static int HorizontalProgressBar_pb_second_gradient_to = 14;
    public static int HorizontalProgressBar_pb_second_pb_color = 15;
    public static int HorizontalProgressBar_pb_second_progress = 16;
    public static int HorizontalProgressBar_pb_show_mode = 17;
    public static int HorizontalProgressBar_pb_show_second_point_shape = 18;
    public static int HorizontalProgressBar_pb_show_second_progress = 19;
    public static int HorizontalProgressBar_pb_show_zero_point = 20;
    /**
     * IndexBar and IndexableRecyclerView are separate arrays even though their attribute names
     * overlap. An index is valid only against the array its prefix names.
     */
    public static int IndexBar_indexBarPressBackground = 0;
    public static int IndexBar_indexBarTextSize = 1;
    public static int IndexableRecyclerView_indexBar_background = 0;
    public static int IndexableRecyclerView_indexBar_layout_width = 1;
    public static int IndexableRecyclerView_indexBar_selectedTextColor = 2;
    public static int IndexableRecyclerView_indexBar_textColor = 3;
    public static int IndexableRecyclerView_indexBar_textSize = 4;
    public static int IndexableRecyclerView_indexBar_textSpace = 5;
    public static int MessageQuoteDetailView_desc_color = 0;
    public static int MessageQuoteDetailView_line_color = 1;
    public static int MessageQuoteDetailView_lines = 2;
    public static int MessageQuoteDetailView_max_width = 3;
    public static int MessageQuoteDetailView_min_width = 4;
    public static int MessageQuoteDetailView_name_color = 5;
    public static int MessageUniverseLinkShareView_position = 0;
    /**
     * The eleven PinField indices cover PinField[0] to PinField[10]. For example,
     * PinField_noOfFields at 10 reads the last element, 2130970023. An index of 11 or more on this
     * array would throw ArrayIndexOutOfBoundsException.
     */
    public static int PinField_distanceInBetween = 0;
    public static int PinField_fieldBgColor = 1;
    public static int PinField_fieldColor = 2;
    public static int PinField_highlightColor = 3;
    public static int PinField_highlightEnabled = 4;
    public static int PinField_highlightSingleFieldMode = 5;
    public static int PinField_highlightType = 6;
    public static int PinField_isCursorEnabled = 7;
    public static int PinField_isCustomBackground = 8;
    public static int PinField_lineThickness = 9;
    public static int PinField_noOfFields = 10;
    /**
     * ReadMoreTextView has seven positions. Its first element, 2130969167, lies far below the
     * other six, which sit between 2130970278 and 2130970646.
     */
    public static int ReadMoreTextView_colorClickableText = 0;
    public static int ReadMoreTextView_showTrimExpandedText = 1;
    public static int ReadMoreTextView_trimCollapsedText = 2;
    public static int ReadMoreTextView_trimExpandedText = 3;
    public static int ReadMoreTextView_trimLength = 4;
    public static int ReadMoreTextView_trimLines = 5;
    public static int ReadMoreTextView_trimMode = 6;
    public static int SeeMoreTextView_seeMoreColor = 0;
    public static int SeeMoreTextView_seeMoreMaxLine = 1;
    public static int SeeMoreTextView_seeMoreText = 2;
    public static int ShareContainerView_link_share_only = 0;
    /**
     * SquarePinField is its own one-element array rather than an extension of PinField, so its
     * cornerRadius index is 0, not 11.
     */
    public static int SquarePinField_cornerRadius = 0;
    public static int StatusBarView_status_bar_color = 0;
    /**
     * The three SwipeMenuLayout indices select non-adjacent IDs: 2130969252, 2130969733 and
     * 2130970203.
     */
    public static int SwipeMenuLayout_contentViewId = 0;
    public static int SwipeMenuLayout_leftViewId = 1;
    public static int SwipeMenuLayout_rightViewId = 2;
    /**
     * TextImageView pairs a height and a width index for each side, and each index still counts
     * from 0 in alphabetical order of the full name. For example, drawableTopWidth at 7 is the
     * eighth and last element, 2130969364.
     */
    public static int TextImageView_drawableBottomHeight = 0;
    public static int TextImageView_drawableBottomWidth = 1;
    public static int TextImageView_drawableLeftHeight = 2;
    public static int TextImageView_drawableLeftWidth = 3;
    public static int TextImageView_drawableRightHeight = 4;
    public static int TextImageView_drawableRightWidth = 5;
    public static int TextImageView_drawableTopHeight = 6;
    public static int TextImageView_drawableTopWidth = 7;
    /**
     * Twenty ToggleButton indices map onto consecutive IDs 2130970468 to 2130970487, so index i
     * gives 2130970468 + i; tb_checked at 3, for instance, gives 2130970471.
     */
    public static int ToggleButton_tb_background = 0;
    public static int ToggleButton_tb_border_width = 1;
    public static int ToggleButton_tb_button_color = 2;
    public static int ToggleButton_tb_checked = 3;
    public static int ToggleButton_tb_checked_color = 4;
    public static int ToggleButton_tb_checkedbutton_color = 5;
    public static int ToggleButton_tb_checkline_color = 6;
    public static int ToggleButton_tb_checkline_width = 7;
    public static int ToggleButton_tb_effect_duration = 8;
    public static int ToggleButton_tb_enable_effect = 9;
    public static int ToggleButton_tb_shadow_color = 10;
    public static int ToggleButton_tb_shadow_effect = 11;
    public static int ToggleButton_tb_shadow_offset = 12;
    public static int ToggleButton_tb_shadow_radius = 13;
    public static int ToggleButton_tb_show_indicator = 14;
    public static int ToggleButton_tb_uncheck_color = 15;
    public static int ToggleButton_tb_uncheckbutton_color = 16;
    public static int ToggleButton_tb_uncheckcircle_color = 17;
    public static int ToggleButton_tb_uncheckcircle_radius = 18;
    public static int ToggleButton_tb_uncheckcircle_width = 19;
    /**
     * WaveView spans 0 to 24 over 25 elements, and its IDs are not consecutive. For example,
     * wv_waveAmplitude at 22 selects 2130970793, not 2130970747 + 22 = 2130970769.
     */
    public static int WaveView_wv_borderColor = 0;
    public static int WaveView_wv_borderWidth = 1;
    public static int WaveView_wv_progressValue = 2;
    public static int WaveView_wv_round_rectangle = 3;
    public static int WaveView_wv_round_rectangle_x_and_y = 4;
    public static int WaveView_wv_shapeType = 5;
    public static int WaveView_wv_titleBottom = 6;
    public static int WaveView_wv_titleBottomColor = 7;
    public static int WaveView_wv_titleBottomSize = 8;
    public static int WaveView_wv_titleBottomStrokeColor = 9;
    public static int WaveView_wv_titleBottomStrokeWidth = 10;
    public static int WaveView_wv_titleCenter = 11;
    public static int WaveView_wv_titleCenterColor = 12;
    public static int WaveView_wv_titleCenterSize = 13;
    public static int WaveView_wv_titleCenterStrokeColor = 14;
    public static int WaveView_wv_titleCenterStrokeWidth = 15;
    public static int WaveView_wv_titleTop = 16;
    public static int WaveView_wv_titleTopColor = 17;
    public static int WaveView_wv_titleTopSize = 18;
    public static int WaveView_wv_titleTopStrokeColor = 19;
    public static int WaveView_wv_titleTopStrokeWidth = 20;
    public static int WaveView_wv_triangle_direction = 21;
    public static int WaveView_wv_waveAmplitude = 22;
    public static int WaveView_wv_waveColor = 23;
    public static int WaveView_wv_wave_background_Color = 24;
    /**
     * WheelView also spans 0 to 24, and its attribute names share the wv_ prefix with WaveView.
     * The two arrays interleave in value but have no element in common, so each index must be used
     * only with its own array.
     */
    public static int WheelView_wv_autoFitTextSize = 0;
    public static int WheelView_wv_curved = 1;
    public static int WheelView_wv_curvedArcDirection = 2;
    public static int WheelView_wv_curvedArcDirectionFactor = 3;
    public static int WheelView_wv_curvedRefractRatio = 4;
    public static int WheelView_wv_cyclic = 5;
    public static int WheelView_wv_dividerColor = 6;
    public static int WheelView_wv_dividerHeight = 7;
    public static int WheelView_wv_dividerOffset = 8;
    public static int WheelView_wv_dividerPaddingForWrap = 9;
    public static int WheelView_wv_dividerType = 10;
    public static int WheelView_wv_drawSelectedRect = 11;
    public static int WheelView_wv_integerFormat = 12;
    public static int WheelView_wv_integerNeedFormat = 13;
    public static int WheelView_wv_lineSpacing = 14;
    public static int WheelView_wv_normalItemTextColor = 15;
    public static int WheelView_wv_refractRatio = 16;
    public static int WheelView_wv_selectedItemPosition = 17;
    public static int WheelView_wv_selectedItemTextColor = 18;
    public static int WheelView_wv_selectedRectColor = 19;
    public static int WheelView_wv_showDivider = 20;
    public static int WheelView_wv_textAlign = 21;
    public static int WheelView_wv_textBoundaryMargin = 22;
    public static int WheelView_wv_textSize = 23;
    public static int WheelView_wv_visibleItems = 24;
    /**
     * Two WmViewStub indices, 0 and 1, for the two-element WmViewStub array.
     */
    public static int WmViewStub_layout = 0;
    public static int WmViewStub_layout_class = 1;
    /**
     * The bubble group has a lowercase prefix, so its index names start with bubble_. The twelve
     * indices cover bubble[0] to bubble[11]; for example, bubble_conner_radius at 4 selects
     * 2130969228.
     */
    public static int bubble_arrow_direction = 0;
    public static int bubble_arrow_distance = 1;
    public static int bubble_arrow_height = 2;
    public static int bubble_arrow_width = 3;
    public static int bubble_conner_radius = 4;
    public static int bubble_fill_color = 5;
    public static int bubble_has_stroke = 6;
    public static int bubble_is_arrow_center = 7;
    public static int bubble_press_fill_color = 8;
    public static int bubble_press_stroke_color = 9;
    public static int bubble_stroke_color = 10;
    public static int bubble_stroke_width = 11;
    /**
     * Every array in this class lists its IDs in ascending order, and each group's indices follow
     * that order. Inserting, removing or reordering an element changes the position of every later
     * attribute, so all index constants for that array must be renumbered together.
     */
    public static int[] CircleProgressBar = new int[]{2130969346, 2130969743, 2130969744, 2130970159, 2130970160, 2130970161, 2130970162, 2130970163, 2130970164, 2130970165, 2130970166, 2130970167, 2130970168, 2130970169, 2130970170};
    public static int[] CommonButton = new int[]{2130969316, 2130969562, 2130970039, 2130970255, 2130970409, 2130970491, 2130970553};
    /**
     * A one-element array matches the single index 0 defined for it above.
     */
    public static int[] CommonLeftArrow = new int[]{2130968645};
    public static int[] CommonTitleBarView = new int[]{2130970590};
    public static int[] DownloadProgress = new int[]{2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130970393};
    public static int[] Emojicon = new int[]{2130969383, 2130969384, 2130969385, 2130969386, 2130969387};
    public static int[] ExpandableTextView = new int[]{2130969412, 2130969413, 2130969738, 2130970036};
    public static int[] FeedFollowButton = new int[]{2130969006};
    /**
     * The array length always equals the number of index constants with this prefix; here that is
     * 21, for indices 0 to 20.
     */
    public static int[] HorizontalProgressBar = new int[]{2130970061, 2130970062, 2130970063, 2130970064, 2130970065, 2130970066, 2130970067, 2130970068, 2130970069, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074, 2130970075, 2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081};
    public static int[] IndexBar = new int[]{2130969584, 2130969585};
    public static int[] IndexableRecyclerView = new int[]{2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591};
    public static int[] MessageQuoteDetailView = new int[]{2130969320, 2130969742, 2130969746, 2130969928, 2130969957, 2130970011};
    public static int[] MessageUniverseLinkShareView = new int[]{2130970141};
    /**
     * The PinField IDs jump between small runs, such as 2130969451 to 2130969452 and 2130969543 to
     * 2130969546. This is why positions must come from the index constants rather than from
     * arithmetic on the IDs.
     */
    public static int[] PinField = new int[]{2130969326, 2130969451, 2130969452, 2130969543, 2130969544, 2130969545, 2130969546, 2130969600, 2130969601, 2130969741, 2130970023};
    public static int[] ReadMoreTextView = new int[]{2130969167, 2130970278, 2130970642, 2130970643, 2130970644, 2130970645, 2130970646};
    public static int[] SeeMoreTextView = new int[]{2130970246, 2130970247, 2130970248};
    public static int[] ShareContainerView = new int[]{2130969747};
    public static int[] SquarePinField = new int[]{2130969264};
    public static int[] StatusBarView = new int[]{2130970406};
    public static int[] SwipeMenuLayout = new int[]{2130969252, 2130969733, 2130970203};
    public static int[] TextImageView = new int[]{2130969349, 2130969350, 2130969353, 2130969354, 2130969356, 2130969357, 2130969363, 2130969364};
    public static int[] ToggleButton = new int[]{2130970468, 2130970469, 2130970470, 2130970471, 2130970472, 2130970473, 2130970474, 2130970475, 2130970476, 2130970477, 2130970478, 2130970479, 2130970480, 2130970481, 2130970482, 2130970483, 2130970484, 2130970485, 2130970486, 2130970487};
    /**
     * The WaveView gaps skip values that appear in the WheelView array below, for example
     * 2130970749 to 2130970763 between 2130970748 and 2130970764.
     */
    public static int[] WaveView = new int[]{2130970747, 2130970748, 2130970764, 2130970766, 2130970767, 2130970771, 2130970776, 2130970777, 2130970778, 2130970779, 2130970780, 2130970781, 2130970782, 2130970783, 2130970784, 2130970785, 2130970786, 2130970787, 2130970788, 2130970789, 2130970790, 2130970791, 2130970793, 2130970794, 2130970795};
    /**
     * WheelView's last element, 2130970792, is read by WheelView_wv_visibleItems at index 24.
     */
    public static int[] WheelView = new int[]{2130970746, 2130970749, 2130970750, 2130970751, 2130970752, 2130970753, 2130970754, 2130970755, 2130970756, 2130970757, 2130970758, 2130970759, 2130970760, 2130970761, 2130970762, 2130970763, 2130970765, 2130970768, 2130970769, 2130970770, 2130970772, 2130970773, 2130970774, 2130970775, 2130970792};
    public static int[] WmViewStub = new int[]{2130969657, 2130969664};
    /**
     * This twelve-element array backs the bubble_ indices 0 to 11 declared before the arrays.
     */
    public static int[] bubble = new int[]{2130968646, 2130968647, 2130968648, 2130968649, 2130969228, 2130969453, 2130969529, 2130969606, 2130970146, 2130970147, 2130970411, 2130970412};
    /**
     * The remaining groups declare their indices and arrays after the main block, but they follow
     * the same pairing: CusNestedScrollView has one attribute at index 0.
     */
    public static int CusNestedScrollView_maxHeight = 0;
    /**
     * The four WmCameraView indices select the consecutive IDs 2130970801 to 2130970804, in the
     * alphabetical order of their names.
     */
    public static int WmCameraView_duration_max = 0;
    public static int WmCameraView_iconLeft = 1;
    public static int WmCameraView_iconRight = 2;
    public static int WmCameraView_iconSrc = 3;
    /**
     * This one-element array holds 2130970805, the highest ID in the class.
     */
    public static int[] CusNestedScrollView = new int[]{2130970805};
    public static int[] WmCameraView = new int[]{2130970801, 2130970802, 2130970803, 2130970804};
    /**
     * Index 0 is the only position in the SkinCompatScrollView array; the name keeps its android_
     * segment as written.
     */
    public static int SkinCompatScrollView_android_scrollbarThumbVertical = 0;
    /**
     * This element's value is far smaller than every other entry in the class, but it is read the
     * same way, through index 0.
     */
    public static int[] SkinCompatScrollView = new int[]{16842853};
}
