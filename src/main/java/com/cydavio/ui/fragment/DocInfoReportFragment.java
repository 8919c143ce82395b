/*
 * Loads a stats report for the token and uid passed in the fragment's arguments, both when it
 * starts and on every pull-to-refresh, and rebuilds the screen from each successful result. The
 * network callback stores the report, fills a ViewPager with one card and one indicator dot per
 * "today" item, then clears chartGroup and adds a fresh line chart and pie chart. A one-shot
 * layout listener measures the spacing between dots, and onPageScrolled uses it to slide the
 * highlighted dot as the pager moves. Pull-to-refresh is turned off while the pager is being
 * dragged, so horizontal swipes and the refresh gesture do not compete.
 */
package com.cydavio.ui.fragment;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.ReportFragmentViewpagerAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Report;
import com.cydavio.protocol.DocInfoIntroduceProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.MyPercentFormatter;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.refreshandloadmore.SwipeRefreshLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：医生主页-报表
 */
public class DocInfoReportFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {

    /**
     * 请求所传的参数
     */
    private String token;
    /**
     * Read from the arguments in initData and kept so that onRefresh can repeat exactly the same
     * request.
     */
    private String uid;

    private ViewPager viewpager;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout pointGroup;
    private LinearLayout chartGroup;
    /**
     * Highlight dot inside a RelativeLayout, drawn over the normal dots in pointGroup; only its
     * left margin changes while paging.
     */
    private ImageView selectedPoint;

    /**
     * 今日更新列表
     */
    private List<View> views;
    /**
     * 今日更新的图片
     */
    private Integer[] vpImages = new Integer[]{R.drawable.report_fragment_viewpager_01,
            R.drawable.report_fragment_viewpager_02, R.drawable.report_fragment_viewpager_03,
            R.drawable.report_fragment_viewpager_04, R.drawable.report_fragment_viewpager_05};

    /**
     * 线形图和饼状图
     */
    private LineChart mLine;
    /**
     * Replaced with a newly inflated chart on every load, so these always point at the charts
     * currently shown.
     */
    private PieChart mPie;

    /**
     * 原点之间的间距
     */
    private int mPointWidth;

    /**
     * 报表数据
     */
    private Report report;

    /**
     * Y轴 格式化
     */
    private YAxisValueFormatter formatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            // Casting truncates toward zero, so 3.7 shows as "3" and the left-axis labels are
            // whole numbers.
            return Integer.toString((int) v);
        }
    };

    @Override
    public View initView() {
        // Pull-to-refresh only from the top edge, with four colors cycling on the spinner.
        View view = View.inflate(getActivity(), R.layout.fragment_docinfo_report, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.report_fragment_refresh);
        viewpager = (ViewPager) view.findViewById(R.id.report_fragment_update_viewpager);
        pointGroup = (LinearLayout) view.findViewById(R.id.report_fragment_update_point_group);
        chartGroup = (LinearLayout) view.findViewById(R.id.report_fragment_chart_group);
        selectedPoint = (ImageView) view.findViewById(R.id.report_fragment_point_selected);
        //下拉刷新
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        refreshLayout.setColor(R.color.green, R.color.blue, R.color.red, R.color.yellow);
        return view;
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // Both values must be in the arguments before initData runs, or getArguments() has nothing
        // to read.
        token = getArguments().getString("token");
        uid = getArguments().getString("uid");
        // Requests act_type "stats" at page 0 and parses the reply into Report, which matches the
        // callback's generic type.
        getData(token, uid, "stats", 0, Report.class);
    }

    private void getData(String token, String uid, String act_type, int page_num, Class clazz) {
        DocInfoIntroduceProtocol protocol = new DocInfoIntroduceProtocol(token, uid, act_type, page_num, clazz, new HttpHelper.IHttpCallBack<Report>() {
            @Override
            public void getResult(Report result) {
                // The spinner is stopped on success here and on failure in requestFailed.
                refreshLayout.setRefreshing(false);
                // Must be set before showLineChart, because setLineData reads its x count from
                // this field rather than from its parameter.
                report = result;
                initViewPagerData(result);
                // each load draws both charts anew in place of the last ones
                chartGroup.removeAllViews();
                // The line chart is added first, so it sits above the pie chart in chartGroup.
                showLineChart(result);
                showPieChart(result);
            }

            @Override
            public void requestFailed(String msg) {
                // A failure keeps the charts and pages from the last successful load and only
                // shows the message.
                refreshLayout.setRefreshing(false);
                UIUtils.showToast(msg);
            }
        });
        // Starts the request; everything after it happens in the callback above.
        protocol.loadNet();
    }

    /**
     * 显示饼状图
     *
     * @param report
     */
    private void showPieChart(Report report) {
        View mChartPie = View.inflate(getActivity(), R.layout.my_report_pie, null);
        mPie = (PieChart) mChartPie.findViewById(R.id.pie_chat);
        //无数据显示
        mPie.setNoDataText("");
        // This description is what appears when setPieData skips setData because every contact
        // count is zero.
        mPie.setNoDataTextDescription("暂无人脉关系，快去加好友吧！");
        mPie.setDescriptionColor(getResources().getColor(R.color.black));

        mPie.setDrawHoleEnabled(true);
        // No description text and no center text; the hole is transparent with a radius of 58% of
        // the pie.
        mPie.setDescription(null);
        mPie.setHoleColorTransparent(true);
        mPie.setHoleRadius(58f);
        mPie.setDrawCenterText(false);

        Legend legend = mPie.getLegend();
        legend.setTextSize(14f);
        legend.setTextColor(Color.parseColor("#858598"));
        legend.setForm(Legend.LegendForm.SQUARE);
        // The legend sits to the right of the pie, spaced 14.4 apart vertically so each contact
        // name gets its own row.
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setYEntrySpace(14.4f);

        // 设置数据
        setPieData(report.getData().getStats().getContacts(), report.getData().getStats().getContacts().size());
        // Added to chartGroup only after its data is set.
        chartGroup.addView(mChartPie);
    }

    /**
     * 给饼状图设置数据
     *
     * @param contact
     * @param size
     */
    private void setPieData(List<Report.DataEntity.StatsEntity.ContactsEntity> contact, int size) {
        // Contact i gets xIndex i, so slice i, name xVals[i] and color i (from getColorList) all
        // refer to the same contact. A num that is not a number makes parseFloat throw.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        for (int i = 0; i < size; i++) {
            yVals1.add(new Entry(Float.parseFloat(contact.get(i).getNum()), i));
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            xVals.add(contact.get(i).getName());
        }
        PieDataSet dataSet = new PieDataSet(yVals1, null);
        // Zero shift keeps a selected slice from popping out of the ring.
        dataSet.setSelectionShift(0f);
        dataSet.setColors(getColorList(contact));

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new MyPercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        // The check compares strings: nums "0","0" leave the chart without data so the no-data
        // text shows, while "0","3" or even "0.0" count as data.
        boolean isSetData = false;
        for (int i = 0; i < contact.size(); i++) {
            if (!"0".equals(contact.get(i).getNum())) {
                isSetData = true;
            }
        }
        if (isSetData) {
            mPie.setData(data);
        }

        // undo all highlights
        mPie.setDrawSliceText(false);
        // Passing null clears any highlighted slice left from the previous state.
        mPie.highlightValues(null);
        mPie.setRotationEnabled(false);
        mPie.invalidate();
    }

    /**
     * 显示线形图
     *
     * @param report
     */
    private void showLineChart(Report report) {
        // Touch is off, so the drag, scale, pinch and highlight-per-drag settings below only
        // matter if touch is enabled again.
        View mChartLine = View.inflate(getActivity(), R.layout.my_report_line, null);
        mLine = (LineChart) mChartLine.findViewById(R.id.line_chat);
        mLine.setDescription("");
        mLine.setNoDataTextDescription("没有数据");
        // disable touch gestures
        mLine.setTouchEnabled(false);
        mLine.setDragEnabled(true);
        mLine.setScaleEnabled(true);
        mLine.setDrawGridBackground(false);
        mLine.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        mLine.setPinchZoom(true);
        mLine.setBackgroundColor(Color.WHITE);
        Legend lineLegend = mLine.getLegend();
        lineLegend.setEnabled(true);
        lineLegend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        lineLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        // Data is set before the axes are styled; the x labels come from the same follow.x list.
        setLineData(report.getData().getStats().getFollow());

        XAxis xAxis = mLine.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.line_y_text_color));
        xAxis.setTextSize(UIUtils.dip2px(3));
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValues(report.getData().getStats().getFollow().getX());
        // Writes the label step field directly instead of through a setter.
        xAxis.mAxisLabelModulus = 5;
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);//在指定x轴值位置是否划线

        YAxis leftAxis = mLine.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.line_y_text_color));
        leftAxis.setTextSize(UIUtils.dip2px(3));
        leftAxis.setAxisMaxValue(leftAxis.getAxisMaxValue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        // Y starts at zero, with a dashed grid of 10 px dashes and 10 px gaps.
        leftAxis.setStartAtZero(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.line_y_text_color));
        // Left-axis labels use the integer formatter declared above.
        leftAxis.setValueFormatter(formatter);

        YAxis rightAxis = mLine.getAxisRight();
        // Right axis hidden; every data set is tied to the left axis in setLineData.
        rightAxis.setEnabled(false);
        chartGroup.addView(mChartLine);
    }

    /**
     * 配置线形图的数据
     *
     * @param follow
     */
    private void setLineData(Report.DataEntity.StatsEntity.FollowEntity follow) {
        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<>();
        // The bound comes from the report field while the values come from follow. They are the
        // same list when called from showLineChart.
        for (int i = 0; i < report.getData().getStats().getFollow().getX().size(); i++) {
            xVals.add(follow.getX().get(i));
        }

        // Builds one LineDataSet per series. Point i of each series uses xIndex i, so it lines up
        // with x label i.
        for (int j = 0; j < follow.getValue().size(); j++) {
            ArrayList<Entry> valuesEntry = new ArrayList<>();
            for (int i = 0; i < follow.getValue().get(j).getValue().size(); i++) {
                float values = Float.parseFloat(follow.getValue().get(j).getValue().get(i));
                valuesEntry.add(new Entry(values, i));
            }
            LineDataSet set = new LineDataSet(valuesEntry, follow.getValue().get(j).getTitle());
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            // The series titled "平均" (average) is drawn dashed, and "我" (me) is drawn at width 2.
            // Any other title keeps the default style.
            if ("平均".equals(follow.getValue().get(j).getTitle())) {
                set.enableDashedLine(10f, 10f, 0f);
            } else if ("我".equals(follow.getValue().get(j).getTitle())) {
                set.setLineWidth(2);
            }
            // The series' hex color string sets both the line and its value labels.
            set.setColor(getColorByHexCoding(follow.getValue().get(j).getColor()));
            set.setValueTextColor(getColorByHexCoding(follow.getValue().get(j).getColor()));
            set.setValueTextSize(UIUtils.dip2px(3));
            set.setValueFormatter(new MyPercentFormatter());
            set.setDrawCubic(false);
            set.setDrawCircles(false);
            dataSets.add(set);
        }
        LineData data = new LineData(xVals, dataSets);
        mLine.setData(data);
        mLine.invalidate();
    }

    @Override
    public void onRefresh() {
        // Marks the load as a refresh before the same stats request is sent again.
        mCurrentState = BaseActivity.LOAD_STATE_REFRESH;
        getData(token, uid, "stats", 0, Report.class);
    }

    /**
     * 初始化今日更新的数据
     *
     * @param result
     */
    private void initViewPagerData(Report result) {
        // Old dots and pages are discarded so that repeated loads do not stack them.
        pointGroup.removeAllViews();
        views = new ArrayList<>();
        // Page i uses image vpImages[i], so pages take images in order of position.
        for (int i = 0; i < result.getData().getStats().getToday().size(); i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.report_fragment_viewpager_item, null);
            ImageView image = (ImageView) v.findViewById(R.id.viewpager_pic);
            TextView count = (TextView) v.findViewById(R.id.viewpager_count);
            TextView des = (TextView) v.findViewById(R.id.viewpager_doc_des);
            image.setImageResource(vpImages[i]);
            // Adding "" turns the number into a String, so setText shows it instead of treating an
            // int as a resource id.
            count.setText(result.getData().getStats().getToday().get(i).getNumber() + "");
            des.setText(result.getData().getStats().getToday().get(i).getText());
            views.add(v);

            ImageView point = new ImageView(getActivity());
            point.setImageResource(R.drawable.report_fragment_viewpager_point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 10 px between neighboring dots; this gap is part of the spacing measured below.
            if (i != 0) { //第一个点不需要左边距
                params.leftMargin = 10;
            }
            point.setLayoutParams(params);
            pointGroup.addView(point);
        }
        viewpager.setAdapter(new ReportFragmentViewpagerAdapter(views));
        viewpager.addOnPageChangeListener(this);
        // Dot positions are known only after layout. For example, dots at left 0 and 30 give a
        // spacing of 30. The listener removes itself after its first call.
        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mPointWidth = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: spacing 30, position 1, offset 0.5 gives margin 45, halfway between the second
        // and third dot.
        int leftMargin = (int) (mPointWidth * (position + positionOffset));
        // The cast works because selectedPoint's parent is a RelativeLayout.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) selectedPoint.getLayoutParams();
        rParams.leftMargin = leftMargin;
        selectedPoint.setLayoutParams(rParams);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Refresh is allowed only while the pager is idle, so a horizontal drag cannot start a
        // pull-to-refresh.
        refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }

    /**
     * 获取饼状图扇区颜色列表
     * @param contacts
     * @return
     */
    private List<Integer> getColorList(List<Report.DataEntity.StatsEntity.ContactsEntity> contacts) {
        // Colors are kept in contact order to match the slice xIndex order in setPieData.
        List<Integer> color = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            color.add(getColorByHexCoding(contacts.get(i).getColor()));
        }
        return color;
    }

    /**
     * 根据十六进制 获取R G B
     * @param rgb
     * @return
     */
    private int getColorByHexCoding(String rgb) {
        // Expects at least six hex digits with no leading '#'. For example, "ff8000" becomes
        // rgb(255,128,0); characters after six are ignored, and a shorter string makes substring
        // throw.
        return Color.rgb(Integer.valueOf(rgb.substring(0, 2), 16), Integer.valueOf(rgb.substring(2, 4), 16), Integer.valueOf(rgb.substring(4, 6), 16));
    }
}
