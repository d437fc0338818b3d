package com.tormedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tormedex.ak405780212.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.NetUtil;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;

/**
 * Click handler for the recent-books list. Positions index the same list the adapter was built
 * from.
 */
class MyBookActivity$1$1 implements AdapterView.OnItemClickListener {

MyBookActivity$1$1(MyBookActivity activity,ArrayList bookInfos){
	this.activity = activity;
	this.bookInfos = bookInfos;
}

final ArrayList bookInfos;
final MyBookActivity activity;
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	//如果本地导入的图书无详情页可显示
	if(2 == ((BookInfo)bookInfos.get(position)).bookfrom){
		ToastUtil.show(activity, "该图书为本地导入图书", Toast.LENGTH_LONG);
	}else if (NetUtil.isNetworkAvailable(activity)) {
		String bookId = ((BookInfo)bookInfos.get(position)).bookid;
		Intent bdIntent = new Intent(activity, BookDetailActivity.class);
			bdIntent.putExtra("bookId", bookId);
			activity.startActivity(bdIntent);
	}else{
		ToastUtil.show(activity, R.string.net_work_notuse, Toast.LENGTH_LONG);
	}
}
}
