/*
 * Turns search-bar text into a result list for a web page, after a pause in typing. Each keystroke
 * restarts a 10 ms Timer whose ticks are counted up to the current mode's interval. The search for
 * the current mode is then posted to a Handler. Local modes query SqliteController, wrap each hit
 * as a one-element JSONArray row, record the DisplayingMode and pass the JSON string to
 * MdxService.holder's result listener. Google modes open a detail view through
 * GoogleTranslateController instead, and doFastSearch feeds the hover window.
 */
package org.zalronia.fangewords.Search;

import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.zalronia.fangewords.Hover.HoverWindowManager;
import org.zalronia.fangewords.Hover.Permission.HoverPermission;
import org.zalronia.fangewords.Permission.LimitFunction;
import org.zalronia.fangewords.Tools.Data.SqliteController;
import org.zalronia.fangewords.Tools.Data.StudyDataController;
import org.zalronia.fangewords.Tools.SupportTools;
import org.json.JSONArray;

public class SearchController
{
	/**
	 * Created lazily on the first shared() call and reused after that.
	 */
	private static SearchController instance;
	public static SearchController shared()
	{
		if(instance==null)
		{
			instance = new SearchController();
		}
		return instance;
	}

	/* ===> 当前正在展示的Displaying Mode */
	public enum DisplayingMode
	{
		/**
		 * toString returns the key string in brackets, not the constant name.
		 */
		History("displaying_history"), Normal("displaying_"), Mainpart("displaying_mainpart"), Origin("displaying_origin"), Root("displaying_root"), Google("displaying_google"), SuperSearch("displaying_super"), NoResult("displaying_noresult");
		private String mMode;
		private DisplayingMode(String mode)
		{
			this.mMode = mode;
		}
		@Override
		public String toString()
		{
			return mMode;
		}
	}
	/**
	 * Set by each search path when it sends results, so it tells which kind of list the page
	 * shows; null until the first search or set call.
	 */
	private DisplayingMode mDisplayingMode;
	public void setDisplayingMode(DisplayingMode mode)
	{
		this.mDisplayingMode=mode;
	}
	public DisplayingMode getDisplayingMode()
	{
		return this.mDisplayingMode;
	}

	/* ===> 搜索模式 当前必须使用的Search Mode */
	public enum SearchMode
	{
		/**
		 * toString returns the display label, and setSearchInterval tests that label for "Google",
		 * so editing a Google label changes how long that mode waits.
		 */
		Normal("快速查词"), Mainpart("全文搜索"), Origin("反查原型"), Root("词根搜索"), SuperSearch("超级查词"), GoogleItZh("Google翻译 中意互译"), GoogleEnZh("Google翻译 中英互译"), GoogleItEn("Google翻译 意译英"), GoogleEnIt("Google翻译 英译意"), GoogleVoice("Google 语音翻译") ;
		private String mMode;
		private SearchMode(String mode)
		{
			this.mMode = mode;
		}
		@Override
		public String toString()
		{
			return mMode;
		}
	}
	/**
	 * Starts at Normal with the matching 50-tick interval; setSearchMode keeps mSearchInterval in
	 * step, which a direct assignment of this field would not.
	 */
	private SearchMode mSearchMode = SearchMode.Normal;
	public void setSearchMode(SearchMode mode)
	{
		this.mSearchMode=mode;
		setSearchInterval(this.mSearchMode);
	}
	public SearchMode getSearchMode()
	{
		return this.mSearchMode;
	}

	/* ===> 执行中的搜索语句 */
	private String mSearchingText;
	/* ----> 设置搜索语句 */
	public void setSearchingText(String text)
	{
		this.mSearchingText=text;
	}
	/* ===> 实现搜索等待机制 */

	/* ----> Google/全文搜索/反查原型 较长等待机制 */
	private Integer mSearchInterval = 50;
	/* ------> 设置长时间等待搜索机制 */
	public void setSearchInterval(SearchMode mode)
	{
		// Matches the five Google modes by label, plus Mainpart and Origin. For example,
		// GoogleVoice gets 500 ticks, about 5 seconds at 10 ms a tick, while Root and SuperSearch
		// keep 50, about half a second.
		if(mode.toString().contains("Google") || mode == SearchMode.Mainpart || mode == SearchMode.Origin)
		{
			mSearchInterval = 500;
		}
		else
		{
			mSearchInterval = 50;
		}
	}

	/* ----> 输入中的搜索缓冲期: 每10毫秒计数一次, 达到mSearchInterval次后搜索 */
	Timer timer = new Timer();
	/**
	 * new Handler() binds to the Looper of the thread that first calls shared(), and every
	 * triggered search runs on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Ticks counted since the last restart; stopBufferTimer sets it back to zero.
	 */
	private Integer timePass = 0;
	/* ------> 开启等待机制 */
	public synchronized void doSearchWithBufferTimer(String text)
	{
		// Each call replaces any pending search: the text is stored, the old timer is cancelled
		// and its count reset, and a new timer ticks every 10 ms starting at once.
		this.mSearchingText=text;
		stopBufferTimer();
		// A cancelled Timer cannot schedule again, so a new one is made each time; bufferTimer
		// lets a late tick of the old timer see that it has been replaced.
		final Timer bufferTimer = timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread; the search itself is handed to the Handler by
				// triggerSearchByMode. A tick of a timer already replaced by a keystroke does nothing.
				synchronized (SearchController.this) {
					if(timer != bufferTimer) { return; }
					timePass+=1;
					// Stopping before triggering makes the search fire once. With the 50-tick
					// interval it fires about 500 ms after the last keystroke.
					if(timePass>= mSearchInterval)
					{
						stopBufferTimer();
						triggerSearchByMode();
					}
				}
			}
		}, 0, 10);
	}
	/* ------> 停止等待机制 */
	public void stopBufferTimer()
	{
		// Timer.cancel can be called again on a cancelled timer with no further effect, so calling
		// this twice is harmless.
		timer.cancel();
		timePass = 0;
	}
	/* -------> 启动搜索方式 */
	public void triggerSearchByMode()
	{
		// mSearchMode is read when the runnable runs, not when it is posted.
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				// Every mode except Normal must pass LimitFunction.canUse first; when it refuses,
				// no search runs and the list is left as it was.
				if(mSearchMode!=SearchMode.Normal && !LimitFunction.canUse(SearchActivity.instance,"default","使用由方格单词原创，专门为意大利语深度优化的查词算法"))
				{
					return;
				}
				switch (mSearchMode)
				{
					case Normal:
						doNormalSearch();
						break;
					case Root:
						doRootSearch();
						break;
					case Origin:
						doOriginSearch();
						break;
					case Mainpart:
						doMainPartSearch();
						break;
					case SuperSearch:
						doSuperSearch();
					case GoogleItZh:
					case GoogleEnZh:
					case GoogleItEn:
					case GoogleEnIt:
					case GoogleVoice:
						doGoogleSearchByMode(mSearchMode);
						break;
				}
			}
		});
	}

	/* ===> 搜索具体实现 */
	public void doDisplayNoResult()
	{
		// Produces [["无结果"]], the same row shape as real hits, so the page renders it the same
		// way.
		JSONArray JSresult = new JSONArray();
		JSONArray jsResultLine = new JSONArray();
		jsResultLine.put("无结果");
		JSresult.put(jsResultLine);
		setDisplayingMode(DisplayingMode.NoResult);
		MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
	}
	public void doNormalSearch()
	{
		Cursor cursor;
		/* 	---> 搜索Cusor */
		cursor = SqliteController.shared().sqliteNormalSearch(mSearchingText);
		//---> 将每个数据放入数组
		JSONArray JSresult = new JSONArray();
		// Result shape is a JSON array of one-element arrays; hits "casa" and "casale" give
		// [["casa"],["casale"]].
		if(cursor.getCount()>0)
		{
			/* 	---> 遍历写入 */
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String word = cursor.getString(0);
				JSONArray jsResultLine = new JSONArray();
				jsResultLine.put(word);
				JSresult.put(jsResultLine);
				cursor.moveToNext();
			}
			//---> 设置JSMODE
			setDisplayingMode(DisplayingMode.Normal);
		}
		else
		{
			// With no hit, the typed text itself becomes the only row and the display mode is
			// SuperSearch rather than NoResult.
			JSONArray jsResultLine = new JSONArray();
			jsResultLine.put(mSearchingText);
			JSresult.put(jsResultLine);
			setDisplayingMode(DisplayingMode.SuperSearch);
		}
		// Reached on both branches, so empty cursors are closed too.
		cursor.close();
		MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
	}
	public void doRootSearch()
	{
		Cursor cursor;
		/* 	---> 搜索Cursor */
		cursor = SqliteController.shared().sqliteRootSearch(mSearchingText);
		// Unlike doNormalSearch, an empty result goes to doDisplayNoResult.
		if(cursor.getCount()>0)
		{
			JSONArray JSresult = new JSONArray();
			/* 	---> 遍历写入 */
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String word = cursor.getString(0);
				JSONArray jsResultLine = new JSONArray();
				jsResultLine.put(word);
				JSresult.put(jsResultLine);
				cursor.moveToNext();
			}
			setDisplayingMode(DisplayingMode.Root);
			MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
		}
		else
		{
			doDisplayNoResult();
		}
		cursor.close();
	}
	public void doOriginSearch()
	{
		// Rows come from two sources. First come the words in column 1 of sqliteOriginSearch. Then
		// comes each generated related word that sqliteCheckWord finds, read from column 0.
		// Duplicates between the two sources are kept.
		ArrayList<ArrayList<String>> resultItems = new ArrayList<>();
		/* 	---> 搜索Cusor */
		Cursor cursor = SqliteController.shared().sqliteOriginSearch(mSearchingText);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			String word = cursor.getString(1);
			ArrayList<String> line = new ArrayList<>();
			line.add(word);
			resultItems.add(line);
			cursor.moveToNext();
		}
		cursor.close();
		/* 	---> 判断是否有变形单词 */
		ArrayList<String> relatedWords = generateAllRelatedWords(this.mSearchingText);
		for (String tailWord: relatedWords)
		{
			// A null cursor means the candidate is not in the dictionary, and it is skipped.
			cursor = SqliteController.shared().sqliteCheckWord(tailWord);
			if(cursor != null)
			{
				ArrayList<String> line = new ArrayList<>();
				line.add( cursor.getString(0) );
				resultItems.add(line);
				cursor.close();
			}
		}
		if(resultItems.size()>0)
		{
			setDisplayingMode(DisplayingMode.Origin);
			/* 	---> 返回JS网页 */
			JSONArray JSresult = new JSONArray();
			for(ArrayList<String> item:resultItems)
			{
				JSONArray jsResultLine = new JSONArray();
				jsResultLine.put(item.get(0));
				JSresult.put(jsResultLine);
			}
			setDisplayingMode(DisplayingMode.Origin);
			MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
		}
		else
		{
			doDisplayNoResult();
		}
	}
	public void doMainPartSearch()
	{
		Cursor cursor;
		/* 	---> 搜索Cursor */
		cursor = SqliteController.shared().sqliteMainpartSearch(mSearchingText);
		if(cursor.getCount()>0)
		{
			JSONArray JSresult = new JSONArray();
			/* 	---> 遍历写入 */
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String word = cursor.getString(1);
				String means = cursor.getString(3);
				// lastIndexOf finds the last place the query occurs in the meaning text; with no
				// match, -1 leaves the row as the bare word.
				int start = means.lastIndexOf(mSearchingText);
				String mean;
				if(start==-1)
				{
					mean = "";
				}
				else
				{
					// Takes from the match up to, but not including, the final character. A tail
					// longer than 22 characters is cut to 21 plus "..", so a 30-character tail
					// shows as 23 characters.
					mean = means.substring(start, means.length()-1);
					if(mean.length()>22)
					{
						mean=mean.substring(0,21)+"..";
					}
				}
				String result = null;
				if(mean.isEmpty())
				{
					result = word;
				}
				else
				{
					// The snippet goes into the row as HTML, in small grey text below the word.
					result = (word + "<br><small style='color:#4E4E4E;'>" + mean + "</small>");
				}
				JSONArray jsResultLine = new JSONArray();
				jsResultLine.put(result);
				JSresult.put(jsResultLine);
				cursor.moveToNext();
			}
			setDisplayingMode(DisplayingMode.Mainpart);
			MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
		}
		else
		{
			doDisplayNoResult();
		}
		cursor.close();
	}
	public void doGoogleSearchByMode(SearchMode mode)
	{
		Log.d("🐞开始Google搜索",mSearchingText);
		GoogleTranslateController.OnFinishTranslateListener mListener = new GoogleTranslateController.OnFinishTranslateListener() {
			@Override
			public void onFinishTranslate(String translateResult)
			{
				// Runs when the translation finishes, and hides the progress indicator first on
				// every outcome.
				SearchActivity.instance.mSearchBarFragment.tryHideProgress();
				if(translateResult!=null)
				{
					// A translation identical to the input is treated as no result.
					if(translateResult.equals(mSearchingText))
					{
						doDisplayNoResult();
					}
					else
					{
						setDisplayingMode(DisplayingMode.Google);
						// A real translation is saved to history and shown in the detail view, not
						// in the list.
						StudyDataController.shared().insertHistory(mSearchingText, translateResult);
						SearchActivity.instance.showDetailBy(mSearchingText, translateResult);
					}
				}
				else
				{
					// null means the request failed, so a one-row message list is sent instead.
					JSONArray JSresult = new JSONArray();
					JSONArray jsResultLine = new JSONArray();
					jsResultLine.put("此时无法进行Google翻译");
					JSresult.put(jsResultLine);
					setDisplayingMode(DisplayingMode.NoResult);
					MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
				}
			}
		};
		// Two-way modes choose the source language by whether the text contains Chinese. Under
		// GoogleItZh, "ciao" goes it→zh and Chinese text goes zh→it; GoogleVoice uses the same
		// pair.
		switch (mode)
		{
			case GoogleItZh:
				if(SupportTools.hasChinese(mSearchingText))
				{
					GoogleTranslateController.askOnce(mSearchingText,"zh","it",mListener);
				}
				else
				{
					GoogleTranslateController.askOnce(mSearchingText,"it","zh",mListener);
				}
				break;
			case GoogleEnZh:
				if(SupportTools.hasChinese(mSearchingText))
				{
					GoogleTranslateController.askOnce(mSearchingText,"zh","en",mListener);
				}
				else
				{
					GoogleTranslateController.askOnce(mSearchingText,"en","zh",mListener);
				}
				break;
			case GoogleItEn:
				GoogleTranslateController.askOnce(mSearchingText,"it","en",mListener);
				break;
			case GoogleEnIt:
				GoogleTranslateController.askOnce(mSearchingText,"en","it",mListener);
				break;
			case GoogleVoice:
				if(SupportTools.hasChinese(mSearchingText))
				{
					GoogleTranslateController.askOnce(mSearchingText,"zh","it",mListener);
				}
				else
				{
					GoogleTranslateController.askOnce(mSearchingText,"it","zh",mListener);
				}
		}

	}
	public void doSuperSearch()
	{
		ArrayList<ArrayList<String>> resultItems = new ArrayList<>();
		// Text with a space is treated as a phrase and goes straight to Italian–Chinese
		// translation. " ciao" splits into two parts and counts, while "ciao " does not, because
		// split drops trailing empty strings.
		if(mSearchingText.split(" ").length>1)
		{
			doGoogleSearchByMode(SearchMode.GoogleItZh);
			return;
		}
		/* 	---> 搜索Cusor */
		Cursor cursor = SqliteController.shared().sqliteOriginSearch(mSearchingText);
		cursor.moveToFirst();
		while( !cursor.isAfterLast() )
		{
			String word = cursor.getString(1);
			ArrayList<String> line = new ArrayList<>();
			line.add(word);
			resultItems.add(line);
			cursor.moveToNext();
		}
		cursor.close();
		/* 	---> 判断是否有变形单词 */
		ArrayList<String> relatedWords = generateAllRelatedWords(this.mSearchingText);
		for (String tailWord: relatedWords)
		{
			Log.d("🐞T",tailWord);
			cursor = SqliteController.shared().sqliteCheckWord(tailWord);
			if(cursor != null)
			{
				ArrayList<String> line = new ArrayList<>();
				line.add( cursor.getString(0) );
				resultItems.add(line);
				cursor.close();
			}
		}
		if(resultItems.size()>0)
		{
			setDisplayingMode(DisplayingMode.Origin);
			/* 	---> 返回JS网页 */
			JSONArray JSresult = new JSONArray();
			for(ArrayList<String> item:resultItems)
			{
				JSONArray jsResultLine = new JSONArray();
				jsResultLine.put(item.get(0));
				JSresult.put(jsResultLine);
			}
			MdxService.holder.mOnSearchResultListener.onJsGetResult(JSresult.toString());
		}
		else
		{
			doGoogleSearchByMode(SearchMode.GoogleItZh);
		}
	}
	public ArrayList<String> generateAllRelatedWords(String word)
	{
		// Twelve single endings plus the 5×5 combinations of prefix and suffix, such as "me"+"lo",
		// give 37 endings to test.
		String[] mPronounSuffix = {"mi", "ti", "ci", "vi", "lo", "la", "li", "le", "ne", "gli", "loro", "si"};
		String[] xPronounPrefix = {"me", "te", "ce", "ve", "glie"};
		String[] yPronounSuffix = {"lo", "la", "li", "le", "ne"};
		ArrayList<String> tempWord = new ArrayList<>();
		ArrayList<String> allPronounSuffixes = new ArrayList<String>(Arrays.asList(mPronounSuffix));
		for(String x :xPronounPrefix)
		{
			for(String y :yPronounSuffix)
			{
				allPronounSuffixes.add(x+y);
			}
		}
		// Lower-cased once, so checks and candidates are lower case. Every ending is tried in
		// turn, and one word can collect candidates from several rules.
		word = word.toLowerCase();
		for(String x : allPronounSuffixes)
		{
			// 变化1. 去掉结尾, 词语原型: are模式
			if(word.endsWith("r"+x))
			{
				String itMark = "r"+x;
				// Only the ending is cut: "chiamarti" ends with "r"+"ti", so "rti" is removed
				// and "re" added, giving "chiamare".
				String tailWord = word.substring(0, word.length() - itMark.length())+"re";
				tempWord.add(tailWord);
			}
			// 变化2. 如果包含 AiRE 或 AiRE模式
			if(word.endsWith("i"+x) || word.endsWith("a"+x))
			{
				String tailWord;
				String itMark;
				if(word.endsWith("i"+x))
				{
					itMark = "i"+x;
					tailWord = word.substring(0, word.length() - itMark.length())+"i"+"re";
				}
				else
				{
					itMark = "a"+x;
					tailWord = word.substring(0, word.length() - itMark.length())+"a"+"re";
				}
				tempWord.add(tailWord);
			}
			// 变化 3. 如果包含 iTE 或 aTe 或 eTe 模式
			if(word.endsWith("ite"+x) || word.endsWith("ate"+x) || word.endsWith("ete"+x))
			{
				String tailWord;
				String itMark;
				String bigRoot = "";
				if(word.endsWith("ite"+x))
				{
					bigRoot = "i";
					itMark = "ite"+x;
				}
				else if(word.endsWith("ate"+x))
				{
					bigRoot = "a";
					itMark = "ate"+x;
				}
				else
				{
					bigRoot = "e";
					itMark = "ete"+x;
				}
				tailWord = word.substring(0, word.length() - itMark.length())+bigRoot+"re";
				tempWord.add(tailWord);
			}
			// 变化 4. iamo 模式
			if(word.endsWith("iamo"+x))
			{
				String[] bigRoot = {"a", "i", "e"};
				for(String bigroot:bigRoot)
				{
					String tailWord = word.substring(0, word.length() - ("iamo"+x).length())+bigroot+"re";
					tempWord.add(tailWord);
				}
			}
		}
		// Singular guesses come after all verb guesses.
		tempWord.addAll(convertPlurToSingulars(word));
		return tempWord;
	}
	public ArrayList<String> convertPlurToSingulars(String word)
	{
		// Endings are checked in order and only the first match applies. "chi" is tested before
		// the plain "i" rule, so "fuochi" yields only "fuoco", not "fuocho".
		word=word.toLowerCase();
		/* <<<=== 变化5. chi ==>>> co */
		if(word.endsWith("chi"))
		{
			String stem = word.substring(0, word.length() - 3);
			ArrayList<String> tempWord = new ArrayList<>();
			tempWord.add(stem+"co");
			return tempWord;
		}
		/* <<<=== 变化6. ghi ==>>> go */
		if(word.endsWith("ghi"))
		{
			String stem = word.substring(0, word.length() - 3);
			ArrayList<String> tempWord = new ArrayList<>();
			tempWord.add(stem+"go");
			return tempWord;
		}
		/* <<<=== 变化7. che ==>>> ca */
		if(word.endsWith("che"))
		{
			String stem = word.substring(0, word.length() - 3);
			ArrayList<String> tempWord = new ArrayList<>();
			tempWord.add(stem+"ca");
			return tempWord;
		}
		/* <<<=== 变化8. ghe ==>>> ga */
		if(word.endsWith("ghe"))
		{
			String stem = word.substring(0, word.length() - 3);
			ArrayList<String> tempWord = new ArrayList<>();
			tempWord.add(stem+"ga");
			return tempWord;
		}
		/* <<<=== 变化 9. i ==>>> o/e/io */
		if(word.endsWith("i"))
		{
			String[] singularEndings = {"o","e","io"};
			String stem= word.substring(0,word.length()-1);
			ArrayList<String> tempWord = new ArrayList<>();
			for(String part:singularEndings)
			{
				tempWord.add(stem+part);
			}
			return tempWord;
		}
		/* <<<=== 变化 10. e ==>>> a */
		if(word.endsWith("e"))
		{
			String[] singularEndings = {"a"};
			String stem= word.substring(0,word.length()-1);
			ArrayList<String> tempWord = new ArrayList<>();
			for(String part:singularEndings)
			{
				tempWord.add(stem+part);
			}
			return tempWord;
		}
		// Words matching no ending, the empty string among them, give an empty list.
		return new ArrayList<>();
	}

	/* ===> 漂浮窗组件 */
	public void doFastSearch(String searchText)
	{
		// Without hover permission, nothing is done and no toast is shown.
		if(HoverPermission.shared().hasHoverPermission())
		{
			SupportTools.showToastBy("开始翻译 " + searchText);
			// 1. 分词判断
			if(searchText.split(" ").length > 1)
			{
				doGoogleSearchByFastMode(searchText);
				return;
			}

			// 2. 本地判断
			final Cursor cursor = SqliteController.shared().sqliteCheckWord(searchText);
			if(cursor != null)
			{
				String word = cursor.getString(0);
				String means = cursor.getString(1);
				cursor.close();
				HoverWindowManager.shared().showHoverWindow(word,means);
			}

			// 3. Google进行判断
			else
			{
				doGoogleSearchByFastMode(searchText);
			}
		}
	}
	public void doGoogleSearchByFastMode(String searchText)
	{
		GoogleTranslateController.OnFinishTranslateListener mListener = new GoogleTranslateController.OnFinishTranslateListener() {
			@Override
			public void onFinishTranslate(String translateResult)
			{
				// Empty counts as failure here as well as null. An unchanged echo shows the word
				// with no meaning.
				if(translateResult!=null && !translateResult.isEmpty())
				{
					if(translateResult.equals(searchText))
					{
						HoverWindowManager.shared().showHoverWindow(searchText, null);
					}
					else
					{
						HoverWindowManager.shared().showHoverWindow(searchText,translateResult);
					}
				}
				else
				{
					HoverWindowManager.shared().showHoverWindow(searchText, "此时无法进行 Google翻译: 网络错误");
				}
			}
		};
		// Direction chosen as in GoogleItZh: Chinese text goes to Italian, anything else goes from
		// Italian to Chinese.
		if(SupportTools.hasChinese(searchText))
		{
			GoogleTranslateController.askOnce(searchText, "zh", "it", mListener);
		}
		else
		{
			GoogleTranslateController.askOnce(searchText, "it", "zh", mListener);
		}
	}
}
