/*
 * Shows the signed-in user's run history as a list. onCreate reads the user id from the
 * "jiepaoconfig" preferences, submits a RunInfoService lookup to a thread pool and passes a
 * callback to ServiceAnswer.whenDone. That callback parses the JSON reply into RunInfo objects,
 * binds them through getData to a SimpleAdapter, and makes row taps open HistoryActivity.
 * runInfoList is filled in the callback and read again by the click listener, so row positions
 * match list indexes.
 */
package org.yp.jiepao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunInfoActivity extends Activity
{
    private ListView listview;
    /**
     * Parsed records in server order; stays null until a reply with flag "true" arrives.
     */
    private ArrayList<RunInfo> runInfoList;
    private SimpleAdapter simpleAdapter;
    private SharedPreferences sp;
    private String userId;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.runinfo);
        // Status bar tinting is applied only on KitKat and later, where the translucent status
        // flag exists.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {

            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            //采用ActionBar的颜色作为状态栏的颜色，可替换成任何colors.xml中定义的color
            tintManager.setStatusBarTintResource(R.color.actionbarwhite);
            tintManager.setStatusBarDarkMode(true,this);
        }
        sp = this.getSharedPreferences("jiepaoconfig", Activity.MODE_PRIVATE);
        // If no id was saved, the literal "undefined" is sent to the service.
        userId = sp.getString("userId", "undefined");//用户id
        ExecutorService executor = Executors.newCachedThreadPool();//获取记录服务
        RunInfoService ris = new RunInfoService(userId);
        Future<String> result = executor.submit(ris);
        // shutdown() after submit still lets the queued lookup finish, but the pool accepts no
        // further tasks and its threads can end afterwards.
        executor.shutdown();
        ServiceAnswer.whenDone(this, result, new Runnable() {
        @Override
        public void run() {
        try {
            // get() waits if the lookup has not finished, and rethrows any failure inside call()
            // as ExecutionException.
            String jsonStr = result.get();//返回json字符串

            JSONObject json = new JSONObject(jsonStr);
            // Only the exact string "true" counts as success; any other flag shows the failure
            // toast. A missing "flag" or "data" key, or a missing field in any record, throws
            // JSONException, which also shows the toast and leaves the list unbound.
            if("true".equals(json.getString("flag")))
            {
                JSONArray data = json.getJSONArray("data");
                runInfoList = new ArrayList<RunInfo>();
                for(int i=0;i<data.length();i++)
                {
                    JSONObject info = data.getJSONObject(i);
                    RunInfo runinfo = new RunInfo();
                    runinfo.setUserId(info.getString("userId"));
                    runinfo.setStartTime(info.getString("startTime"));
                    runinfo.setDistance(info.getString("distance"));
                    runinfo.setDuration(info.getString("duration"));
                    runinfo.setCalorie(info.getString("calorie"));
                    runInfoList.add(runinfo);
                }
                listview=(ListView) findViewById(R.id.datalist);
                // Keys and view ids are matched by position: "shortTime" fills liststarttime,
                // "distance" fills listdistance and "duration" fills listduration.
                simpleAdapter = new SimpleAdapter(RunInfoActivity.this,getData(runInfoList),R.layout.runinfolist,
                        new String[]{"shortTime","distance","duration"},
                        new int[]{R.id.liststarttime,R.id.listdistance,R.id.listduration});
                listview.setAdapter(simpleAdapter);
                //单击记录：传递数据
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The maps are rebuilt from runInfoList on each tap; position indexes them
                        // directly because getData keeps the list order.
                        List<Map<String,Object>> arrayList = getData(runInfoList);
                        // Joins the full start time, the distance with its "km" suffix, the
                        // duration and the calorie with single spaces, e.g. "T 3.20km 20:15 182"
                        // where T is the full start time, which may itself contain a space.
                        String runInfo = arrayList.get(position).get("time").toString()+" "
                                        +arrayList.get(position).get("distance").toString()+" "
                                            +arrayList.get(position).get("duration").toString()+" "
                                                +arrayList.get(position).get("calorie").toString();
                        Intent intent = new Intent(RunInfoActivity.this,HistoryActivity.class);
                        intent.putExtra("runInfo",runInfo);
                        startActivity(intent);
                    }
                });


            }else{
                Toast.makeText(RunInfoActivity.this,"获取记录失败！",Toast.LENGTH_SHORT).show();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Toast.makeText(RunInfoActivity.this,"获取记录失败！",Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RunInfoActivity.this,"获取记录失败！",Toast.LENGTH_SHORT).show();
        }
        }
        });
        back = (ImageView) super.findViewById(R.id.runinfoback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Turns each record into a map keyed for both the adapter and the click handler; an empty list
     * gives an empty result. shortTime keeps the text before the first space of startTime, so a
     * "yyyy-MM-dd HH:mm:ss" value keeps only its date part, and a value with no space is kept
     * whole.
     */
    private List<Map<String,Object>> getData(List<RunInfo> runInfos)
    {
        List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
        for(int i = 0;i<runInfos.size();i++)
        {
           Map<String,Object> map = new HashMap<String, Object>();
           String shortTime = runInfos.get(i).getStartTime().split(" ")[0];
                   map.put("shortTime",shortTime);
                   map.put("distance",runInfos.get(i).getDistance()+"km");
                   map.put("duration",runInfos.get(i).getDuration());
                   map.put("time",runInfos.get(i).getStartTime());
                   map.put("calorie", runInfos.get(i).getCalorie());
                   list.add(map);
        }
        return(list);
    }
    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags as they were,
     * then reapplies the attributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on)
    {
        //透明状态栏
        Window win=getWindow();
        WindowManager.LayoutParams winParams=win.getAttributes();
        final int bits= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on)
        {
            winParams.flags |=bits;
        } else
        {
            winParams.flags &=~bits;
        }
        win.setAttributes(winParams);
    }
}
