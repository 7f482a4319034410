/*
 * Builds HTML fragments for a word's detail page, using plain string work in three independent
 * static builders. Each section is a div holding an input of class functionButton, labelled with a
 * Chinese heading, and a checkerDIV holding the content. makeDizioCSSAndJS loads the page of
 * styles and script from the webSupport assets.
 */
package org.zalronia.fangewords.Search;

import org.zalronia.fangewords.Detail.WordShell;
import org.zalronia.fangewords.Tools.Data.FileManager;

class SearchDetailRenderer
{

	public static String makeDizioCSSAndJS()
	{
		return FileManager.shared().getContentsInAssets("webSupport","DizioCSSAndActionV5.0.html");
	}

	public static String MakeNormalDizioHtmlString(String key, String value)
	{
		// Book-title marks are stripped from the key. Keys containing 同义词辨析 get a fixed name, and
		// keys containing 动词搭配 get a fixed button label, so "《动词搭配》" is labelled "动词搭配讲解".
		String name = key.replace("《","").replace("》","");
		if(name.contains("同义词辨析"))
		{
			name="近义词 辨析";
		}
		String buttonName = name.contains("动词搭配")?"动词搭配讲解":name;
		String result = "<div>"+
				"<input class='functionButton' value='"+ buttonName +"' type='button'/>"+
				"<div class='checkerDIV'>"+
				value +
				"</div>"+
				"</div>";
		return result;
	}


	public static String MakeProverbsDizioHtmlString(String proverbsDizio)
	{
		// 1. 分离原型部分, 同反义词部分
		String OriRootString = "";
		String BottomString = "";
		// Splits at the SYNONYMS marker when present, otherwise at ANTONYMS. Everything before the
		// marker is the conjugation part, and the marker plus the rest is the bottom part. The
		// limit of -1 keeps collection[1] even when the marker ends the text.
		if( proverbsDizio.contains("<b>ANTONYMS</font></b>") && proverbsDizio.contains("<b>SYNONYMS</font></b>"))
		{
			String[] collection = proverbsDizio.split("<b>SYNONYMS</font></b>", -1);
			OriRootString = collection[0];
			BottomString = "<b>SYNONYMS</font></b>"+collection[1];
		}
		else if(proverbsDizio.contains("<b>SYNONYMS</font></b>"))
		{
			String[] collection = proverbsDizio.split("<b>SYNONYMS</font></b>", -1);
			OriRootString = collection[0];
			BottomString = "<b>SYNONYMS</font></b>"+collection[1];
		}
		else if(proverbsDizio.contains("<b>ANTONYMS</font></b>"))
		{
			String[] collection = proverbsDizio.split("<b>ANTONYMS</font></b>", -1);
			OriRootString = collection[0];
			BottomString = "<b>ANTONYMS</font></b>"+collection[1];
		}
		else
		{
			OriRootString = proverbsDizio;
			BottomString = "";
		}
		// 2. 分离原型部分加入中文, 使其变为可视部分
		String Delimiter = "";
		if( !OriRootString.isEmpty() )
		{
			// The two arrays pair up by index. Each mood heading found is followed by its Chinese
			// name, so "INFINITO" becomes "INFINITO<span>不定式</span>"; replace changes every
			// occurrence.
			String[] geshiArray = {"INFINITO", "PARTICIPIO", "GERUNDIO", "INDICATIVO", "CONGIUNTIVO", "CONDIZIONALE", "IMPERATIVO"};
			String[] zhongwenArray = {"不定式", "分词", "动名词", "直陈式", "虚拟式", "条件式", "命令式"};
			for(int i=0;i<geshiArray.length;i++)
			{
				if(OriRootString.contains(geshiArray[i]))
				{
					OriRootString = OriRootString.replace( geshiArray[i] , geshiArray[i]+"<span>"+zhongwenArray[i]+"</span>" );
				}
			}
			OriRootString = Delimiter +
					"<div id='OriDiv'>"+
					"<input class='functionButton' value='变位表' type='button'/>"+
					"<div class='checkerDIV'>"+
					OriRootString+
					"</div>"+
					"</div>";
		}
		// 3. 分离同义词反义词
		String SynoAntoBottomString = Delimiter;
		String SynoBottomString = "";
		String AntoBottomString = "";
		// The bottom part begins with the marker it was split on, so in the single-marker branches
		// the whole part, marker included, goes into one box.
		if(!BottomString.isEmpty())
		{
			// 3.1 如果既有同义词, 也有反义词
			if(BottomString.contains("<b>ANTONYMS</font></b>") && BottomString.contains("<b>SYNONYMS</font></b>"))
			{
				// BottomString starts with the SYNONYMS marker here, so index 0 is the synonyms
				// and index 1 the antonyms, kept even when empty.
				String[] synoAnto = BottomString.split("<b>ANTONYMS</font></b>", -1);
				SynoBottomString = "<div class='SemDiv'>"+
						"<input class='functionButton' value='近义词' type='button'/>"+
						"<div class='checkerDIV'>"+
						synoAnto[0]+
						"</div>"+
						"</div>";
				AntoBottomString = "<div class='SemDiv'>"+
						"<input class='functionButton' value='反义词' type='button'/>"+
						"<div class='checkerDIV'>"+
						synoAnto[1]+
						"</div>"+
						"</div>";
			}
			// 3.2 如果只有反义词
			else if(BottomString.contains("<b>ANTONYMS</font></b>"))
			{
				AntoBottomString = ""+
						"<div class='SemDiv'>"+
						"<input class='functionButton' value='反义词' type='button'/>"+
						"<div class='checkerDIV'>"+
						BottomString+
						"</div>"+
						"</div>";
			}
			// 3.3 如果只有近义词
			else if(BottomString.contains("<b>SYNONYMS</font></b>"))
			{
				SynoBottomString = ""+
						"<div class='SemDiv'>"+
						"<input class='functionButton' value='近义词' type='button'/>"+
						"<div class='checkerDIV'>"+
						BottomString+
						"</div>"+
						"</div>";
			}
			// 3.4 去掉同义词/反义词标记
			SynoAntoBottomString = Delimiter +
					SynoBottomString.replaceAll("<b>SYNONYMS</font></b>","") +
					AntoBottomString.replaceAll("<b>ANTONYMS</font></b>","");
		}
		// Empty input returns an empty string, since both parts stay empty.
		return OriRootString + SynoAntoBottomString;
	}


	public static String MakeMainParteHtmlString(WordShell.oneword word)
	{
		// Builds a table of contents and the full text in one pass, and they share anchor ids. An
		// id is the property index followed by the meaning index, so property 1 meaning 2 gives
		// "12", while property 11 meaning 0 and property 1 meaning 10 both give "110".
		String sommarioString = "";
		String mainString = "";
		sommarioString  = sommarioString + "<ul class='sommario'>";
		mainString      = mainString +     "<div id='main'>"+
				"<input class='functionButton' value='详细释义和例句' type='button'/>"+
				"<div class='checkerDIV'>";
		int frasesCount = 0;
		int propertyCount = 0;
		for(WordShell.oneproperty property : word.properties)
		{
			mainString = mainString + "<div class=\"property\">"+property.property_key+"<br></div>";
			sommarioString = sommarioString + "<div class='sommarioProperty'>"+property.property_key;
			int meanCount = 0;
			for(WordShell.onemean mean : property.means)
			{
				mainString = mainString     + "<span class=\"oneMean\" id='"+String.valueOf(propertyCount)+String.valueOf(meanCount)+"'><span>" + mean.mean_key + "</span></span>";
				sommarioString = sommarioString + "<li><a href='#"+String.valueOf(propertyCount)+String.valueOf(meanCount)+"'>"+mean.mean_key+"</a></li>";
				for(WordShell.onefrase frase : mean.frases)
				{
					mainString = mainString + "<span class='oneFrase'>"+ frase.frase +"<br></span>";
					mainString = mainString + "<span class='oneFrase'>"+ frase.mean  +"<br></span>";
					frasesCount+=1;
				}
				meanCount+=1;
			}
			sommarioString = sommarioString + "</div>";
			propertyCount+=1;
		}
		sommarioString  = sommarioString +    "</ul>";
		mainString      = mainString +        "</div></div>";
		String result = "";
		// The table of contents is prefixed only when all meanings together hold more than 6
		// examples. Otherwise it is dropped and the main div gets class Xpanding.
		if( frasesCount > 6)
		{
			result = sommarioString + mainString;
		}
		else
		{
			result = mainString.replace("id='main'","id='main' class='Xpanding'");
		}
		return result;
	}

}
