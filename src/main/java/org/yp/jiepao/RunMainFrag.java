/*
 * Records a run on a Baidu map. One button starts GPS updates, and a second press stops them,
 * saves the track and uploads a summary. onLocationChanged converts each fix to map coordinates,
 * draws the growing polyline and adds to the total distance; each time more than 1 km has built
 * up, it derives a pace from the chronometer. The fields pts, dis, increase, period, peisuList,
 * date and isFirst hold the current run. The stop branch reads them, writes the track file,
 * submits a RunService upload and then resets them. Stopping is only possible after the first fix,
 * because the start branch disables the button and that fix re-enables it and sets date.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RunMainFrag extends Fragment implements LocationListener
{
    /**
     * FOLLOWING keeps the map centred on the location marker as it moves.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode=MyLocationConfiguration.LocationMode.FOLLOWING;
    public BaiduMap mBaiduMap;
    private MapView mMapView;
    private LocationManager locationManager;
    private Button startLocation;
    private Chronometer myChronometer;
    /**
     * Track points in converted map coordinates, in fix order; the last two give each new distance
     * step.
     */
    private List<LatLng> pts;//存放点
    /**
     * Chronometer texts recorded at each split of just over 1 km, oldest first.
     */
    public List<String> period;//存放时间段
    public List<String> peisuList;//存放配速
    /**
     * dis is the run's total in kilometres; increase is the distance since the last split and is
     * reset to 0 after each split.
     */
    private double dis,increase;
    public Date date;
    public String duration;
    private TextView distance;
    private TextView txtPeisu,txtCalorie;
    /**
     * True until the first fix of a run has been handled, since the first fix starts timing
     * instead of adding distance.
     */
    private boolean isFirst;//是否第一次定位
    private SharedPreferences sp;
    private String userId;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //注意要在加载布局之前初始化，否则会发生错误。
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View v=inflater.inflate(R.layout.runmain,container,false);
        locationManager=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mMapView = (MapView)v.findViewById(R.id.bmapView);
        mBaiduMap= mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        sp = this.getActivity().getSharedPreferences("jiepaoconfig", Activity.MODE_PRIVATE);
        // The user id names the track folder and is sent with the upload; "00000" is used when
        // none is saved.
        userId = sp.getString("userId", "00000");
        pts = new ArrayList<LatLng>();
        period = new ArrayList<String>();
        peisuList = new ArrayList<String>();
        dis = 0;
        increase = 0;
        isFirst = true;
        //获取控件
        distance=(TextView) v.findViewById(R.id.distance);
        myChronometer=(Chronometer) v.findViewById(R.id.myChronometer);
        txtPeisu = (TextView) v.findViewById(R.id.peisu);
        txtCalorie = (TextView) v.findViewById(R.id.kaluli);
        startLocation=(Button)v.findViewById(R.id.startRun);
        startLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label selects the branch: the start label starts a run, and any
                // other label stops it.
                if(startLocation.getText().equals(getString(R.string.startlocation)))
                {
                    //每次点击前先初始化地图和变量
                    mMapView.getMap().clear();
                    distance.setText("0.00");
                    txtPeisu.setText("--");
                    txtCalorie.setText("--");
                    myChronometer.setBase(SystemClock.elapsedRealtime());//设置初始化时间
                    //获取当前最高精度的位置提供者的名字
                    Criteria criteria = new Criteria(); //创建Criteria对象
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置为最大精度
                    // Passing true restricts the choice to enabled providers, so null means no
                    // provider is on.
                    String provider = locationManager.getBestProvider(criteria, true); // 获取最佳位置提供者
                    if(provider == null)//定位全部关闭
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("请打开GPS定位！")
                                .setPositiveButton("确定", null)
                                .show();
                        return;
                    }
                    //为locationManager位置管理器添加位置监听器
                    locationManager.requestLocationUpdates(provider, 1000, 1, RunMainFrag.this);

                    startLocation.setText(getString(R.string.stoplocation));//更改按钮显示
                    // Blocks the stop press until the first fix has set date and restarted the
                    // chronometer; onLocationChanged makes the button clickable again.
                    startLocation.setClickable(false);
                }
                else
                {
                    //更换显示状态
                    //保存运动信息
                    //输出实际运动轨迹于文件
                    //发往服务器保存
                    locationManager.removeUpdates(RunMainFrag.this);
                    myChronometer.stop();//停止时间
                    startLocation.setText(getString(R.string.startlocation));//更改按钮显示
                    // date was set by the run's first fix; its formatted text is sent as startTime
                    // and also names the track file.
                    String time = dateFormat(date);
                    //文件名
                    //如果文件夹不存在，则创建文件夹
                    File file = new File(Environment.getExternalStorageDirectory()
                            .getPath()+"/jiepao/"+userId+"/");
                    if(!file.exists())
                    {
                        file.mkdirs();
                    }
                    // Colons are replaced with dashes, so a "yyyy-MM-dd HH:mm:ss" text gives a
                    // name of the form yyyy-MM-dd HH-mm-ss.txt inside the user's folder.
                    String filename=Environment.getExternalStorageDirectory()
                              .getPath()+"/jiepao/"+userId+"/"+time.replace(":","-")+".txt";
                    //保存到本地SD
                    saveRunInfoToSD(filename, pts);
                    ExecutorService executor = Executors.newCachedThreadPool();//获取RunInfo服务
                    try {
                        // Distance is sent as two-decimal text, e.g. 3.456 km becomes "3.46";
                        // duration is the stopped chronometer's text, and calorie comes from
                        // getCalorie.
                        RunService rs = new RunService(userId, time,
                                                       new DecimalFormat("######0.00").format(dis),
                                                       myChronometer.getText().toString(),
                                                       getCalorie(dis), InfoEdit.getStream(filename));
                        Future<String[]> result = executor.submit(rs);//提交后要返回结果
                        executor.shutdown();//关闭服务
                        ServiceAnswer.whenDone(RunMainFrag.this, result, new Runnable() {

                        @Override
                        public void run() {
                        try {
                            // Element 0 is the flag, and elements 1 and 2 are the totals returned
                            // by the server, which replace the saved totals in the preferences.
                            if("true".equals(result.get()[0]))
                            {

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("totalDistance",result.get()[1]);
                                editor.putString("totalDuration",result.get()[2]);
                                editor.commit();
                                new AlertDialog.Builder(getActivity())
                                           .setTitle("提示")
                                           .setMessage("保存记录成功！")
                                           .setPositiveButton("确定", null)
                                           .show();



                            }else{
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("提示")
                                        .setMessage("保存记录失败！")
                                        .setPositiveButton("确定", null)
                                        .show();

                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("保存记录失败！")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                        }
                        });
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("保存记录失败！")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                    //初始化参数
                    pts = new ArrayList<LatLng>();
                    period = new ArrayList<String>();
                    peisuList = new ArrayList<String>();
                    dis = 0;
                    increase = 0;
                    isFirst = true;
                }

            }
        });
        return  v;
    }


    //字符串转成秒
    private static long transformSeconds(String time)
    {
        // Parses chronometer text. "h:mm:ss" gives hours*3600+minutes*60+seconds, e.g. "1:02:03"
        // -> 3723, and "mm:ss" gives minutes*60+seconds, e.g. "12:34" -> 754. Any other shape
        // returns 0, and a non-numeric part throws NumberFormatException.
        String[] temp = time.split(":");
        long hours,minutes,seconds;
        long allSeconds = 0;
        if(temp.length == 3)
        {
            hours = Long.valueOf(temp[0]);
            minutes = Long.valueOf(temp[1]);
            seconds = Long.valueOf(temp[2]);
            allSeconds  = hours * 60 * 60 + minutes *60 + seconds;
        }else if(temp.length == 2)
        {
            minutes = Long.valueOf(temp[0]);
            seconds = Long.valueOf(temp[1]);
            allSeconds = minutes * 60 + seconds;
        }
        return allSeconds;
    }
    //秒转成字符串
    private static String transformTime(long seconds)
    {
        // Formats a second count as a clock in GMT, so the local zone does not shift it. Below one
        // hour the hour field is the literal "00", e.g. 754 -> "00:12:34"; otherwise HH is used,
        // e.g. 3723 -> "01:02:03".
        String result;
        Date dt = new Date(seconds*1000);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dt);
        SimpleDateFormat format;
        if(seconds<3600)
        {
            format = new SimpleDateFormat("00:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            result =format.format(gc.getTime());
        }else
        {
            format = new SimpleDateFormat("HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            result = format.format(gc.getTime());
        }
        return result;
    }
    //获取卡路里数
    private static String getCalorie(double dis)
    {
        // Multiplies the distance in kilometres by 55*1.036 and truncates toward zero, e.g. 5.0 ->
        // 284.9 -> "284"; a distance of 0 gives "0".
        return Integer.toString((int)(dis*55*1.036));
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The raw GPS fix is converted to the map's coordinate system first, so drawing, distance
        // and the saved track all use converted points.
        LatLng temp = new LatLng(location.getLatitude(), location.getLongitude());
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(temp);
        LatLng desLatLng = converter.convert();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(0).latitude(desLatLng.latitude)
                .longitude(desLatLng.longitude).build();
        mBaiduMap.setMyLocationData(locData);
        //设置缩放等级
        MapStatus ms = new MapStatus.Builder().zoom(17).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(ms));
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, null);
        mBaiduMap.setMyLocationConfigeration(config);
        //初始显示提示框
        if(isFirst)
        {
            // On the first fix of a run, this marks the start point and restarts the chronometer
            // from zero, so time spent waiting for GPS is not counted.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("GPS定位成功！开始跑步")
                    .setPositiveButton("确定", null)
                    .show();
            //初始定位点
            pts.add(desLatLng);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(desLatLng);
            mBaiduMap.animateMapStatus(u); //设置居中

            myChronometer.setBase(SystemClock.elapsedRealtime());//设置初始化时间
            myChronometer.start();//开始计时
            date=new Date();//开始计时时的日期
            isFirst = false;
            // Re-enables the button that was disabled at start, so stop is allowed only once date
            // is set.
            startLocation.setClickable(true);
        }
        else
        {
            //画点
            pts.add(desLatLng);//放入链表中
            //更新显示轨迹
            OverlayOptions polylineOption = new PolylineOptions().
                    points(pts).color(Color.RED).width(5);
            // The map is cleared and the whole track redrawn from all points on each fix.
            mMapView.getMap().clear();
            mBaiduMap.addOverlay(polylineOption);
            //计算距离
            dis += DistanceUtil.getDistance(pts.get(pts.size()-2),desLatLng)/1000.00;
            increase += DistanceUtil.getDistance(pts.get(pts.size()-2),desLatLng)/1000.00;
            DecimalFormat df = new DecimalFormat("######0.00");
            distance.setText(df.format(dis));
            //设置卡路里数
            txtCalorie.setText(getCalorie(dis));
        }

        //增量大于1km时
        if(increase>1)
        {
            // A split is taken once more than 1 km has built up since the last one, and the
            // chronometer text at that moment is stored.
            String time  = (String) myChronometer.getText();
            period.add(time);
            //如果只有一条记录
            if(period.size()==1)
            {
                // The first split's pace is the whole elapsed time.
                long allSeconds = transformSeconds(period.get(0));//秒
                String peisu = transformTime(allSeconds);
                txtPeisu.setText(peisu);//显示在控件上
                peisuList.add(peisu);//添加到集合中

            }else{
                //当大于一条记录时
                long temp1 = transformSeconds(period.get(period.size()-1));
                long temp2 = transformSeconds(period.get(period.size()-2));
                long allSeconds = temp1-temp2;
                String peisu = transformTime(allSeconds);
                txtPeisu.setText(peisu);//显示在控件上
                peisuList.add(peisu);
            }
            increase = 0;//增量清零
        }
    }

    /**
     * 直接写经纬度
     * @param fileName 文件路径
     * @param pts 轨迹点
     */
    public static void saveRunInfoToSD(String fileName,List<LatLng> pts)
    {
        try {

            // The file is opened in append mode, so a file that already has this name gets the new
            // block after its content; an empty pts list still writes the header line.
            FileOutputStream outStream = new FileOutputStream(fileName,true);
            //定义StringBuffer，存放要输出的字符串
            StringBuffer sb = new StringBuffer();
            sb.append("纬度：\t\t经度：\n");
            for(LatLng ll:pts)
            {
                sb.append(ll.latitude+"\t"+ll.longitude+"\n");

            }
            //将sb里的字符串转换成字节数组，并输出
            try {
                // getBytes uses the platform default charset, and the stream is closed even if the
                // write fails.
                outStream.write(sb.toString().getBytes());
            } finally {
                outStream.close();
            }
        }catch (FileNotFoundException e)
        {
            // Errors are only logged, so the caller goes on to the upload either way.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Updates are stopped when the view goes away, so fixes no longer reach this fragment's
        // views.
        locationManager.removeUpdates(this);//离开时停止定位
    }

    public String dateFormat(Date date)
    {
        // Uses the device's default time zone; date must be non-null, which the start/stop order
        // ensures.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted =format.format(date);
        return formatted;
    }
    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onStatusChanged(String provider, int status,Bundle extras) {}
}
