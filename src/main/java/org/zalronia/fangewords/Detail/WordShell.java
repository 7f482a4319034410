/*
 * Turns one dictionary entry, a text whose lines are separated by <br>, into a oneword tree of
 * part-of-speech blocks (oneproperty), meanings (onemean) and example pairs (onefrase).
 * makeWordShellFrom first splits off an optional header of ★★-separated keys. It then rewrites
 * roman-numeral section markers to [P] and numbered markers to (N), and splits on those markers to
 * build the tree. oneword.keys ends up either as the header keys or, when there is no header, as
 * the meaning keys of the last block processed. Text cleanup is delegated to SupportTools.
 */
package org.zalronia.fangewords.Detail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalronia.fangewords.Tools.SupportTools;

////最后将这些信息包装成WordShell方便后续的信息处理和展示
public class WordShell {
    /**
     * Created on the first shared() call and then reused. The public constructor can still make
     * separate instances, and the parser keeps no state between calls.
     */
    public static WordShell instance = null;
    public static WordShell shared(){
        if (instance == null){
            instance = new WordShell();
        }
        return  instance;
    }
    public WordShell(){

    }
    public static class onefrase{//文本中的一个例句，和这个例句对应的含义只有一个：
        public String frase = null;
        public String mean = null;
        public onefrase(String theFrase, String theMean){
            super();
            frase = theFrase;
            mean = theMean;
        }
    }
    public static class onemean{//文本中的一个含义，包含了一组例句：
        public String mean_key = null;
        public ArrayList<onefrase> frases = null;
        public onemean(String theMeankey, ArrayList<onefrase> theFrases){
            super();
            mean_key = theMeankey;
            frases = theFrases;
        }
    }
    public static class oneproperty{//文本中的一个词性，包含若干含义：
        public String property_key = null;// 为[adj.&n.]这种形式
        public ArrayList<onemean> means = null;
        public oneproperty(String theKey, ArrayList<onemean> theMeans){
            super();
            property_key = theKey;
            means = theMeans;
        }
    }
    // 将Anchor作为索引的字符串，原始翻译得到的字符串，词性数组
    public static class oneword {
        public String index_string;//对应的<a id="a204">ablest</a>
        /**
         * Filled by makeWordShellFrom with the header keys or the meaning keys. For short entries
         * it holds the whole raw text as its only element.
         */
        public ArrayList<String> keys;
        public String preferred_raw_value;//对应的原始文本数据
        public ArrayList<oneproperty> properties;
        public oneword(String theIndexString,ArrayList<String> theKeys, ArrayList<oneproperty> thePropertys, String thePreferredRawValue){
            super();
            index_string = theIndexString;
            keys = theKeys;
            properties = thePropertys;
            preferred_raw_value = thePreferredRawValue;
        }
    }
    /**
     * Needs a non-null theMainPartString. Entries of fewer than six <br>-separated pieces are not
     * parsed: the word gets the whole text as its single key and no properties.
     */
    public oneword makeWordShellFrom(String indexString, String theMainPartString){
        oneword one_word = new oneword(indexString,new ArrayList<String>(),new ArrayList<oneproperty>(),theMainPartString);
        if(theMainPartString.split("<br>").length < 6){
            one_word.keys = new ArrayList<String>(){
                {add(theMainPartString);}
            };
            return one_word;
        }
        // When the separator is present, piece 0 is the header of keys and the last piece is the
        // body. Without it, the whole text is the body and rawA stays empty.
        String[] indexShell = theMainPartString.split("------------------------------<br>★《意汉词典》★");
        String rawA = "";
        if (indexShell.length > 1){
            rawA = indexShell[0];
        }
        rawA = rawA.replace("\"", "");
        rawA = SupportTools.removeSpecialChars(SupportTools.removeSpacing(SupportTools.removeBR(rawA)));
        String[] aPartKeysString = new String[]{};
        // Header keys exist only when the separator is present. Otherwise aPartKeysString stays
        // empty, which later makes keys come from the meaning keys.
        if (theMainPartString.contains("------------------------------<br>★《意汉词典》★")){
            aPartKeysString = rawA.split("★★");
        }
        String[] wordParts = indexShell[indexShell.length -1 ].split("<br>");
        String restyledText = "";
        for (String part:wordParts) {
            if (part.equals("")){
                continue;
            }
            String wordLine = SupportTools.removeSpecialChars(SupportTools.removeBR(part));
            Pattern p = Pattern.compile("([\\[])([IV]+)(\\.\\])");//将[I.]的下标I替换成P
            Matcher m = p.matcher(wordLine);
            wordLine = m.replaceAll("[P]")
                    .replace("★　自反动词与副词：","[P][R]")//将自反动词和副词的下标替换成P
                    .replace("------------------------------","");//去掉分隔线
            // Numbered markers like (1) or (12) become (N), the split point for meanings. The
            // common-phrases header is turned into one too, so it parses as an ordinary meaning.
            p = Pattern.compile("(\\()([0-9]+)(\\))");//将数字下标替换成N
            m = p.matcher(wordLine);
            wordLine = m.replaceAll("(N)")
                    .replace("★　常用短语：", "(N)常用短语：");//将常用短语的下标替换成N
            restyledText += wordLine + "<br>";
        }
        String [] aProperty = restyledText.split("\\[P\\]");
        List<String> orderedBlocks = new ArrayList<>();
        String reflexiveBlock = null;
        // Moves the block marked [R] after all the others. If several blocks carry [R], only the
        // last one is kept.
        for (String block:aProperty) {
            if (block.contains("[R]")){
                reflexiveBlock = block;
                continue;
            }
            orderedBlocks.add(block);
        }
        if (reflexiveBlock != null) orderedBlocks.add(reflexiveBlock);
        aProperty = orderedBlocks.toArray(new String[]{});
        for (String property_of_a_word:aProperty){
            if(property_of_a_word.equals("")){
                continue;
            }
            // Each block starts from a fresh copy of the header keys and appends its own meaning
            // keys.
            ArrayList<String> mappedKeys = new ArrayList<>(Arrays.asList(aPartKeysString));
            oneproperty property1 = new oneproperty("", new ArrayList<onemean>());
            String edProperty = SupportTools.removeFirstBR(property_of_a_word);
            String property = "";
            String[] lines = edProperty.split("<br>");
            if( lines.length >= 3){
                String fakeKey = "";
                if(edProperty.contains("[R]")){
                    fakeKey = lines[2] + lines[1] + "(自反动词)";
                }else {
                    fakeKey = lines[0];
                }
                property1.property_key = fakeKey;
                // The key line is matched as plain text; the body is what follows its last match.
                String[] temp0 = edProperty.split(Pattern.quote(lines[2]));
                String[] temp1 = edProperty.split(Pattern.quote(lines[0]));
                if(edProperty.contains("[R]")){//排除无属性阶段
                    property = temp0[temp0.length-1];
                }else {
                    property = temp1[temp1.length-1];
                }
                // A key wrapped fully in brackets is a note rather than a part of speech. When a
                // fourth line exists, the key and the body shift down one line.
                if(fakeKey.startsWith("[") && fakeKey.endsWith("]")){
                    if(lines.length >= 4){//重新获得Lines
                        property1.property_key = edProperty.contains("[R]")? lines[3] + lines[2] + "(自反动词)" : lines[1];
                        temp0 = edProperty.split(Pattern.quote(lines[3]));
                        temp1 = edProperty.split(Pattern.quote(lines[1]));
                        if(edProperty.contains("[R]")){//排除无属性阶段
                            property = temp0[temp0.length-1];
                        }else {
                            property = temp1[temp1.length-1];
                        }
                    }
                }else if(fakeKey.contains("[")){
                    String[] tempElement = fakeKey.split("\\.");
                    String describeText = tempElement[tempElement.length-1] + "<br>" + SupportTools.removeFirstBR(property);
                    property1.property_key = tempElement[0] + ".";
                    property = describeText;
                }
            }else {
                property = edProperty;
            }
            // A bracketed body with no colon and no phrase header would have its first line
            // dropped as a bracketed meaning key. Prefixing 例句 gives it a key line, so all of its
            // lines become phrases.
            if(!property.contains("常用短语") && !property.contains(":") && !property.contains("：") && (property.startsWith("[") || property.endsWith("]")) && !property.equals("")){
                property = "例句<br>"+ property;
            }
            String[] means = property.split("\\(N\\)");
            for (String mean_of_a_property:means){//meaning
                if (mean_of_a_property.equals("") || mean_of_a_property.equals("<br>")){
                    continue;
                }
                onemean mean1 = new onemean("", new ArrayList<onefrase>());
                mean_of_a_property = SupportTools.removeFirstBR(mean_of_a_property);
                String[] rawMeanLines = mean_of_a_property.split("<br>");
                ArrayList<String> meanLines = new ArrayList<>();
                for (String line:rawMeanLines) {
                    if (!line.equals("")){
                        meanLines.add(line);
                    }
                }
                // Requires at least one non-empty line. Full-width colons are removed first, so
                // only an ASCII colon splits: 'casa:house' gives the key 'casa' and inserts
                // 'house' as the first phrase line.
                String fakeMeanKey = SupportTools.removeFirstSpacing(meanLines.get(0)).replace("：", "");
                if (fakeMeanKey.contains(":")){
                    String[] fixedKeys = fakeMeanKey.split(":");
                    fakeMeanKey = fixedKeys[0];
                    if (fixedKeys.length > 1){
                        meanLines.add(1, fixedKeys[fixedKeys.length - 1]);//说明意义完全相同
                    }
                }

                // Meanings whose key starts with [ or ends with ] are dropped together with all
                // their lines, and they add no key.
                if(!fakeMeanKey.startsWith("[") && !fakeMeanKey.endsWith("]")){//不是第一步超出范围程度的（n）阶段
                    mean1.mean_key = fakeMeanKey;
                    mappedKeys.add(fakeMeanKey);

                }else {
                    continue;
                }
                meanLines.remove(0);
                for (String tmp_meanLine:meanLines) {
                    if (tmp_meanLine.equals("")){
                        continue;
                    }
                    // sliceITandCI must return at least two elements: element 0 becomes the frase
                    // and element 1 the mean.
                    ArrayList<String> CIandIT = SupportTools.sliceITandCI(tmp_meanLine);
                    onefrase frase1 = new onefrase(CIandIT.get(0),CIandIT.get(1));
                    mean1.frases.add(frase1);
                }
                property1.means.add(mean1);
            }
            one_word.properties.add(property1);
            // Without header keys, keys is replaced on every block, so only the last block's
            // meaning keys remain. With header keys, every block resets keys to a copy of them.
            if (aPartKeysString.length == 0){
                one_word.keys = mappedKeys;
            }else{
                one_word.keys = new ArrayList<>(Arrays.asList(aPartKeysString));
            }
        }
        return one_word;
    }
}
