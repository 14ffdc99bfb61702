/*
 * Draws an intraday price chart: a price line, an average-price line and volume bars over a dashed
 * grid, with price, percent, volume and time labels. setData copies the points into three lists
 * and widens the high or the low so that the previous close sits on the middle grid line. onDraw
 * runs a small state machine in order: it fades the grid in, then reveals five more points per
 * frame, then draws everything, and it keeps invalidating until it reaches the full state. init
 * fixes all geometry from the screen width, and cal maps a price onto the upper panel.
 */
package com.taldaro.stockadvice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.taldaro.stockadvice.bean.TimePointBean;
import com.taldaro.stockadvice.bean.TimeShareBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线内容视图
 * 
 */
public class LineView extends View {

	private Paint paint_frame, paint_line, paint_shader, paint_timeline,
			paint_sum;// 画笔
	private TextPaint paint_font;// 文字画笔

	private Canvas canvas;

	private float startX, startY1, endX, endY1, startY2, endY2;// 坐标轴变量
	private float cell_width, cell_height;// 坐标系中每个点的宽和高
	private float windows_width;// 屏幕宽度
	private int timePoint;// 触屏时的时间点，即位置
	private float currentX;// 触屏时的X坐标
	private boolean timeSelected = false;// 是否触屏标识位
	private int index = 1;//当前绘制时间点的索引值
	
	private float point_width;//坐标中每个点的间隔
	private double highPrice,lowPrice,preClosePrice;//当天的最大值，最小值，即昨收价
	

	private List<Double> list_np, list_ap, list_ps;//所有数据点的集合
	private TimeShareBean bean;

	/**
	 * 0 fades the grid in, 1 animates the lines and 2 draws the finished chart; any other value
	 * draws nothing.
	 */
	private int order = 0;//绘制顺序标识位
	private int alpha = 0;//透明度
	
	/**
	 * 启动入口时使用
	 * @param context
	 * @param attributeSet
	 */
	public LineView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is the bottom of the volume panel plus two margins. On a 480-pixel screen,
		// endY2 275 and offset 25 give 325.
		setMeasuredDimension((int) windows_width ,(int)endY2 + offset * 2);
	}
	
	
	/**
	 * 向带数据的TimeShareView中添加数据集合
	 * 
	 * @param bean
	 */
	public void setData(TimeShareBean bean) {
		// 实例化所有的集合
		this.bean = bean;
		list_np = new ArrayList<Double>();
		list_ap = new ArrayList<Double>();
		list_ps = new ArrayList<Double>();
		
		for (TimePointBean tpBean : bean.getList()) {
			list_np.add(tpBean.getNewPrice());
			list_ap.add(tpBean.getAvgPrice());
			list_ps.add(tpBean.getVolume());
		}

		// 获得此支股票当天的最高价，最低价，昨收价
		highPrice = bean.getHighPrice();
		lowPrice = bean.getLowPrice();
		preClosePrice = bean.getPrevClosePrice();
		
		//值的格式化，使股票走势恒居坐标轴的正中央
		if((highPrice-preClosePrice)>(preClosePrice-lowPrice)){
			lowPrice = 2*preClosePrice-highPrice;
		}
		else{
			highPrice = 2*preClosePrice-lowPrice;
		}
		
		//绘制顺序标识位
		// A new series starts the animation again from its first point; with no points the chart
		// is drawn whole at once, as when no data was read.
		if(order != 0){
			order = list_np.isEmpty() ? 2 : 1;
			index = 1;
			invalidate();
		}
			
	}

	/**
	 * 绘制方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		
		switch(order){
		case 0:{//画入口时绘制的框架
			try {
				canvas.drawColor(Color.WHITE);
				onDrawFrame(alpha);
				
				// Alpha steps through 0, 15, …, 255, so the grid is drawn 18 times before order
				// moves on. Each of these frames pauses 10 ms.
				if(alpha<255){
					alpha += 15;//透明度不断增加
				}
				else{
					// bean is checked first because list_np is null until setData runs.
					if(bean != null && !list_np.isEmpty()){
						order = 1;//画面框架已读取到数据，执行动画
					}
					else{
						order = 2;//未读取到数据，直接完整绘制
					}
				}
				
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1:{//动画
			try {
				canvas.drawColor(Color.WHITE);
				onDrawFrame(255);
				
				// Only the first index points of each series are drawn, so the lines and the bars
				// grow together from the left.
				onDrawLine(index,list_np, Color.rgb(68, 122, 184),false);
				onDrawLine(index,list_ap, Color.rgb(231, 195, 85),false);
				onDrawVolume(index,list_ps);
				onDrawText();
				
				// With 240 points, index goes 1, 6, …, 236. An empty list never gets here.
				if(index < list_np.size()-5){
					index += 5;
				}
				else{
					// This invalidate asks for the full draw, because the check after the switch
					// stops asking once order is 2.
					order = 2;//动画完成
					invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 2:{//完整绘制所有数据
			try {
				canvas.drawColor(Color.WHITE);
				onDrawFrame(255);
				
				// With no data, the first access to the lists throws. The catch prints the
				// exception, and only the grid stays drawn.
				onDrawLine(list_np.size(), list_np, Color.rgb(68, 122, 184),false);
				onDrawLine(list_ap.size(), list_ap, Color.rgb(231, 195, 85),false);
				onDrawVolume(list_ps.size(), list_ps);
				onDrawText();
				
				// timePoint must be below the point count for the crosshair to be drawn.
				if(timeSelected&&timePoint<bean.getList().size()){
					onDrawTimeLine();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}//end of switch
		
		if(order < 2)
			invalidate();
	}

	/**
	 * 初始化及尺寸量化
	 * 
	 * @param context
	 */
	private void init(Context context) {

		paint_frame = new Paint();
		paint_font = new TextPaint();
		paint_line = new Paint();
		paint_shader = new Paint();
		paint_timeline = new Paint();
		paint_sum = new Paint();

		// 取得屏幕宽度并换算 cell_width 和 cell_height
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// This is the pixel width of the default display, not of this view; every size below
		// follows from it.
		windows_width = wm.getDefaultDisplay().getWidth();
		// 低端机下的各类宽度
		if (windows_width <= 640) {
			cell_width = 5 * windows_width / 32;// 控制每格的large
			startX = 3 * windows_width / 16;// 控制Y轴距屏幕左端的宽度
			cell_height = cell_width / 2;

			offset = 25;
			paint_line.setStrokeWidth(1.5F);
			paint_sum.setStrokeWidth(0.7F);
			paint_frame.setStrokeWidth(1.0F);
		}

		// 高端机下的各类宽度
		else {
			cell_width = 3 * windows_width / 16;// 控制每格的large
			startX = windows_width / 8;// 控制Y轴距屏幕左端的宽度
			cell_height = 3 * cell_width / 8;

			offset = 50;
			paint_line.setStrokeWidth(2.5F);
			paint_sum.setStrokeWidth(1.5F);
			paint_frame.setStrokeWidth(2.0F);
		}

		// 控制Y轴的尺寸
		endX = startX + cell_width * 4;
		startY1 = offset;
		endY1 = startY1 + cell_height * 4;

		// 控制X轴的尺寸，X轴的存在将Y轴分为了上下两部分，上面一个是股价走势线，下面一个是持仓量线
		startY2 = endY1 + offset;
		endY2 = startY2 + cell_height * 2;

		// 每个点在坐标系中的间隔
		point_width = 4 * cell_width / 240;

	}

	/**
	 * Its initializer runs before the constructor body, so the value init assigns is the one used.
	 */
	private int offset = 50;// 曲线初始点和最终点与坐标系的边距

	/**
	 * 绘制坐标系，分时图主要框架的绘制
	 */
	private void onDrawFrame(int alpha) {

		paint_frame.setARGB(alpha, 210, 210, 210);
		paint_frame.setStyle(Paint.Style.STROKE);
		canvas.drawRect(startX, startY1, endX, endY1, paint_frame);
		canvas.drawRect(startX, startY2, endX, endY2, paint_frame);

		// 输出虚线
		paint_frame.setARGB(alpha, 220, 220, 220);
		// Dashes are 4 px on and 4 px off. Each loop clears the effect again, so the middle line
		// (i == 2) is solid.
		PathEffect effect = new DashPathEffect(new float[] { 4, 4 }, 1);

		// 垂直方向,由左向右,i 表示等分数
		for (int i = 1; i <= 3; i++) {
			if (i != 2)
				paint_frame.setPathEffect(effect);
			Path path = new Path();
			path.moveTo(startX, startY1 + cell_height * i);
			path.lineTo(endX, startY1 + cell_height * i);
			canvas.drawPath(path, paint_frame);
			paint_frame.setPathEffect(null);
		}

		// 水平方向,由上向下
		for (int i = 1; i <= 3; i++) {
			if (i != 2)
				paint_frame.setPathEffect(effect);
			Path path = new Path();
			path.moveTo(startX + cell_width * i, startY1);
			path.lineTo(startX + cell_width * i, endY1);
			canvas.drawPath(path, paint_frame);
			paint_frame.setPathEffect(null);
		}

		// The volume panel gets one dashed line at half height, then the same three vertical
		// lines.
		paint_frame.setPathEffect(effect);
		canvas.drawLine(startX, startY2 + cell_height, endX, startY2
				+ cell_height, paint_frame);

		for (int i = 1; i <= 3; i++) {
			if (i != 2)
				paint_frame.setPathEffect(effect);
			Path path = new Path();
			path.moveTo(startX + cell_width * i, startY2);
			path.lineTo(startX + cell_width * i, endY2);
			canvas.drawPath(path, paint_frame);
			paint_frame.setPathEffect(null);
		}

	}

	/**
	 * 输出坐标系上的文字 包括刻度和坐标系中的非刻度文字
	 */
	private void onDrawText() {

		// 高端手机
		int distance = 0;
		if (windows_width > 1000) {
			paint_font.setTextSize(30);
			paint_font.setStrokeWidth(6);
			distance = 20;
		}
		// 中端手机
		else if (windows_width > 480) {
			paint_font.setTextSize(25);
			paint_font.setStrokeWidth(5);
			distance = 15;
		}
		// 低端手机
		else {
			paint_font.setTextSize(18);
			paint_font.setStrokeWidth(4);
			distance = 10;
		}

		// 坐标系中要显示的文字：
		double price, rate;// 价格和百分比
		float text_width;

		// 价格坐标上的文字，主要为各分位的股价及百分比
		paint_font.setARGB(255, 255, 0, 0);
		// Reserves the width of a four- or two-digit price, so a label that wide ends distance
		// pixels left of the Y axis.
		if(highPrice>100){
			text_width = Layout.getDesiredWidth("1000.00", paint_font)
					+ distance;
		}
		else{
			text_width = Layout.getDesiredWidth("00.00", paint_font)
					+ distance;
		}
		
		price = highPrice;
		rate = (highPrice - preClosePrice) / preClosePrice * 100;
		canvas.drawText(String.format("%.2f", price), startX - text_width,
				startY1 + distance, paint_font);
		canvas.drawText(String.format("%.2f%%", rate), endX + distance, startY1
				+ distance, paint_font);

		// Because the range is symmetric, (high - low) / 4 is half the rise. With close 10 and
		// range 9.4–10.6, the labels read 10.60 6.00%, 10.30 3.00%, 10.00 0.00%, 9.70 3.00% and
		// 9.40 6.00%.
		price = preClosePrice + (highPrice - lowPrice) / 4;
		rate = (price / preClosePrice - 1) * 100;
		canvas.drawText(String.format("%.2f", price), startX - text_width,
				startY1 + cell_height + distance, paint_font);
		canvas.drawText(String.format("%.2f%%", rate), endX + distance, startY1
				+ cell_height + distance, paint_font);

		paint_font.setARGB(255, 150, 150, 150);
		
		price = preClosePrice;
		canvas.drawText(String.format("%.2f", price), startX - text_width,
				startY1 + cell_height * 2 + distance, paint_font);
		canvas.drawText("0.00%", endX + distance, startY1 + cell_height * 2
				+ distance, paint_font);

		paint_font.setARGB(255, 50, 200, 50);
		price = preClosePrice - (highPrice - lowPrice) / 4;
		// The lower rates are computed as the size of the fall, so they print without a minus
		// sign.
		rate = (1 - price / preClosePrice) * 100;
		canvas.drawText(String.format("%.2f", price), startX - text_width,
				startY1 + cell_height * 3 + distance, paint_font);
		canvas.drawText(String.format("%.2f%%", rate), endX + distance, startY1
				+ cell_height * 3 + distance, paint_font);

		price = lowPrice;
		rate = (preClosePrice - price) / preClosePrice * 100;
		canvas.drawText(String.format("%.2f", price), startX - text_width,
				endY1 + distance, paint_font);
		canvas.drawText(String.format("%.2f%%", rate), endX + distance, endY1
				+ distance, paint_font);

		// y2的上方的成交量的坐标设置
		paint_font.setARGB(255, 150, 150, 150);
		text_width = Layout.getDesiredWidth(
				new StringBuilder().append((int) bean.getHighVolume())
						.toString(), paint_font)
				+ distance;
		canvas.drawText(new StringBuilder().append((int) bean.getHighVolume())
				.toString(), startX - text_width, startY2 + distance, paint_font);

		// The cast applies before the division, so a top volume of 12345.0 gives the labels 12345
		// and 6172.
		text_width = Layout.getDesiredWidth(
				new StringBuilder().append((int) bean.getHighVolume() / 2)
						.toString(), paint_font)
				+ distance;

		canvas.drawText(new StringBuilder().append((int) bean.getHighVolume() / 2)
				.toString(), startX - text_width, startY2 + cell_height
				+ distance, paint_font);

		text_width = Layout.getDesiredWidth("0", paint_font) + distance;

		canvas.drawText("0", startX - text_width, endY2 + distance, paint_font);

		// 时间节点的坐标文字
		canvas.drawText("09:30", startX, endY2 + 2 * 20, paint_font);
		// Only "11:30" is measured, so that part ends on the middle vertical line and "/13:00"
		// runs past it. The same width is used to place "15:00" against endX.
		text_width = Layout.getDesiredWidth("11:30", paint_font);
		canvas.drawText("11:30/13:00", startX + 2 * cell_width - text_width,
				endY2 + 2 * 20, paint_font);
		canvas.drawText("15:00", endX - text_width, endY2 + 2 * 20,
				paint_font);
	}

	/**
	 * 在指定的画笔中以指定颜色画股价折线图和均线折线图
	 * 
	 * @param size
	 * @param array
	 * @param color
	 * @param hasShader
	 */
	private void onDrawLine(int size,List<Double> array, int color, boolean hasShader) {

		paint_line.setColor(color);
		paint_line.setAntiAlias(true);
		paint_line.setStyle(Paint.Style.STROKE);

		if (hasShader) {
			paint_shader.setARGB(255, 0xee, 0xf0, 0xf8);
			paint_shader.setAlpha(50);
			paint_shader.setStrokeWidth(0.0F);
			paint_shader.setAntiAlias(true);
			paint_shader.setStyle(Paint.Style.FILL);
			paint_shader.setShader(new LinearGradient(0, 0, 0, getHeight(),
					Color.rgb(0xe4, 0xf0, 0xf8), Color.rgb(0xf3, 0xf4, 0xf8),
					Shader.TileMode.CLAMP));
		}

		Path path = new Path();
		// array must be non-empty and hold at least size points. Point i sits at startX +
		// i·point_width, with its height taken from cal.
		path.moveTo(startX, cal(array.get(0)));
		for (int i = 1; i < size; i++) {
			path.lineTo(startX + point_width * i, cal(array.get(i)));
		}
		canvas.drawPath(path, paint_line);

		if (hasShader) {
			Path path_shader = new Path();
			path_shader.moveTo(startX, endY1);
			path_shader.lineTo(startX, cal(array.get(0)));
			for (int i = 1; i < size; i++) {
				path_shader
						.lineTo(startX + point_width * i, cal(array.get(i)));
			}
			path_shader.lineTo(startX + point_width * (size - 1), endY1);

			path_shader.close();
			RectF r = new RectF();
			path_shader.computeBounds(r, true);
			canvas.drawPath(path_shader, paint_shader);
		}
	}

	/**
	 * 以中性色画持仓量
	 * 
	 * @param size
	 * @param array
	 */
	private void onDrawVolume(int size,List<Double> array) {

		paint_sum.setARGB(255, 236, 210, 124);
		paint_sum.setStyle(Paint.Style.STROKE);
		float sum_height;
		for (int i = 0; i < size; i++) {
			if (array.get(i)== 0)
				continue;
			// Bars grow up from endY2 in proportion to the day's top volume, which fills the
			// panel. At cell_height 37.5, a point with half that volume is 37.5 px tall and
			// reaches the dashed middle line.
			sum_height = (float) (cell_height * 2 * array.get(i) / bean
					.getHighVolume());
			canvas.drawLine(startX + point_width * i, endY2, startX
					+ point_width * i, endY2 - sum_height, paint_sum);
		}

	}

	/**
	 * 滑动分时线经过的透明分时线
	 */
	private void onDrawTimeLine() {

		paint_timeline.setARGB(255, 180, 180, 180);
		paint_timeline.setStrokeWidth(3.0F);
		paint_timeline.setAntiAlias(true);
		paint_timeline.setStyle(Paint.Style.STROKE);

		// 绘制纵线
		canvas.drawLine(currentX, startY1, currentX, endY1, paint_timeline);
		canvas.drawLine(currentX, startY2, currentX, endY2, paint_timeline);

		// 绘制横线
		float currentY = cal(list_np.get(timePoint));
		canvas.drawLine(startX, currentY, endX, currentY, paint_timeline);

		// 绘制一个中空的圆
		canvas.drawCircle(currentX, currentY, 5, paint_timeline);
	}

	/**
	 * 绘图时，将数据化为像素化
	 * 
	 * @param value
	 * @return
	 */
	private float cal(double value) {
		// Maps lowPrice to endY1 and highPrice to startY1. With range 9.4–10.6 and the 480 layout,
		// 10.0 gives scale 0.5 and y 175 - 150·0.5 = 100, the middle grid line.
		double scale = (value - lowPrice) / (highPrice - lowPrice);
		return (float) (endY1 - cell_height * 4 * scale);
	}
}
