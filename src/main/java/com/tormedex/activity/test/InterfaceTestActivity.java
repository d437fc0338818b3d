/*
 * Shows a reference list of interface codes with Chinese descriptions of the server requests they
 * cover; tapping a row does nothing. initMap fills a code-to-description map and a separate list
 * that fixes the display order, and both are handed to InterfaceTestAdapter.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak405780212.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterfaceTestActivity extends AbsLoadActivity {
    private View bt_back;
    private TextView title_text;
    private ListView lv_interface_test;
    private HashMap map = new HashMap();
    List list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_interface_test);

    }

    @Override
    protected void initData() {
        // initMap runs before the adapter is set, so the adapter sees every row when the list
        // first lays out.
        initMap();
        lv_interface_test.setAdapter(new InterfaceTestAdapter(this, map, list));

    }

    @Override
    protected void initView() {
        bt_back = findViewById(R.id.btn_back);
        bt_back.setVisibility(View.VISIBLE);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("接口测试");
        lv_interface_test = (ListView) findViewById(R.id.lv_interface_test);

    }

    /**
     * Each code must go into both the list and the map, because the adapter counts rows by the map
     * but reads codes by position from the list. The list keeps insertion order, so 178 appears
     * after 200. A repeated code would add a list entry but no new map entry.
     */
    private void initMap() {
        // Codes are autoboxed to Integer, and the adapter looks up descriptions with these same
        // Integer values taken from the list.
        list.add(101);
        map.put(101, "注册+软件升级+计费配置文件");

        list.add(102);
        map.put(102, "软件升级+计费配置文件");

        list.add(103);
        map.put(103, "loading页面+计费配置文件+分享语+计费参数");

        list.add(105);
        map.put(105, "获取频道类型信息");

        list.add(110);
        map.put(110, "内容目录获取接口：章节来源+组装计费地址");

        list.add(114);
        map.put(114, "检查章节更新信息");

        list.add(119);
        map.put(119, "获取书架通知信息列表");

        list.add(124);
        map.put(124, "阅读推荐书籍信息");

        list.add(125);
        map.put(125, "获取活动中心信息列表");

        list.add(127);
        map.put(127, "获取短信屏蔽列表");

        list.add(129);
        map.put(129, "内容评论获取");

        list.add(157);
        map.put(157, "书籍详情");

        list.add(165);
        map.put(165, "新版搜索页");

        list.add(168);
        map.put(168, "搜索接口");

        list.add(194);
        map.put(194, "充值记录");

        list.add(195);
        map.put(195, "消费记录");

        map.put(198, "【个人中心】成长值增加");
        list.add(198);

        map.put(199, "快捷方式广告推广");
        list.add(199);

        map.put(200, "基地订购页面信息请求");
        list.add(200);

        map.put(178, "获取我的包月包列表");
        list.add(178);

        map.put(201, "【包月】包月充值列表");
        list.add(201);

        map.put(202, "【包月】包月退订|包括同步订购关系|获取服务端订购关系)接口");
        list.add(202);

        map.put(203, "包月】下订单接口");
        list.add(203);

        map.put(204, "【包月】 订单通知接口");
        list.add(204);

        map.put(205, "包月】黑明单用户校验接口");
        list.add(205);

    }

    @Override
    protected void setListener() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_interface_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

}
