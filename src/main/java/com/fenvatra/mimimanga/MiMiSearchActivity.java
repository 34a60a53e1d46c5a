/*
 * A search screen that asks the server for keyword suggestions when it opens. onCompleted parses
 * three JSON arrays into one list per category, and the radio group picks which list fills the
 * KeywordsFlow cloud. A search from the button, the keyboard search action or a tapped keyword
 * goes through searchKey. searchKey opens the result activity for the checked category and passes
 * the text as the "keyword" extra.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.mimimanga.tool.IOnDataLister;
import com.fenvatra.mimimanga.tool.MiMiTool;
import com.fenvatra.mimimanga.view.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMiSearchActivity extends MiMiBaseActivity implements
		TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		IOnDataLister, TextView.OnEditorActionListener {

	private KeywordsFlow keywordsFlow;
	private Button btn_search;
	private EditText et_input;
	/**
	 * These match rb_manxun, rb_mantu and rb_manyue in that order; mantuLists is filled from the
	 * "wallpaper_img" array.
	 */
	private List<String> newsLists, mantuLists, musicLists;
	private RadioGroup main_radiogroup;

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_search);
		setMyTitle(R.string.search);
		init();
		// The reply arrives in onCompleted because this activity is passed as the IOnDataLister;
		// an empty string is treated as a network failure.
		MiMiTool.HttpData("http://app.mangaroo.example/appinfo/keyword/wallpaper", this);
	}

	@Override
	public void onCompleted(String data) {
		if (data.equals("")) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The lists are cleared first so a repeated reply replaces them; a missing key throws
			// and shows the network toast, possibly with some lists already filled.
			newsLists.clear();
			mantuLists.clear();
			musicLists.clear();
			JSONObject jsonObject = new JSONObject(data);
			String wallpaper_img = jsonObject.getString("wallpaper_img");
			String news = jsonObject.getString("news");
			String musics = jsonObject.getString("music");
			JSONArray newsArray = new JSONArray(news);
			int len1 = newsArray.length();
			for (int i = 0; i < len1; i++) {
				newsLists.add(newsArray.get(i).toString());
			}
			JSONArray wallpaper_imgArray = new JSONArray(wallpaper_img);
			int len2 = wallpaper_imgArray.length();
			for (int i = 0; i < len2; i++) {
				mantuLists.add(wallpaper_imgArray.get(i).toString());
			}
			JSONArray musicsArray = new JSONArray(musics);
			int len3 = musicsArray.length();
			for (int i = 0; i < len3; i++) {
				musicLists.add(musicsArray.get(i).toString());
			}
			// Fills the cloud for whichever category is checked when data arrives;
			// onCheckedChanged handles later switches.
			switch (main_radiogroup.getCheckedRadioButtonId()) {
			case R.id.rb_manxun:
				fillKeywords(newsLists);
				break;
			case R.id.rb_mantu:
				fillKeywords(mantuLists);
				break;
			case R.id.rb_manyue:
				fillKeywords(musicLists);
				break;
			}
		} catch (Exception e) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}

	}

	private void init() {
		btn_search = (Button) findViewById(R.id.btn_search);
		// Starts hidden and is shown only while the field has text, as onTextChanged toggles it.
		btn_search.setVisibility(View.GONE);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String keyString = et_input.getText().toString();
				if (!keyString.equals("")) {
					searchKey(keyString);
				}
			}
		});
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.addTextChangedListener(this);
		et_input.setOnEditorActionListener(this);
		newsLists = new ArrayList<String>();
		mantuLists = new ArrayList<String>();
		musicLists = new ArrayList<String>();
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		// This activity is the item click listener, so tapped keywords reach onClick.
		keywordsFlow.setDuration(400l);
		keywordsFlow.setOnItemClickListener(this);
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		main_radiogroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The whole field is read rather than s, so the button is visible exactly when the text is
		// non-empty.
		String textString = et_input.getText().toString();
		if (textString.length() == 0) {
			btn_search.setVisibility(View.GONE);
		} else {
			btn_search.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Keyword items are TextViews whose text is searched as it stands.
		if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
			searchKey(keyword);
		}

	}

	private void searchKey(String keyword) {
		Intent intent = null;
		// With no category checked the intent stays null and nothing opens.
		switch (main_radiogroup.getCheckedRadioButtonId()) {
		case R.id.rb_manxun:
			intent = new Intent(this, MiMiSearchManxunResultActivity.class);
			break;
		case R.id.rb_mantu:
			intent = new Intent(this, MiMiSearchMantuResultActivity.class);
			break;
		case R.id.rb_manyue:
			intent = new Intent(this, MiMiSearchManyueResultActivity.class);
			break;
		}
		if (intent == null) {
			return;
		}
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_manxun:
			fillKeywords(newsLists);
			break;
		case R.id.rb_mantu:
			fillKeywords(mantuLists);
			break;
		case R.id.rb_manyue:
			fillKeywords(musicLists);
			break;
		}
	}

	private void fillKeywords(List<String> datas) {
		// An empty list leaves the current keywords on screen instead of clearing them.
		int len = datas.size();
		if (len > 0) {
			keywordsFlow.rubKeywords();
			for (int index = 0; index < len; index++) {
				keywordsFlow.feedKeyword(datas.get(index));
			}
			keywordsFlow.go2Show(1);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String keyString = et_input.getText().toString();
			if (!keyString.equals("")) {
				searchKey(keyString);
			} else {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
		}
		// Returning false leaves the event unhandled even after a search has started.
		return false;
	}

}
