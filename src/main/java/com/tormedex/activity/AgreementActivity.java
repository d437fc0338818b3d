/*
 * Shows the app's bundled HTML agreement in a WebView under a title bar with a back button.
 * initView finds the views, reads the asset text, passes it through HtmlUtil.format and loads the
 * result into the WebView as UTF-8 HTML. The back button, wired in setListener, finishes the
 * activity. onPause and onResume forward to ActivityStatistics after the superclass calls.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak405780212.R;
import com.tormedex.utils.ActivityStatistics;
import com.tormedex.utils.EncodingInputStreamReader;
import com.tormedex.utils.HtmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 版权声明
 * */
public class AgreementActivity extends AbsSkinActivity implements View.OnClickListener {
	private View btn_back;
	private TextView title_text;
	private WebView webVi_agreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_agreement);
	}

	@Override
	protected void initView() {
		btn_back = findViewById(R.id.btn_back);
		title_text = (TextView)findViewById(R.id.title_text);
		btn_back.setVisibility(View.VISIBLE);
		title_text.setVisibility(View.VISIBLE);
		// The title bar reuses the string_about resource as its heading.
		title_text.setText(R.string.string_about);
		webVi_agreement = (WebView)findViewById(R.id.webview_agreement);
		try (InputStream inputStream = getAssets().open("dz_data/agreement.htm");
				BufferedReader in = new BufferedReader(new EncodingInputStreamReader(inputStream, Charset.defaultCharset().name()))) {
			// The buffer holds one char per byte the stream reports as available, room for the
			// whole text; it is read until the file ends, and only the chars read are used.
			char[] chars = new char[inputStream.available()];
			int len = 0;
			int n;
			// The loop ends once the buffer is full or read returns 0 or -1 at end of file, so a
			// short read just continues from offset len.
			while (len < chars.length && (n = in.read(chars, len, chars.length - len)) > 0) {
				len += n;
			}
			String content = HtmlUtil.format(this,new String(chars, 0, len));
			webVi_agreement.loadData(content, "text/html; charset=UTF-8", null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; any other clicked view falls through to default and
		// nothing happens.
		case R.id.btn_back:// 关闭
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityStatistics.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityStatistics.onResume(this);
	}

}
