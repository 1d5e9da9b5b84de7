/*
 * Holds attribute-id arrays for three custom views, each paired with index constants giving the
 * position of one attribute inside that array.
 */
package ui.attrs;

/**
 * Styleables class
 */
public abstract class ViewStyleables {
    /**
     * Indices 0 to 4 match the five entries of CircleLoadingView, so
     * CircleLoadingView_loadingColor, 4, selects its last id.
     */
    public static int CircleLoadingView_arcWidth = 0;
    public static int CircleLoadingView_dotAngle = 1;
    public static int CircleLoadingView_dotSize = 2;
    public static int CircleLoadingView_durationTime = 3;

    public static int CircleLoadingView_loadingColor = 4;
    /**
     * Reordering these ids would make the index constants above point at different attributes.
     */
    public static int[] CircleLoadingView = new int[]{
                               2130968641
            , 2130969335
            , 2130969336
            , 2130969372
            , 2130969763
    };

    /**
     * Indices 0 to 3 cover the four entries of DefaultCloseView.
     */
    public static int DefaultCloseView_closeShapeType = 0;
    public static int DefaultCloseView_inRangeColor = 1;
    public static int DefaultCloseView_normalColor = 2;
    public static int DefaultCloseView_zoomSize = 3;
    public static int[] DefaultCloseView = new int[]{
                               2130969151
            , 2130969581
            , 2130970024
            , 2130970800
    };

    /**
     * Indices 0 to 7 cover the eight entries of TasksCompletedView; TasksCompletedView_radius, 7,
     * selects the last.
     */
    public static int TasksCompletedView_circleColor = 0;
    public static int TasksCompletedView_progressBgColor = 1;
    public static int TasksCompletedView_progressColor = 2;
    public static int TasksCompletedView_progressText = 3;
    public static int TasksCompletedView_progressTextColor = 4;
    public static int TasksCompletedView_progressTextSize = 5;
    public static int TasksCompletedView_progressWidth = 6;
    public static int TasksCompletedView_radius = 7;
    public static int[] TasksCompletedView = new int[]{
                               2130969123
            , 2130970153
            , 2130970154
            , 2130970155
            , 2130970156
            , 2130970157
            , 2130970158
            , 2130970179
    };




}
