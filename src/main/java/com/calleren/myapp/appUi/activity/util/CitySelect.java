/*
 * Loads a three-level region tree from the asset province.json, flattens it into the three
 * parallel lists that OptionsPickerView expects, and shows the picker right away. onCreate must
 * load the data before initView, because setPicker receives the lists as they are at that moment.
 * Choosing an entry returns CITY_SELECT_RESULT_CODE with a "city" extra that joins the three
 * chosen names with dashes. Read or parse failures only print a stack trace and leave the lists
 * empty.
 */
package com.calleren.myapp.appUi.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.calleren.myapp.appBase.AppSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CitySelect extends Activity
{
	/**
	 * Passed as the result code, so callers compare the resultCode they receive against it, not
	 * the request code.
	 */
	public static final int CITY_SELECT_RESULT_CODE = 99998;

    /**
     * The lists are index-aligned: options2Items.get(i) holds the city names of province i, and
     * options3Items.get(i).get(c) holds the areas of city c in that province.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initJsonData();
		initView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	 public void initView()
	 {
        //条件选择器初始化
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = (options1Items.size() > 0 ? options1Items.get(options1).getPickerViewText() : "") + "-"
                        + (options2Items.size() > 0 && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(option2) : "") + "-"
                        + (options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(option2).size() > 0
                        ? options3Items.get(options1).get(option2).get(options3) : "");
                //返回结果
                Intent intent =  new Intent();
                intent.putExtra("city",tx);
                setResult(CITY_SELECT_RESULT_CODE,intent);
                CitySelect.this.finish();
                // Passing 0 for both animations after finish closes the activity without a
                // transition.
                CitySelect.this.overridePendingTransition(0, 0);
            }
        }).setTitleText("城市选择")//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器

        // Closing the picker also closes this activity; no result is set on this path.
        pvOptions.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o)
            {
                CitySelect.this.finish();
                CitySelect.this.overridePendingTransition(0, 0);
            }
        });

        pvOptions.show();
    }

    private void initJsonData() {//解析数据

        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         *
         * */
        GetJsonDataUtil jsonDataUtil = new GetJsonDataUtil();
        // Reads through the application context held by AppSetting, not through this activity.
        String JsonData = jsonDataUtil.getJson(AppSetting.ThisApplication.getApplicationContext(),"province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // Cities and their area lists are appended in the same loop, which keeps options2Items
            // and options3Items aligned by index.
            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                // Copying into a new list gives each city its own area list.
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

    }

    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            // An empty or malformed string throws here, and the method returns an empty list.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            // optJSONObject returns null for a non-object element, and the toString call then
            // throws. The catch ends the loop but keeps the entries parsed before it.
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    public class GetJsonDataUtil {

        public String getJson(Context context, String fileName) {

            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = null;
            try {
                AssetManager assetManager = context.getAssets();
                // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
                bf = new BufferedReader(new InputStreamReader(
                        assetManager.open(fileName)));
                String line;
                // readLine drops line breaks, so lines are joined without separators, which JSON
                // parsing tolerates.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // If opening the asset failed, bf is still null and there is nothing to close.
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns whatever was read before a failure, or an empty string if nothing was read.
            return stringBuilder.toString();
        }
    }

}
